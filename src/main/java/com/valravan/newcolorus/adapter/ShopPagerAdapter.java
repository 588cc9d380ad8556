/*
 * Pages the shop fragments, one per ShopFragment.ShopType value, and creates each one with the
 * shared ShopCallback. Both the page count and the mapping from position to fragment follow the
 * enum's declared order, so adding a type adds a page.
 */
package com.valravan.newcolorus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valravan.newcolorus.fragment.shop.ShopCashFragment;
import com.valravan.newcolorus.fragment.shop.ShopExchangeFragment;
import com.valravan.newcolorus.fragment.shop.ShopFragment;
import com.valravan.newcolorus.fragment.shop.ShopManageFragment;
import com.valravan.newcolorus.fragment.shop.ShopProductListFragment;

public class ShopPagerAdapter extends FragmentStatePagerAdapter {


    private ShopManageFragment.ShopCallback shopListener;

    /**
     * Constructor
     */
    public ShopPagerAdapter(FragmentManager fm, ShopManageFragment.ShopCallback listener) {
        super(fm);
        shopListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {

        return ShopFragment.ShopType.values().length;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment getItem(int position) {
        
        // The position is used as an enum ordinal, so any position outside 0 to count-1 throws
        // ArrayIndexOutOfBoundsException. CASH and PASS get their own fragments, and every other
        // type gets a product list.
        ShopFragment.ShopType type = ShopFragment.ShopType.values()[position];
        switch (type) {
        case CASH:
            return ShopCashFragment.newInstance(shopListener);
        case PASS:
            return ShopExchangeFragment.newInstance(shopListener);
        default:
            return ShopProductListFragment.newInstance(shopListener);
        }
    }
}
