/*
 * Runs a fragment screen that recommends buying one product, with rental and permanent panels, a
 * list of owned shop slots and a floating panel showing the money spent. Subclasses supply the
 * product-specific binding and bookkeeping through abstract hooks. The parent calls those hooks
 * once after the first layout and again after a successful purchase. A panel click posts
 * USER_BUY_ITEM with a buy_type of 0 (rental) or 1 (permanent). The raw server reply is passed to
 * ServerResponses, which reports back to this fragment. On success the fragment records the
 * purchase and animates the cost, then notifies the PurchaseCallback. Failures show a dialog that
 * can lead to the shop.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ArtPackageAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.dto.shop.ArtPackage;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import java.util.HashMap;

/**
 * setPurchase must be called before the first layout, because the layout listener and every
 * purchase request read the purchase without a null check.
 */
public abstract class RecommendPurchasePanel<T> extends BaseFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {
    private BasicListView listView;
    private RoundedCornerFrameLayout rentalPanel;
    private RoundedCornerFrameLayout permanentPanel;
    private FrameLayout originPermanentPanel;
    private LinearLayout decreaseMoneyPanel;
    private LinearLayout permanentPanelLinear;
    private IconView rentalIcon;
    private IconView permanentIcon;
    private IconView decreaseMoneyIcon;
    private ResizeTextView productTitle;
    private ResizeTextView productMessage;
    private ResizeTextView rentalText;
    private ResizeTextView permanentText;
    private ResizeTextView originPermanentText;
    private ResizeTextView decreaseMoneyText;
    private ArtPackageAdapter itemAdapter;

    /**
     * Supplies both the product shown, through getItem, and the request parameters (type, count,
     * item type) sent on each purchase.
     */
    private Purchase<T> purchase;

    private View recommendParent;

    /**
     * Decides who opens the shop after a money-related failure: true hands the money type to the
     * listener, false opens ShopDialog from this fragment.
     */
    private boolean shopEnabled;
    /**
     * May stay null; every callback site checks it first, so an unset listener only means the
     * events are dropped.
     */
    private PurchaseCallback listener;

    /**
     * Events the host receives. onMoneyTypeSelected carries null when the shop dialog closes or a
     * shop purchase succeeds, and a concrete type when the shop is left to the host.
     */
    public interface PurchaseCallback {
        public void requestItems(ArtPackage slot);

        public void onMoneyTypeSelected(MoneyInfo.MoneyType moneyType);

        public void onPurchaseFinished();

        public void onPurchaseError();
    }

