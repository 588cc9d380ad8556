/*
 * Lists ShopCatalog.productListB and sends a tapped package to the base purchase dialog;
 * setupViews fills the list by calling refreshList right after the base setup.
 */
package com.valravan.newcolorus.fragment.shop;

import android.view.View;

import com.valravan.newcolorus.adapter.ShopItemAdapter3;
import com.valravan.newcolorus.adapter.ShopItemAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.manager.ServerResponses;

import java.util.HashMap;

/**
 * Exchange tab, the same as the product tab but backed by ShopCatalog.productListB. The
 * server callbacks are empty.
 */
public class ShopExchangeFragment extends ShopManageFragment<PackageProduct> implements Server.ResponseListener, ServerResponses.ResponseListener {
    /**
     * Raw ShopItemAdapter3, built lazily in createAdapter and kept for later refreshes.
     */
    private ShopItemAdapter3 adapter;

    /**
     * The callback is stored so that the base purchase dialog can report results back to the
     * caller.
     */
    public static ShopExchangeFragment newInstance(ShopCallback listener) {
        ShopExchangeFragment fragment = new ShopExchangeFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void setupViews(View containerView) {
        super.setupViews(containerView);
        // Calls the base refreshList, which installs the adapter on first use and only refreshes
        // its items afterwards.
        refreshList();
    }

    @Override
    protected ShopItemAdapter<PackageProduct> createAdapter() {
        // Creates the adapter and attaches its click listener once; later calls reuse it with the
        // current productListB, which keeps the list's adapter reference stable.
        if (ObjectUtils.isNull(adapter)) {
            adapter = new ShopItemAdapter3(ShopCatalog.productListB);
            adapter.setListener(new ItemClickListener<PackageProduct>() {
                @Override
                public void onItemClick(PackageProduct item, int position) {
                    showPurchaseDialog(item);
                }
            });
        } else {
            adapter.setItems(ShopCatalog.productListB);
        }
        return adapter;
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI request, HashMap<String, Object> resHashMap) {
        // The switch has only a default branch, so every request is ignored here.
        switch (request) {
            default:
                break;
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI request, ServerError error) {

    }

    @Override
    public void onSuccess(NetInfo.RequestAPI request, Server.Response response) {

    }

    @Override
    public void onFailure(NetInfo.RequestAPI request, Server.Response response, ServerError error) {

    }
}
