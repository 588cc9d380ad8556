/*
 * Backs the palette panel's ViewPager with one page per PaletteInfo.PalettePage value, so a page
 * type's ordinal is its page index. Every page is created from the same callback. setPalettes,
 * setSelectedPalette and getPageRect reach a page's fragment through instantiateItem, which
 * returns the fragment the pager already holds for that index or creates one through getItem.
 */
package com.valravan.newcolorus.adapter;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.fragment.palettes.PalettesListFragment;
import com.valravan.newcolorus.fragment.palettes.PalettesManageFragment;
import com.valravan.newcolorus.info.PaletteInfo;

import java.util.ArrayList;

/**
 * Pager for the three palette list pages of the palette panel, matched to PalettePage constants by
 * ordinal.
 */
public class PalettePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The same callback goes to every page this adapter creates.
     */
    private PalettesListFragment.PaletteListCallback callback;

    public PalettePagerAdapter(FragmentManager fm, PalettesListFragment.PaletteListCallback callback) {
        super(fm);

        this.callback = callback;
    }

    @Override
    public int getCount() {

        // 3개 palette
        return PaletteInfo.PalettePage.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position gets a new fragment of the same kind; the page's content arrives later
        // through setPalettes.
        return PalettesManageFragment.newInstance(callback);
    }

    public void setPalettes(ViewPager viewPager, PaletteInfo.PalettePage pageType, ArrayList<Palette> palettes) {
        PalettesListFragment fragment = (PalettesListFragment) instantiateItem(viewPager, pageType.ordinal());
        fragment.setPalettes(pageType, palettes);
    }

    /**
     * The selected colour goes on the chosen page only; the others are set to null.
     */
    public void setSelectedPalette(ViewPager viewPager, PaletteInfo.PalettePage pageType, WorkColor workColor) {
        // Every page is visited. With the second page type (ordinal 1) chosen, page 1 gets the
        // colour and pages 0 and 2 get null.
        for (int i = 0; i < getCount(); i++) {
            PalettesListFragment fragment = (PalettesListFragment) instantiateItem(viewPager, i);
            fragment.setFilter(i == pageType.ordinal() ? workColor : null);
        }
    }

    /**
     * The position is an item index within that page's list; the rect comes from that page's
     * fragment.
     */
    public Rect getPageRect(ViewPager viewPager, PaletteInfo.PalettePage pageType, int position) {
        PalettesListFragment fragment = (PalettesListFragment) instantiateItem(viewPager, pageType.ordinal());
        return fragment.getItemRect(position);
    }
}
