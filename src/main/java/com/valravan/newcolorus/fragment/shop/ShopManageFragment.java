/*
 * Base for the shop list tabs, holding the ListView and the caller's ShopCallback. Each subclass
 * supplies its adapter through createAdapter. refreshList sets that adapter on the list the first
 * time, and afterwards only calls createAdapter again so the subclass can reload items into the
 * same adapter. showPurchaseDialog opens one PurchaseDialog at a time and passes confirm, cancel
 * and money-type choices on to the callback.
 */
package com.valravan.newcolorus.fragment.shop;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ShopItemAdapter;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.shop.ShopItem;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.widget.purchase.PurchaseDialog;

/**
 * T is the item type that subclasses show through createAdapter's ShopItemAdapter.
 */
public abstract class ShopManageFragment<T> extends BaseFragment {
    protected ListView listView;
    private ShopCallback listener;

    /**
     * Implemented by the screen that hosts the tabs; onPurchaseResult is always passed false from
     * this class.
     */
    public interface ShopCallback {
        void onPurchaseResult(boolean needRefreshCash);

        void onInsufficientMoney(MoneyInfo.MoneyType needMoneyType);

        void onPurchaseCancelled();
    }

    @Override
    public void setupViews(View containerView) {
        super.setupViews(containerView);
    }

    @Override
    public void bindViews(View containerView) {
        super.bindViews(containerView);
        listView = (ListView) containerView.findViewById(R.id.shop_manage_listview);
    }

    @Override
    public void initListeners(View containerView) {
        super.initListeners(containerView);
        // Top padding and divider height are given in design units and scaled through
        // ScreenScaler.
        ScreenScaler.getInstance().setViewPaddingScaled(listView, 0, 10, 0, 0);
        listView.setDividerHeight(ScreenScaler.getInstance().scaleHeight(10));
    }

    @Override
    public void initExtras(View containerView) {
        super.initExtras(containerView);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    protected abstract ShopItemAdapter<T> createAdapter();

    protected void refreshList() {
        // listView must already be set by bindViews. On later calls the returned adapter is
        // dropped, so the refresh depends on createAdapter updating the adapter that is already
        // installed.
        if (ObjectUtils.isNull(listView.getAdapter())) {
            listView.setAdapter(createAdapter());
        } else {
            createAdapter();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_shop_manage;
    }

    public void setListener(ShopCallback listener) {
        this.listener = listener;
    }

    protected void showPurchaseDialog(final ShopItem item) {
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        // Returns without showing anything when there is no current activity or it is finishing,
        // since the dialog needs its fragment manager.
        if (ObjectUtils.isNull(activity) || activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (ObjectUtils.isNull(fragmentManager)) {
            return;
        }

        // The "shop_purchase" tag check means a second tap while the dialog is open does nothing,
        // so only one purchase dialog exists at a time.
        Fragment fragment = fragmentManager.findFragmentByTag("shop_purchase");
        if (ObjectUtils.isNull(fragment)) {
            PurchaseDialog<ShopItem> dialog = new PurchaseDialog<>();
            dialog.setItem(ItemInfo.ItemType.SHOP, item, true);
            dialog.setListener(new PurchaseDialog.Listener<ShopItem>() {
                @Override
                public void onConfirm(ShopItem confirmedItem) {
                    // After a confirmed purchase the list is reloaded from the catalog before the
                    // host is told.
                    refreshList();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onPurchaseResult(false);
                    }
                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onCancel() {
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onPurchaseCancelled();
                    }
                }

                @Override
                public void onMoneyTypeSelected(MoneyInfo.MoneyType type) {
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onInsufficientMoney(type);
                    }
                }
            });
            dialog.show(fragmentManager, "shop_purchase");
        }
    }
}