    @Override
    public void setupViews(View v) {
        super.setupViews(v);

        // Binding waits for the first global layout so panels and text views already have sizes.
        // The listener removes itself first, so this block runs exactly once per setupViews.
        permanentPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean). Older devices
                // need the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    permanentPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    permanentPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // If the purchase holds no item, all four bind hooks are skipped and the panels
                // keep their layout defaults, but the slot list below still loads.
                if (!ObjectUtils.isNull(getProduct())) {
                    bindTitle(productTitle, getProduct());
                    bindMessage(productMessage, getProduct());
                    bindRentalPanel(rentalPanel, rentalIcon, rentalText, getProduct());
                    bindPermanentPanel(permanentPanel, permanentIcon, permanentText, permanentPanelLinear, originPermanentPanel, originPermanentText, getProduct());
                }
                updateItemList();
            }
        });
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);

        recommendParent = v.findViewById(R.id.recommend_purchase_parent);
        listView = (BasicListView) v.findViewById(R.id.purchase_basiclistview);
        originPermanentPanel = (FrameLayout) v.findViewById(R.id.recommend_purchase_framelayout_origin_permanent_panel);
        rentalIcon = (IconView) v.findViewById(R.id.recommend_purchase_iconview_rental);
        permanentIcon = (IconView) v.findViewById(R.id.recommend_purchase_iconview_permanent);
        decreaseMoneyIcon = (IconView) v.findViewById(R.id.recommend_purchase_iconview_decrease_money);
        permanentPanelLinear = (LinearLayout) v.findViewById(R.id.recommend_purchase_linearlayout_permanent_panel);
        decreaseMoneyPanel = (LinearLayout) v.findViewById(R.id.recommend_purchase_linearlayout_decrease_money_panel);
        rentalPanel = (RoundedCornerFrameLayout) v.findViewById(R.id.recommend_purchase_roundedcornerframelayout_rental_panel);
        permanentPanel = (RoundedCornerFrameLayout) v.findViewById(R.id.recommend_purchase_roundedcornerframelayout_permanent_panel);
        productTitle = (ResizeTextView) v.findViewById(R.id.purchase_resizetextview_product_title);
        productMessage = (ResizeTextView) v.findViewById(R.id.purchase_resizetextview_product_message);
        rentalText = (ResizeTextView) v.findViewById(R.id.recommend_purchase_resizetextview_rental);
        permanentText = (ResizeTextView) v.findViewById(R.id.recommend_purchase_resizetextview_permanent);
        originPermanentText = (ResizeTextView) v.findViewById(R.id.recommend_purchase_resizetextview_origin_permanent);
        decreaseMoneyText = (ResizeTextView) v.findViewById(R.id.recommend_purchase_resizetextview_decrease_money);
    }

    @Override
    public void initListeners(View v) {
        super.initListeners(v);

        // Sizes are in ScreenScaler units rather than raw pixels. For example, the product info
        // block is scaled to height 290 and the purchase panel row to 80.
        ScreenScaler.getInstance().setViewSizeScaledHeight(v.findViewById(R.id.purchase_linearlayout_product_info), ViewGroup.LayoutParams.MATCH_PARENT, 290);
        ScreenScaler.getInstance().setViewSizeScaledHeight(v.findViewById(R.id.recommend_purchase_view_left_divider), 0, 5);
        ScreenScaler.getInstance().setViewSizeScaledHeight(v.findViewById(R.id.recommend_purchase_view_right_divider), 0, 5);
        ScreenScaler.getInstance().setViewSizeScaledHeight(v.findViewById(R.id.recommend_purchase_linearlayout_purchase_panel), ViewGroup.LayoutParams.MATCH_PARENT, 80);

        ScreenScaler.getInstance().setViewMarginScaledWidth(originPermanentPanel, 0, 0, 10, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rentalIcon, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(permanentIcon, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(permanentPanelLinear, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(productMessage, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rentalText, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(decreaseMoneyText, 10, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(v.findViewById(R.id.recommend_purchase_view_left_divider), 28, 0, 28, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(v.findViewById(R.id.recommend_purchase_view_right_divider), 28, 0, 28, 0);

        ScreenScaler.getInstance().setViewPaddingScaled(listView, 34, 20, 34, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(v.findViewById(R.id.purchase_linearlayout_product_info), 34, 28, 34, 28);

        // The gap between list rows is scaled by screen height, so it matches the other
        // height-scaled sizes above.
        listView.setDividerHeight(ScreenScaler.getInstance().scaleHeight(18));
    }

    @Override
    public void initExtras(View v) {
        super.initExtras(v);

        // Both panels share this fragment's onClick, which tells them apart by view id. A subclass
        // that hides a panel therefore also stops its purchase.
        rentalPanel.setOnClickListener(this);
        permanentPanel.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_recommend_purchase;
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playButtonTap();
        // Plays the tap sound before checking which view was clicked, so any registered view makes
        // the sound even if it matches no case.
        switch (v.getId()) {
            case R.id.recommend_purchase_roundedcornerframelayout_rental_panel:
                requestRentalPurchase();
                break;
            case R.id.recommend_purchase_roundedcornerframelayout_permanent_panel:
                requestPermanentPurchase();
                break;
            default:
                break;
        }
    }


    @Override
    public void onFailure(NetInfo.RequestAPI api, Server.Response response, final ServerError error) {
        // Only error codes 632, 633 and 634 offer the shop. The dialog callbacks map them to
        // HEART, JEWEL and GOLD, with JEWEL as the fallback. Every other error only shows a
        // message.
        if (error.getErrorCode() == 632 || error.getErrorCode() == 634 || error.getErrorCode() == 633) {
            // Here the listener decides where to open the shop. The else branch opens ShopDialog
            // itself and repeats the same code-to-money mapping.
            if (shopEnabled) {
                ChoiceDialog.showDialog(error.getErrorMessage(),
                        AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.shop_go),
                        new BoolCallback() {
                            @Override
                            public void onChanged(boolean value) {
                                if (value) {
                                    MoneyInfo.MoneyType targetType = MoneyInfo.MoneyType.JEWEL;
                                    if (error.getErrorCode() == 632) {
                                        targetType = MoneyInfo.MoneyType.HEART;
                                    } else if (error.getErrorCode() == 634) {
                                        targetType = MoneyInfo.MoneyType.GOLD;
                                    } else if (error.getErrorCode() == 633) {
                                        targetType = MoneyInfo.MoneyType.JEWEL;
                                    }
                                    if (!ObjectUtils.isNull(listener)) {
                                        listener.onMoneyTypeSelected(targetType);
                                    }
                                }
                            }
                        }
                );
            } else {
                ChoiceDialog.showDialog(error.getErrorMessage(),
                        AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.shop_go),
                        new BoolCallback() {
                            @Override
                            public void onChanged(boolean value) {
                                if (value) {
                                    MoneyInfo.MoneyType targetType = MoneyInfo.MoneyType.JEWEL;
                                    if (error.getErrorCode() == 632) {
                                        targetType = MoneyInfo.MoneyType.HEART;
                                    } else if (error.getErrorCode() == 634) {
                                        targetType = MoneyInfo.MoneyType.GOLD;
                                    } else if (error.getErrorCode() == 633) {
                                        targetType = MoneyInfo.MoneyType.JEWEL;
                                    }
                                    showShopDialog(targetType);
                                }
                            }
                        }
                );
            }
        } else {
            MessageDialog.showMessage(error);
        }

        // Runs as soon as the dialog is shown, not after the user chooses. The loading indicator
        // is removed and onPurchaseError is sent whichever way the dialog is later answered.
        LoadingDialog.hideLoading();
        if (!ObjectUtils.isNull(listener)) {
            listener.onPurchaseError();
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
        switch (api) {
            case USER_BUY_ITEM:
                // The raw response is passed to ServerResponses with this fragment as its
                // listener, so the parsed result comes back through the map-based onSuccess or
                // onError below.
                ServerResponses.handlePurchase(response, this);
                break;
        }
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> map) {
        // Bookkeeping runs before the loading indicator is hidden and before any animation, so
        // ownership is saved even if the animation never finishes.
        recordPurchase(getProduct(), map);

        LoadingDialog.hideLoading();

        // A true result means the subclass filled the floating panel, and completion is then
        // reported from the animation's end. If buy_type is missing, onPurchaseFinished is never
        // sent from here.
        if (applyDecreaseMoney(decreaseMoneyIcon, decreaseMoneyText, getProduct(), map)) {
            if (!ObjectUtils.isNull(map.get("buy_type"))) {
                // buy_type must be stored as an Integer; any other boxed type would fail this
                // cast.
                playMoneyAnimation((Integer) map.get("buy_type"));
            }
        }else {
            // When the subclass skips the cost display, completion is reported at once without
            // animating.
            if (!ObjectUtils.isNull(listener)) {
                listener.onPurchaseFinished();
            }
        }

    }

    @Override
    public void onError(NetInfo.RequestAPI api, ServerError error) {
        MessageDialog.showMessage(error);
        LoadingDialog.hideLoading();
        if (!ObjectUtils.isNull(listener)) {
            listener.onPurchaseError();
        }
    }

    public void setListener(PurchaseCallback listener) {
        this.listener = listener;
    }

    public void setPurchase(Purchase<T> purchase) {
        this.purchase = purchase;
    }

    public void setShopEnabled(boolean shopEnabled) {
        this.shopEnabled = shopEnabled;
    }

    /**
     * The adapter is built once, on the first call, and later calls only replace its items. This
     * keeps the click listener and the list's adapter the same object across refreshes.
     */
    private void updateItemList() {
        if (ObjectUtils.isNull(itemAdapter)) {
            // The adapter reads the static ShopCatalog.ownedSlots, so the list reflects whatever
            // that shared collection holds when this runs.
            itemAdapter = new ArtPackageAdapter(ShopCatalog.ownedSlots);
            itemAdapter.setListener(new ItemClickListener<ArtPackage>() {
                @Override
                public void onItemClick(ArtPackage slot, int position) {
                    if (!ObjectUtils.isNull(listener)) {
                        // A tapped slot is only forwarded to the host; this fragment neither loads
                        // nor opens items itself.
                        listener.requestItems(slot);
                    }
                }
            });
            listView.setAdapter(itemAdapter);
        } else {
            itemAdapter.setItems(ShopCatalog.ownedSlots);
        }
    }

    /**
     * Throws if setPurchase was never called, since purchase is dereferenced without a check.
     */
    private T getProduct() {
        return purchase.getItem();
    }

    protected abstract void bindTitle(ResizeTextView productTitle, T product);

    protected abstract void bindPermanentPanel(RoundedCornerFrameLayout permanentPanel, IconView permanentIcon, ResizeTextView permanentText, LinearLayout permanentPanelLinear, FrameLayout originPermanentPanel, ResizeTextView originPermanentText, T product);

    protected abstract void bindRentalPanel(RoundedCornerFrameLayout rentalPanel, IconView rentalIcon, ResizeTextView rentalText, T product);

    protected abstract void recordPurchase(T product, HashMap<String, Object> map);

    /**
     * Returning true tells the caller the floating panel is ready to animate. Returning false ends
     * the purchase immediately through onPurchaseFinished.
     */
    protected abstract boolean applyDecreaseMoney(IconView decreaseMoneyIcon, ResizeTextView decreaseMoneyText, T product, HashMap<String, Object> map);

    protected abstract void bindMessage(ResizeTextView productMessage, T product);

    private void requestRentalPurchase() {
        // The loading dialog is shown before the type check, so for a non-ITEM purchase it appears
        // but no request is sent.
        LoadingDialog.showLoading();
        if (purchase.getPurchaseType() == Purchase.PurchaseType.ITEM) {
            // The item sequence is taken from purchase.getCount(), and buy_type 0 marks this
            // request as a rental. The server echoes the result back through the listener set
            // here.
            new Server().post(NetInfo.RequestAPI.USER_BUY_ITEM).setListener(this)
                    .putParam("login_token", MyUser.getInstance().getLoginToken())
                    .putParam("item_seq", purchase.getCount())
                    .putParam("item_type", purchase.getItemType().getValue())
                    .putParam("buy_type", 0)
                    .send();
        }
    }

    private void requestPermanentPurchase() {
        LoadingDialog.showLoading();
        if (purchase.getPurchaseType() == Purchase.PurchaseType.ITEM) {
            // Identical to the rental request except that buy_type is 1. That value later picks
            // the permanent panel as the animation origin.
            new Server().post(NetInfo.RequestAPI.USER_BUY_ITEM).setListener(this)
                    .putParam("login_token", MyUser.getInstance().getLoginToken())
                    .putParam("item_seq", purchase.getCount())
                    .putParam("item_type", purchase.getItemType().getValue())
                    .putParam("buy_type", 1)
                    .send();
        }
    }

    private void playMoneyAnimation(int buyType) {
        // Sets the inherited stats to WORKING. A second call returns early while isWorking reports
        // true, and nothing in this class sets stats back.
        if (isWorking()) return;
        stats = ViewStats.Stats.WORKING;

        Rect rpr = new Rect();
        // The parent's global top-left corner is kept so the panel's screen position can be turned
        // into an offset for the floating panel.
        recommendParent.getGlobalVisibleRect(rpr);

        int rpTop = rpr.top;
        int rpLeft = rpr.left;

        // buy_type 0 is rental, 1 is permanent
        if (buyType == 0) {
            // The same Rect is reused, so for any buy_type other than 0 or 1 it still holds the
            // parent's bounds and the panel starts over the parent.
            rentalPanel.getGlobalVisibleRect(rpr);
        } else if (buyType == 1) {
            permanentPanel.getGlobalVisibleRect(rpr);
        }

        // The floating panel takes the clicked panel's exact size, so it covers that panel when it
        // arrives.
        ScreenScaler.getInstance().setViewSize(decreaseMoneyPanel, rpr.width(), rpr.height());

        int originX = rpr.left + rpLeft;
        // Turns the panel's screen top into an offset inside the parent. For example, panel top
        // 900 and parent top 200 give originY 700.
        int originY = rpr.top - rpTop;
        int targetMargin = ScreenScaler.getInstance().scaleHeight(100);
        int moveX = originX + ScreenScaler.getInstance().scaleHeight(50);

        com.nineoldandroids.view.ViewHelper.setTranslationX(decreaseMoneyPanel, originX);
        // The panel starts one scaled 100 above the clicked panel and falls back onto it. For
        // example, with originY 700 and a scale giving 100, it moves from 600 to 700.
        com.nineoldandroids.view.ViewHelper.setTranslationY(decreaseMoneyPanel, originY - targetMargin);
        com.nineoldandroids.view.ViewHelper.setAlpha(decreaseMoneyPanel, 1f);

        decreaseMoneyPanel.setVisibility(View.VISIBLE);

        // Each animator is given only an end value, so it starts from the translation and alpha
        // set just above.
        com.nineoldandroids.animation.ObjectAnimator moveDecreaseMoney = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreaseMoneyPanel, "translationY", new float[]{originY});
        moveDecreaseMoney.setInterpolator(new LinearInterpolator());

        com.nineoldandroids.animation.ObjectAnimator slideOutDecreaseMoney = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreaseMoneyPanel, "alpha", new float[]{0f});
        slideOutDecreaseMoney.setInterpolator(new LinearInterpolator());

        com.nineoldandroids.animation.ObjectAnimator shakeX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreaseMoneyPanel, "translationX", new float[]{moveX});
        // CycleInterpolator(1.5f) runs a sine wave for one and a half cycles, so translationX
        // swings around originX toward moveX rather than sliding straight across.
        shakeX.setInterpolator(new CycleInterpolator(1.5f));

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        // The fall, the shake and the fade all run together over the single one-second duration
        // set below, and the end listener fires once for the whole set.
        animatorSet.playTogether(moveDecreaseMoney, shakeX, slideOutDecreaseMoney);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                // The host learns the purchase finished only after the animation ends, not when
                // the server replies.
                if (!ObjectUtils.isNull(listener)) {
                    listener.onPurchaseFinished();
                }
            }
        });

        animatorSet.setDuration(1000).start();
    }

    private void showShopDialog(MoneyInfo.MoneyType moneyType) {
        BasicActivity basicActivity = GlobalApplication.getCurrentBasicActivity();
        // Returns early if there is no current activity or it is finishing, since the dialog needs
        // a live FragmentManager.
        if (ObjectUtils.isNull(basicActivity) || basicActivity.isFinishing()) return;
        FragmentManager fm = basicActivity.getSupportFragmentManager();

        if (ObjectUtils.isNull(fm)) return;
        // The fixed tag keeps one shop dialog at a time; a second request is dropped while one is
        // still attached.
        if (!ObjectUtils.isNull(fm.findFragmentByTag("shop_dialog"))) return;

        ShopDialog dialog = ShopDialog.newInstance(moneyType);
        dialog.requestItems(new ShopDialog.OnShopListener() {
            @Override
            public void onComplete() {
                if (!ObjectUtils.isNull(listener)) {
                    // Passing null tells the host that the shop closed and no specific money type
                    // was chosen. onResult sends the same null only when a shop purchase
                    // succeeded.
                    listener.onMoneyTypeSelected(null);
                }
            }

            @Override
            public void onResult(boolean purchased) {
                if (purchased) {
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onMoneyTypeSelected(null);
                    }
                }
            }
        });

        // The tag here must match the one checked above, or the duplicate check would never find
        // this dialog.
        dialog.show(fm, "shop_dialog");
    }

}
