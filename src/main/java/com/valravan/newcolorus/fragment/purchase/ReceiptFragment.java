/*
 * Shows a receipt for one ArtPackage and buys it with in-game currency. The caller hands over the
 * item, the listener and the showShopButton flag through setters before the views are set up,
 * because setupViews immediately calls bindShopItem. A tap on the purchase panel posts
 * USER_BUY_ITEM. The raw server response goes through ServerResponses.handlePurchase, with this
 * fragment as its listener. On success the item is marked owned and stored in GameDatabase, and a
 * floating "-price" panel animates before the listener's onReceiptShown is called. On the
 * not-enough-currency errors 632, 633 and 634, a choice dialog offers the shop. Depending on
 * showShopButton, it either asks the listener for money or opens a ShopDialog itself.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.shop.ArtPackage;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.TrickMask;
import com.valravan.newcolorus.widget.purchase.ArtPackageView;
import com.valravan.newcolorus.widget.purchase.ReceiptView;
import com.valravan.newcolorus.widget.shop.ShopDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.Locale;

public class ReceiptFragment extends BaseFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {

    /**
     * Callbacks to the host. onReceiptShown fires only when the purchase animation ends.
     * onMoneyRequested gets null from the back panel, or a concrete currency from the failure
     * dialog. onRequestFinished follows every failure or error. onShopClosed comes from the shop
     * dialog this fragment opens.
     */
    public interface ReceiptListener {
        void onReceiptShown(ArtPackage shopItem);

        void onMoneyRequested(MoneyType moneyType);

        void onRequestFinished();

        void onShopClosed();
    }

    /**
     * Its on-screen position is the origin used to turn global coordinates into positions for
     * decreaseMoneyPanel during the purchase animation.
     */
    private View parentView;
    private ArtPackageView artPackageView;
    private FrameLayout receiptPanel;
    private IconView purchaseIcon;
    private IconView decreaseMoneyIcon;
    /**
     * Hidden panel that is resized, placed over the purchase panel and faded out to show the
     * amount spent.
     */
    private LinearLayout decreaseMoneyPanel;
    private RoundedCornerLinearLayout backPanel;
    private RoundedCornerFrameLayout purchasePanel;
    private ResizeTextView messageView;
    private ResizeTextView backButton;
    private ResizeTextView purchaseButton;
    private ResizeTextView decreaseMoneyText;
    private ReceiptView purchaseDetailView;
    private TrickMask trickMask;
    private View emptyButton;

    /**
     * May be null; bindShopItem and requestPurchase both return early without it, and
     * getProductSeq falls back to -1.
     */
    private ArtPackage shopItem;
    private ReceiptListener listener;
    /**
     * Chooses the action of the shop button in the currency-error dialog: true hands the request
     * to the listener, false opens ShopDialog directly.
     */
    private boolean showShopButton;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_receipt;
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // Relies on bindViews having filled the view fields already; bindShopItem dereferences
        // them, and it only skips work when shopItem is null.
        bindShopItem(shopItem);
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        parentView = rootView.findViewById(R.id.receipt_parent);
        artPackageView = (ArtPackageView) rootView.findViewById(R.id.receipt_artpackageview);
        receiptPanel = (FrameLayout) rootView.findViewById(R.id.receipt_framelayout_receipt_panel);
        purchaseIcon = (IconView) rootView.findViewById(R.id.receipt_iconview_purchase);
        decreaseMoneyIcon = (IconView) rootView.findViewById(R.id.receipt_iconview_decrease_money);
        decreaseMoneyPanel = (LinearLayout) rootView.findViewById(R.id.receipt_linearlayout_decrease_money_panel);
        backPanel = (RoundedCornerLinearLayout) rootView.findViewById(R.id.receipt_roundedcornerlinearlayout_back_panel);
        purchasePanel = (RoundedCornerFrameLayout) rootView.findViewById(R.id.receipt_roundedcornerframelayout_purchase_panel);
        messageView = (ResizeTextView) rootView.findViewById(R.id.receipt_resizetextview_message);
        backButton = (ResizeTextView) rootView.findViewById(R.id.receipt_resizetextview_back);
        purchaseButton = (ResizeTextView) rootView.findViewById(R.id.receipt_resizetextview_purchase);
        decreaseMoneyText = (ResizeTextView) rootView.findViewById(R.id.receipt_resizetextview_decrease_money);
        trickMask = (TrickMask) rootView.findViewById(R.id.receipt_trickmask);
        emptyButton = rootView.findViewById(R.id.receipt_view_empty_button);

        // The receipt detail view is created in code and added to receiptPanel, so each bindViews
        // call adds a fresh one.
        purchaseDetailView = new ReceiptView(getContext());
        receiptPanel.addView(purchaseDetailView);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);

        // Fixed design sizes go through setViewSizeScaledHeight; for example, artPackageView keeps
        // MATCH_PARENT width and gets a height of 222 scaled to the screen.
        ScreenScaler.getInstance().setViewSizeScaledHeight(artPackageView, ViewGroup.LayoutParams.MATCH_PARENT, 222);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.receipt_arrowview), 19, 12);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.receipt_framelayout_message_panel), ViewGroup.LayoutParams.MATCH_PARENT, 112);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.receipt_linearlayout_button_panel), ViewGroup.LayoutParams.MATCH_PARENT, 80);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.receipt_view_top_divider), ViewGroup.LayoutParams.MATCH_PARENT, 2);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rootView.findViewById(R.id.receipt_view_bottom_divider), ViewGroup.LayoutParams.MATCH_PARENT, 2);
        ScreenScaler.getInstance().setViewSizeScaledHeight(emptyButton, 18, ViewGroup.LayoutParams.WRAP_CONTENT);
        ScreenScaler.getInstance().setViewMarginScaledWidth(receiptPanel, 22, 0, 22, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(purchaseIcon, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(purchaseButton, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.receipt_linearlayout_button_panel), 22, 0, 22, 22);
        ScreenScaler.getInstance().setViewMarginScaledWidth(trickMask, 34, 30, 34, 30);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.receipt_view_top_divider), 22, 0, 22, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rootView.findViewById(R.id.receipt_view_bottom_divider), 22, 0, 22, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(receiptPanel, 30, 0, 30, 0);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);

        // Clicks are registered on the two panels rather than on the text views inside them, so
        // onClick matches on the panel ids.
        backPanel.setOnClickListener(this);
        purchasePanel.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.receipt_roundedcornerframelayout_purchase_panel:
                requestPurchase();
                break;
            case R.id.receipt_roundedcornerlinearlayout_back_panel:
                if (!ObjectUtils.isNull(listener)) {
                    // A null money type tells the host that the user backed out, with no
                    // particular currency requested.
                    listener.onMoneyRequested(null);
                }
                break;
        }
    }

    @Override
    public void onSuccess(RequestAPI api, Server.Response response) {
        // Only transport-level success arrives here; handlePurchase receives this fragment as its
        // ServerResponses listener, whose callbacks are onSuccess(api, params) and onError below.
        ServerResponses.handlePurchase(response, this);
    }

    @Override
    public void onFailure(RequestAPI api, Server.Response response, final ServerError error) {
        // The three codes are treated alike for the dialog; they differ only in the currency
        // picked once the user chooses the shop.
        if (error.getErrorCode() == 632
                || error.getErrorCode() == 634
                || error.getErrorCode() == 633) {
            // Both branches show the same dialog; only the action on the positive choice differs,
            // either listener.onMoneyRequested or showShopDialog.
            if (showShopButton) {
                ChoiceDialog.showDialog(error.getErrorMessage(), AndroidUtils.getString(R.string.cancel), AndroidUtils.getString(R.string.shop_go), new BoolCallback() {
                    @Override
                    public void onChanged(boolean value) {
                        if (value) {
                            // JEWEL is the starting value, and the chain maps 632 to HEART, 634 to
                            // GOLD and 633 to JEWEL. error is final so that this anonymous
                            // callback can read it.
                            MoneyType moneyType = MoneyType.JEWEL;
                            if (error.getErrorCode() == 632) {
                                moneyType = MoneyType.HEART;
                            } else if (error.getErrorCode() == 634) {
                                moneyType = MoneyType.GOLD;
                            } else if (error.getErrorCode() == 633) {
                                moneyType = MoneyType.JEWEL;
                            }

                            if (!ObjectUtils.isNull(listener)) {
                                listener.onMoneyRequested(moneyType);
                            }
                        }
                    }
                });
            } else {
                ChoiceDialog.showDialog(error.getErrorMessage(), AndroidUtils.getString(R.string.cancel), AndroidUtils.getString(R.string.shop_go), new BoolCallback() {
                    @Override
                    public void onChanged(boolean value) {
                        if (value) {
                            MoneyType moneyType = MoneyType.JEWEL;
                            if (error.getErrorCode() == 632) {
                                moneyType = MoneyType.HEART;
                            } else if (error.getErrorCode() == 634) {
                                moneyType = MoneyType.GOLD;
                            } else if (error.getErrorCode() == 633) {
                                moneyType = MoneyType.JEWEL;
                            }

                            showShopDialog(moneyType);
                        }
                    }
                });
            }
        } else {
            MessageDialog.showMessage(error);
        }

        // Runs for every failure, whichever dialog was shown, so the loading indicator is cleared
        // and the host always hears that the request ended.
        LoadingDialog.hideLoading();
        if (!ObjectUtils.isNull(listener)) {
            listener.onRequestFinished();
        }
    }

    @Override
    public void onSuccess(RequestAPI api, HashMap<String, Object> params) {
        // Any Throwable in tracking or in the database update is printed and swallowed, so the
        // loading dialog still closes and the animation still plays.
        try {
            // Google Analytics
            int productSeq = getProductSeq();
            // The analytics event is sent only when getProductSeq returns a value that
            // ObjectUtils.isNoneId does not reject; with no item it returns -1.
            if (!ObjectUtils.isNoneId(productSeq)) {
                GA.trackEventArgs(GA.GACategory.NON_CASH_ITEM, GA.GAAction.PURCHASE_PRODUCT_SEQ, productSeq);
            }

            // The owned flag is set in memory first, and then the same object is written to
            // GameDatabase.
            shopItem.setHaveYn(true);
            ShopCatalog.markLeadingCompleted();

            GameDatabase.getInstance().setArtPackageHave(shopItem);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LoadingDialog.hideLoading();
        // The listener's onRequestFinished is not called on this path; the host is told instead
        // through onReceiptShown, after the animation ends.
        playPurchaseAnimation();
    }

    @Override
    public void onError(RequestAPI api, ServerError error) {
        MessageDialog.showMessage(error);

        LoadingDialog.hideLoading();
        if (!ObjectUtils.isNull(listener)) {
            listener.onRequestFinished();
        }
    }

    public void setListener(ReceiptListener listener) {
        this.listener = listener;
    }

    public void setShopItem(ArtPackage item) {
        shopItem = item;
    }

    public void setShowShopButton(boolean showShopButton) {
        this.showShopButton = showShopButton;
    }

    /**
     * A null item leaves all views as they were. Apart from that, these views are only rebound by
     * this method, so it can be called again for another package.
     */
    public void bindShopItem(ArtPackage item) {
        if (ObjectUtils.isNull(item)) {
            return;
        }

        artPackageView.bindProduct(item);

        purchaseDetailView.setArtPackage(item);

        MoneyType moneyType = item.getMoneyType();
        int originPrice = item.getOriginCash();
        int realPrice = item.getCash();

        // Discount Price
        int totalDiscount = originPrice - realPrice;


        // For example, originCash 100 and cash 70 give totalDiscount 30 and a rate of ceil(30.0) =
        // 30. A price above the original gives a negative ratio that clamps to 0. originPrice 0
        // yields NaN or an infinity, and the int cast and Math.max also turn that into 0.
        int discountRate = Math.max(0, (int) Math.ceil(((float) totalDiscount / originPrice) * 100));

        // Message
        if (totalDiscount > 0) {
            // The savings line appears only when there is a real discount; otherwise the text
            // becomes a single space.
            messageView.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.receipt_total_save_format), MoneyInfo.getMultipleName(moneyType), totalDiscount));
        } else {
            messageView.setText(" ");
        }

        // An owned item hides the purchase controls and returns before any price text or icon is
        // set, so those keep whatever they showed before.
        if (item.isHaveYn()) {
            purchasePanel.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            return;
        }

        // Purchase Panel
        purchaseButton.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.purchase_money_use_short), realPrice));

        // Decrease Money
        decreaseMoneyText.setText("-" + realPrice);

        // Icon
        if (!ObjectUtils.isNull(moneyType)) {
            // JEWEL uses the jewel icon at 50 by 40. GOLD, and through default every other type
            // including HEART, uses the gold icon at 57 by 61. A null moneyType skips the icon
            // update entirely.
            int iconResourceId;
            int iconWidth;
            int iconHeight;

            switch (moneyType) {
                case JEWEL:
                    iconResourceId = R.drawable.purchase_jewel_icon;
                    iconWidth = 50;
                    iconHeight = 40;
                    break;
                case GOLD:
                default:
                    iconResourceId = R.drawable.purchase_gold_icon;
                    iconWidth = 57;
                    iconHeight = 61;
                    break;
            }

            purchaseIcon.setDrawableResId(iconResourceId).setScaledSize(iconWidth, iconHeight).refresh();
            decreaseMoneyIcon.setDrawableResId(iconResourceId).setScaledSize(iconWidth, iconHeight).refresh();
        }

        // Both views are made visible again explicitly, because an earlier bind of an owned item
        // may have set them to GONE.
        purchasePanel.setVisibility(View.VISIBLE);
        emptyButton.setVisibility(View.VISIBLE);
    }

    protected int getProductSeq() {
        if (!ObjectUtils.isNull(shopItem)) {
            return shopItem.getProductSeq();
        }

        return -1;
    }

    /**
     * With no item nothing is sent and no loading dialog appears; otherwise the loading dialog is
     * hidden again by onSuccess, onFailure or onError.
     */
    private void requestPurchase() {
        if (ObjectUtils.isNull(shopItem)) {
            return;
        }

        LoadingDialog.showLoading();
        new Server().post(RequestAPI.USER_BUY_ITEM)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("product_seq", shopItem.getProductSeq())
                .send();
    }

    private void playPurchaseAnimation() {
        // The WORKING state blocks a second animation from starting while this one is running.
        if (isWorking()) {
            return;
        }

        stats = ViewStats.Stats.WORKING;
        Rect rect = new Rect();
        // The parent's global top and left are the reference. The panel copies the purchase
        // panel's visible size and starts at its position shifted up by scaleHeight(100). For
        // example, with parent top 100, panel top 900 and a scaled offset of 100, currentTop is
        // 800 and the start Y is 700.
        parentView.getGlobalVisibleRect(rect);
        int top = rect.top;
        int left = rect.left;

        purchasePanel.getGlobalVisibleRect(rect);
        ScreenScaler.getInstance().setViewSize(decreaseMoneyPanel, rect.width(), rect.height());
        int currentLeft = left + rect.left;
        int startTop = -ScreenScaler.getInstance().scaleHeight(100);
        int currentTop = -top + rect.top;
        int finalLeft = currentLeft + ScreenScaler.getInstance().scaleHeight(50);
        ViewHelper.setX(decreaseMoneyPanel, currentLeft);
        ViewHelper.setY(decreaseMoneyPanel, currentTop + startTop);
        ViewHelper.setAlpha(decreaseMoneyPanel, 1);
        decreaseMoneyPanel.setVisibility(View.VISIBLE);

        // Each animator is given only an end value, so Y slides from the start position down to
        // currentTop while alpha fades from 1 to 0.
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(decreaseMoneyPanel, "translationY", currentTop);
        animatorY.setInterpolator(new LinearInterpolator());
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(decreaseMoneyPanel, "alpha", 0);
        animatorAlpha.setInterpolator(new LinearInterpolator());
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(decreaseMoneyPanel, "translationX", finalLeft);
        // CycleInterpolator(1.5f) follows sin(3πt), so X swings back and forth around its start by
        // the 50-unit scaled distance. It ends where it began, because sin(3π) is 0.
        animatorX.setInterpolator(new CycleInterpolator(1.5f));

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorY, animatorX, animatorAlpha);
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Finish Purchase
                if (!ObjectUtils.isNull(listener)) {
                    listener.onReceiptShown(shopItem);
                }
            }
        });
        // All three animators run together for 1000 ms, and only their end triggers
        // onReceiptShown.
        set.setDuration(1000).start();
    }

    private void showShopDialog(MoneyType moneyType) {
        // Returns silently when there is no live activity or fragment manager, or when a
        // "shop_dialog" is already showing; this keeps repeated error dialogs from stacking shop
        // dialogs.
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if (ObjectUtils.isNull(activity) || activity.isFinishing()) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        if (ObjectUtils.isNull(fm)) {
            return;
        }

        if (!ObjectUtils.isNull(fm.findFragmentByTag("shop_dialog"))) {
            return;
        }

        ShopDialog shopDialog = ShopDialog.newInstance(moneyType);
        shopDialog.requestItems(new ShopDialog.OnShopListener() {
            @Override
            public void onResult(boolean showListener) {
                // onResult reports a closed shop only when its flag is true, while onComplete
                // always does.
                if (showListener) {
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onShopClosed();
                    }
                }
            }

            @Override
            public void onComplete() {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onShopClosed();
                }
            }
        });
        shopDialog.show(fm, "shop_dialog");
    }
}
