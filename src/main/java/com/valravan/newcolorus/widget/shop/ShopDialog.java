/*
 * Dialog that hosts a ShopFragment opened on either a shop type or a money type, under a
 * navigation bar that shows the user's money and a close button. setupViews creates the fragment
 * and passes its completion and result callbacks on to an optional OnShopListener supplied through
 * requestItems, then sets up the bar. On completion the dialog closes itself; a result alone
 * leaves it open.
 */
package com.valravan.newcolorus.widget.shop;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.fragment.shop.ShopFragment;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.main.MainNaviView;

public class ShopDialog extends BaseDialogFragment {

    /**
     * onComplete is delivered just before the dialog dismisses itself, and onResult is delivered
     * with the dialog still showing.
     */
    public interface OnShopListener {
        void onComplete();

        void onResult(boolean isSuccess);
    }

    private ShopFragment.ShopType shopType;
    private MoneyInfo.MoneyType moneyType;

    private OnShopListener listener;

    private ShopFragment shopFragment;

    private MainNaviView naviView;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_shop;
    }

    /**
     * Each factory sets only one of the two type fields and leaves the other null.
     */
    public static ShopDialog newInstance(ShopFragment.ShopType shopType) {
        ShopDialog shopDialog = new ShopDialog();
        shopDialog.setShopType(shopType);

        return shopDialog;
    }

    public static ShopDialog newInstance(MoneyInfo.MoneyType moneyType) {
        ShopDialog shopDialog = new ShopDialog();
        shopDialog.setMoneyType(moneyType);

        return shopDialog;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);

        SoundManager.getInstance().playDialogOpen();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        shopFragment = new ShopFragment();
        shopFragment.setCallback(new ShopFragment.ShopCallback() {
            @Override
            public void onComplete() {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onComplete();
                }
                // The dialog dismisses even when no listener was set.
                dismiss();
            }

            @Override
            public void onResult(boolean isSuccess) {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onResult(isSuccess);
                }
            }
        });
        // The shop type takes priority; the money type is passed only when the shop type is null.
        if (!ObjectUtils.isNull(shopType)) {
            shopFragment.setShopType(shopType);
        } else {
            shopFragment.setMoneyType(moneyType);
        }
        // commitAllowingStateLoss lets the fragment be added even after the host's state was
        // saved, at the cost of the fragment not being restored in that case.
        transaction.add(R.id.dialog_shop_framelayout_fragment_panel, shopFragment, "dialog_shop").commitAllowingStateLoss();

        // Uses naviView, which initViews looks up, so initViews must already have run.
        initNaviView();
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        naviView = (MainNaviView) view.findViewById(R.id.dialog_shop_mainnaviview);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);

        // Gives the navigation bar full width and a scaled height of 116.
        ScreenScaler.getInstance().setViewSizeScaledHeight(naviView, ViewGroup.LayoutParams.MATCH_PARENT, 116);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);

    }

    @Override
    public void clearCache() {
        super.clearCache();

    }

    /**
     * Only stores the listener. Any callback the fragment fires before this call is not passed on.
     */
    public void requestItems(OnShopListener listener) {
        this.listener = listener;
    }

    private void setShopType(ShopFragment.ShopType shopType) {
        this.shopType = shopType;
    }

    private void setMoneyType(MoneyInfo.MoneyType moneyType) {
        this.moneyType = moneyType;
    }

    private void initNaviView() {
        naviView.setOnMainNaviListener(new MainNaviView.OnMainNaviListener() {
            @Override
            public void onLeftClicked(MainNaviView.MainNaviType mainNaviType, MainNaviView.MainNaviLeftType mainNaviLeftType) {
                dismiss();
            }

            @Override
            public void onRightClicked(MainNaviView.MainNaviType mainNaviType, MainNaviView.MainNaviRightType mainNaviRightType) {

            }

            @Override
            public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {
                // Tapping a currency in the bar switches the already-open fragment to that money
                // type.
                shopFragment.setMoneyType(moneyType);
            }
        });
        // Money is reloaded first, then the bar is set to MONEY mode with CLOSE on the left and
        // nothing on the right.
        naviView.reloadMoney();
        naviView.setState(MainNaviView.MainNaviType.MONEY, MainNaviView.MainNaviLeftType.CLOSE,
                MainNaviView.MainNaviRightType.NONE);
    }
}
