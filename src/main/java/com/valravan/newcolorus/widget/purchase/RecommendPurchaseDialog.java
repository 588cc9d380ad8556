/*
 * Shows a purchase recommendation dialog that hosts one child page at a time (a canvas-set offer,
 * a palette offer or a receipt) in a single container and swaps pages with slide animations.
 * Callers must call setItem, and may call setCallback, before the dialog's views are set up,
 * because setupViews opens the page stored there. Child pages report back through the
 * PurchaseCallback methods implemented here. Those methods forward outcomes to the listener if it
 * is set and otherwise to the callback, push changed money types to PopupScheduler and dismiss the
 * dialog. The page stored by setItem stays fixed, while currentPage tracks the child on screen;
 * back presses and closePage depend on both.
 */
package com.valravan.newcolorus.widget.purchase;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.shop.ArtPackage;
import com.valravan.newcolorus.fragment.purchase.PalettePurchaseBinder;
import com.valravan.newcolorus.fragment.purchase.ReceiptFragment;
import com.valravan.newcolorus.fragment.purchase.RecommendCanvasPurchase;
import com.valravan.newcolorus.fragment.purchase.RecommendPurchasePanel;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.util.PopupScheduler;
import com.valravan.newcolorus.widget.main.MainNaviView;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import java.util.HashMap;

/**
 * T is the type of the offered item; addPage configures a child only when the item is a CanvasSet
 * or a Palette that matches the requested page.
 */
public class RecommendPurchaseDialog<T> extends BaseDialogFragment implements View.OnClickListener, RecommendPurchasePanel.PurchaseCallback {

    private MainNaviView naviView;

    /**
     * Tags for the child FragmentManager; pageTag maps each PurchasePage to one of them so that
     * findFragment can locate a page that was already added.
     */
    public final String canvasSetTag = "recommend_purchase_canvas_set";
    public final String paletteTag = "recommend_purchase_palette";
    public final String receiptTag = "receipt";

    /**
     * NONE sets no custom animation; ENTER slides the new page in from the right and the old one
     * out to the left, and EXIT does the reverse.
     */
    public enum PurchasePageAnim {
        NONE, ENTER, EXIT
    }

    public enum PurchasePage {
        PURCHASE_CANVAS_SET, PURCHASE_PALETTE, RECEIPT
    }

    /**
     * Two alternative outlets for results; every notify path checks listener first and reaches
     * callback only when listener is null, so never both.
     */
    private PurchaseListener<T> listener;
    private PurchaseCallback<T> callback;
    private HashMap<String, Object> extraParams;

    private T item;
    private ArtPackage artPackage;
    /**
     * page is the starting page fixed by setItem and the target of closePage; currentPage is the
     * page showPage last switched to, and it stays null until the first showPage.
     */
    private PurchasePage page;
    private PurchasePage currentPage;

    /**
     * When true, money clicks in the navigation bar end the dialog through onMoneyTypeSelected
     * instead of opening the shop, and each child page is told to enable its shop controls.
     */
    private boolean hasPurchaseLimit;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_recommend_purchase;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        setupNaviView();

        // Opens the starting page without animation. If setItem was never called, page and
        // currentPage are both null, so showPage returns at once and no child is added.
        showPage(page, artPackage, PurchasePageAnim.NONE);
    }

    @Override
    public void initData() {
        super.initData();

        MoneyInfo.refreshUserData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        naviView = (MainNaviView) rootView.findViewById(R.id.purchase_mainnaviview);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // Scales the navigation bar height to 116 and the outer panel margins to 14 on each side
        // through ScreenScaler; -1 is passed as the width argument.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.purchase_framelayout_navi_panel), -1, 116);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.purchase_roundedcornerlinearlayout_parent_panel), 14, 14, 14, 14);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; clicks on other views are ignored.
        if (v.getId() == R.id.purchase_iconview_close) {
            // dismiss is wrapped so that any Throwable it raises is printed rather than thrown,
            // for example when it is called after state was saved; every dismiss in this class
            // follows the same pattern.
            try {
                dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType) {
        // A non-null money type is forwarded as a selection, and a null one is reported as
        // onComplete; in both cases the dialog closes afterwards.
        if (!ObjectUtils.isNull(moneyType)) {
            if (!ObjectUtils.isNull(this.listener)) {
                listener.onMoneyTypeSelected(moneyType);
            } else if (!ObjectUtils.isNull(this.callback)) {
                callback.onMoneyTypeSelected(moneyType);
            }
        } else {
            if (!ObjectUtils.isNull(this.listener)) {
                this.listener.onComplete();
            } else if (!ObjectUtils.isNull(this.callback)) {
                this.callback.onComplete();
            }
        }

        try {
            dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestItems(ArtPackage artPackage) {
        // A child page asked to buy the package, so switch to the receipt page with the ENTER
        // slide and pass the package on for ReceiptFragment to bind.
        showPage(PurchasePage.RECEIPT, artPackage, PurchasePageAnim.ENTER);
    }

    @Override
    public void onPurchaseFinished() {
        // Reports the item with false as isSuccess, delivers changed money types and dismisses,
        // all through finishPurchase.
        finishPurchase(false);
    }

    @Override
    public void onPurchaseError() {
        notifyPurchaseError();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceStae) {
        // Back handling is overridden so that a receipt opened on top of another page steps back
        // instead of closing the dialog.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // If the dialog started on the receipt there is no page to return to, so back
                // closes normally. Otherwise, while the receipt is shown, closePage slides back to
                // the starting page; on any other page back closes the dialog.
                if (!ObjectUtils.isNull(page) && page == PurchasePage.RECEIPT) {
                    super.onBackPressed();
                } else {
                    if (!ObjectUtils.isNull(currentPage) && currentPage == PurchasePage.RECEIPT) {
                        closePage(PurchasePageAnim.EXIT);
                    } else {
                        super.onBackPressed();
                    }
                }
            }
        };

        return dialog;
    }

    /**
     * extraParams is only handed back through PurchaseCallback.onPurchase in finishPurchase.
     */
    public void setCallback(HashMap<String, Object> extraParams, PurchaseCallback<T> callback) {
        this.extraParams = extraParams;
        this.callback = callback;
    }

    /**
     * Must be called before the dialog's views are set up, because setupViews, addPage and the
     * navigation listener read these values.
     */
    public void setItem(PurchasePage page, T item, boolean hasPurchaseLimit) {
        this.item = item;
        this.page = page;
        this.hasPurchaseLimit = hasPurchaseLimit;
    }

    private void setupNaviView() {
        naviView.setOnMainNaviListener(new MainNaviView.OnMainNaviListener() {
            @Override
            public void onLeftClicked(MainNaviView.MainNaviType type, MainNaviView.MainNaviLeftType leftType) {
                try {
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {
                // With a purchase limit, the money click ends this dialog through
                // onMoneyTypeSelected. Without one, the shop opens on top and this dialog stays
                // open until the shop reports back.
                if (hasPurchaseLimit) {
                    onMoneyTypeSelected(moneyType);
                } else {
                    showShopDialog(moneyType);
                }
            }

            @Override
            public void onRightClicked(MainNaviView.MainNaviType type, MainNaviView.MainNaviRightType rightType) {

            }
        });

        // reloadMoney is called after the listener is attached and before the state is set.
        naviView.reloadMoney();
        // Money display with a close button on the left and nothing on the right; the left click
        // dismisses the dialog.
        naviView.setState(MainNaviView.MainNaviType.MONEY, MainNaviView.MainNaviLeftType.CLOSE, MainNaviView.MainNaviRightType.NONE);
    }

    private void showShopDialog(MoneyInfo.MoneyType moneyType) {
        // Uses the application's current activity rather than this fragment's host, and returns
        // silently if that activity is missing or finishing.
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if (ObjectUtils.isNull(activity) || activity.isFinishing()) return;

        FragmentManager fm = activity.getSupportFragmentManager();
        if (ObjectUtils.isNull(fm)) return;

        // The fixed tag stops a second shop dialog from stacking on one that is already showing,
        // for example after a double tap.
        if (!ObjectUtils.isNull(fm.findFragmentByTag("shop_dialog"))) return;

        ShopDialog shopDialog = ShopDialog.newInstance(moneyType);
        shopDialog.requestItems(new ShopDialog.OnShopListener() {
            // Both shop outcomes are handled the same way: isBuy is not inspected, the owner gets
            // onComplete, changed money types are delivered and this dialog closes.
            @Override
            public void onResult(boolean isBuy) {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onComplete();
                } else if (!ObjectUtils.isNull(callback)) {
                    callback.onComplete();
                }

                PopupScheduler.getInstance().deliverMoney(MoneyInfo.getChangedMoneyTypes());

                try {
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onComplete();
                } else if (!ObjectUtils.isNull(callback)) {
                    callback.onComplete();
                }

                PopupScheduler.getInstance().deliverMoney(MoneyInfo.getChangedMoneyTypes());

                try {
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        shopDialog.show(fm, "shop_dialog");
    }

    /**
     * Returns null for a null page; otherwise looks the child up by tag, which succeeds only while
     * that page is attached.
     */
    public Fragment findFragment(PurchasePage page) {
        if (ObjectUtils.isNull(page)) return null;

        return getChildFragmentManager().findFragmentByTag(pageTag(page));
    }

    /**
     * Returns to the starting page with a null package; if that page is no longer attached,
     * addPage recreates it from item.
     */
    public void closePage(PurchasePageAnim anim) {
        showPage(page, null, anim);
    }

    public void showPage(PurchasePage page, ArtPackage artPackage, PurchasePageAnim anim) {
        // Asking for the current page again does nothing, so the child is not rebuilt and no
        // animation replays; for example, a second showPage(RECEIPT, ...) keeps the package that
        // is already bound.
        if (currentPage == page) return;

        // The old child is removed before currentPage changes, so the previous page leaves the
        // container before the next one is looked up or added.
        removePage(currentPage, anim);
        currentPage = page;

        Fragment fragment = findFragment(page);

        if (ObjectUtils.isNull(fragment)) {
            addPage(page, artPackage, anim);
        } else {
            updatePage(fragment, page, artPackage, anim);
        }
    }

    /**
     * Builds the child for page. The fragment is added even when item has another type, but it is
     * configured and wired to this dialog only when item matches (CanvasSet for canvas sets,
     * Palette for palettes), or, for the receipt, when artPackage is non-null.
     */
    private void addPage(PurchasePage page, ArtPackage artPackage, PurchasePageAnim anim) {
        if (ObjectUtils.isNull(page)) return;

        BaseFragment fragment = null;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        switch (page) {
            case PURCHASE_CANVAS_SET:
                fragment = new RecommendCanvasPurchase();

                if (!ObjectUtils.isNull(item) && item instanceof CanvasSet) {
                    // The Purchase carries the item type, the item and its sequence number (the
                    // canvas set's here, the palette's below); this dialog is set as the child's
                    // listener so the child's reports reach its PurchaseCallback methods.
                    CanvasSet canvasSet = (CanvasSet) this.item;

                    ((RecommendCanvasPurchase) fragment).setShopEnabled(this.hasPurchaseLimit);
                    ((RecommendCanvasPurchase) fragment).setPurchase(new Purchase(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.CANVAS_SET, canvasSet, canvasSet.getCanvasSetSeq()));
                    ((RecommendCanvasPurchase) fragment).setListener(this);
                }
                break;

            case PURCHASE_PALETTE:
                fragment = new PalettePurchaseBinder();

                if (!ObjectUtils.isNull(item) && item instanceof Palette) {
                    Palette palette = (Palette) this.item;

                    ((PalettePurchaseBinder) fragment).setShopEnabled(this.hasPurchaseLimit);
                    ((PalettePurchaseBinder) fragment).setPurchase(new Purchase(Purchase.PurchaseType.ITEM, ItemInfo.ItemType.PALETTE, palette, palette.getSeq()));
                    ((PalettePurchaseBinder) fragment).setListener(this);
                }
                break;

            case RECEIPT:
                fragment = new ReceiptFragment();

                // The receipt listener covers a closed shop, money requests, a shown receipt and a
                // finished request.
                if (!ObjectUtils.isNull(artPackage)) {
                    ((ReceiptFragment) fragment).setShowShopButton(this.hasPurchaseLimit);
                    ((ReceiptFragment) fragment).bindShopItem(artPackage);
                    ((ReceiptFragment) fragment).setListener(new ReceiptFragment.ReceiptListener() {
                        @Override
                        public void onShopClosed() {
                            if (!ObjectUtils.isNull(listener)) {
                                listener.onComplete();
                            } else if (!ObjectUtils.isNull(callback)) {
                                callback.onComplete();
                            }

                            PopupScheduler.getInstance().deliverMoney(MoneyInfo.getChangedMoneyTypes());

                            try {
                                dismiss();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMoneyRequested(MoneyInfo.MoneyType moneyType) {
                            // A null money type closes the dialog if it started on the receipt,
                            // and otherwise slides back to the starting page, the same as
                            // onBackPressed.
                            if (!ObjectUtils.isNull(moneyType)) {
                                onMoneyTypeSelected(moneyType);
                            } else {
                                if (!ObjectUtils.isNull(RecommendPurchaseDialog.this.page) && RecommendPurchaseDialog.this.page == PurchasePage.RECEIPT) {
                                    try {
                                        dismiss();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    closePage(PurchasePageAnim.EXIT);
                                }
                            }
                        }

                        @Override
                        public void onReceiptShown(ArtPackage artPackage) {
                            // A shown receipt ends the flow the same way a closed shop does:
                            // onComplete, money delivery, then dismiss.
                            if (!ObjectUtils.isNull(listener)) {
                                listener.onComplete();
                            } else if (!ObjectUtils.isNull(callback)) {
                                callback.onComplete();
                            }

                            PopupScheduler.getInstance().deliverMoney(MoneyInfo.getChangedMoneyTypes());

                            try {
                                dismiss();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFinished() {
                            // A finished request is reported to the owner as an error, and the
                            // dialog stays open.
                            notifyPurchaseError();
                        }
                    });
                }
                break;
        }

        // The child is tagged by pageTag so findFragment can find it later;
        // executePendingTransactions runs the commit right away so the child is attached before
        // the manager is queried again.
        if (!ObjectUtils.isNull(fragment)) {
            applyShowAnimation(ft, anim);
            ft.add(R.id.purchase_framelayout_fragment_panel, fragment, pageTag(page)).commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Reuses a child that is still attached: only the receipt is rebound, with the new package,
     * and then the child is shown with the show-side animation.
     */
    private void updatePage(Fragment fragment, PurchasePage page, ArtPackage artPackage, PurchasePageAnim anim) {
        if (ObjectUtils.isNull(page)) return;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (!ObjectUtils.isNull(fragment)) {
            if (page == PurchasePage.RECEIPT) {
                ((ReceiptFragment) fragment).bindShopItem(artPackage);
            }

            applyShowAnimation(ft, anim);
            ft.show(fragment).commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Removal also runs synchronously so a later findFragment no longer sees the page; a page that
     * is not attached is skipped.
     */
    public void removePage(PurchasePage page, PurchasePageAnim anim) {
        if (ObjectUtils.isNull(page)) return;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment fragment = findFragment(page);

        if (!ObjectUtils.isNull(fragment)) {
            applyHideAnimation(ft, anim);
            ft.remove(fragment).commit();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Only the enter slot is set and the exit slot is 0, because this transaction adds or shows a
     * page.
     */
    private void applyShowAnimation(FragmentTransaction ft, PurchasePageAnim anim) {
        if (anim == PurchasePageAnim.ENTER) {
            ft.setCustomAnimations(R.anim.slide_in_right, 0);
        } else if (anim == PurchasePageAnim.EXIT) {
            ft.setCustomAnimations(R.anim.slide_in_left, 0);
        }
    }

    /**
     * Only the exit slot is set; ENTER sends the outgoing page left, to match the new page
     * arriving from the right.
     */
    private void applyHideAnimation(FragmentTransaction ft, PurchasePageAnim anim) {
        if (anim == PurchasePageAnim.ENTER) {
            ft.setCustomAnimations(0, R.anim.slide_out_left);
        } else if (anim == PurchasePageAnim.EXIT) {
            ft.setCustomAnimations(0, R.anim.slide_out_right);
        }
    }

    /**
     * A null page and any unmatched value map to an empty tag.
     */
    private String pageTag(PurchasePage page) {
        if (ObjectUtils.isNull(page)) return "";

        switch (page) {
            case PURCHASE_CANVAS_SET:
                return canvasSetTag;

            case PURCHASE_PALETTE:
                return paletteTag;

            case RECEIPT:
                return receiptTag;

            default:
                return "";
        }
    }

    /**
     * isSuccess is passed through unchanged; the callback form also receives the extraParams
     * stored by setCallback.
     */
    private void finishPurchase(boolean isSuccess) {
        if (!ObjectUtils.isNull(listener)) {
            listener.onPurchase(item, isSuccess);
        } else if (!ObjectUtils.isNull(callback)) {
            callback.onPurchase(item, extraParams, isSuccess);
        }

        // Pushes the money types that MoneyInfo reports as changed to PopupScheduler before the
        // dialog closes.
        PopupScheduler.getInstance().deliverMoney(MoneyInfo.getChangedMoneyTypes());

        try {
            dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other notifications, errors neither dismiss the dialog nor deliver money updates.
     */
    private void notifyPurchaseError() {
        if (!ObjectUtils.isNull(this.listener)) {
            listener.onError();
        } else if (!ObjectUtils.isNull(this.callback)) {
            callback.onError();
        }
    }

    /**
     * Listener form of the results; it takes priority over PurchaseCallback whenever it is
     * non-null.
     */
    public interface PurchaseListener<T> {
        void onPurchase(T item, boolean isSuccess);
        void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType);
        void onComplete();
        void onError();
    }

    /**
     * Callback form, set through setCallback, which also gets extraParams back with the purchase
     * result.
     */
    public interface PurchaseCallback<T> {
        void onPurchase(T item, HashMap<String, Object> extraParams, boolean isSuccess);
        void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType);
        void onComplete();
        void onError();
    }
}
