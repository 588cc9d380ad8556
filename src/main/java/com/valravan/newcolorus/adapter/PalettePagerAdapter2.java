/*
 * Pages the history, basic and pattern palette fragments and keeps their selection in step.
 * getItem builds each page with the shared UsePaletteCallback. setPalette and setSelectedItem walk
 * every page through instantiateItem, give the palette or filter to the chosen page, and clear the
 * others. getItemRect asks a single page for the bounds of one colour slot. Page indices are tied
 * to the ordinals of PaletteInfo.PalettePage.
 */
package com.valravan.newcolorus.adapter;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.fragment.palettes.BasicPaletteFragment;
import com.valravan.newcolorus.fragment.palettes.HistoryPaletteFragment;
import com.valravan.newcolorus.fragment.palettes.PatternPaletteFragment;
import com.valravan.newcolorus.fragment.palettes.UsePaletteFragment;
import com.valravan.newcolorus.info.PaletteInfo;

public class PalettePagerAdapter2 extends FragmentStatePagerAdapter {
    
    
    private UsePaletteFragment.UsePaletteCallback paletteListener;
    
    /**
     * Constructor
     */
    public PalettePagerAdapter2(FragmentManager fm, UsePaletteFragment.UsePaletteCallback listener) {
        super(fm);
        
        // Handed to each palette fragment that getItem creates.
        paletteListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {

        // 3개 palette
        return 3;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment getItem(int position) {

    	// Positions are compared with enum ordinals rather than fixed numbers, so the page order
    	// follows the order in which PalettePage declares its constants.
    	if (position == PaletteInfo.PalettePage.HISTORY.ordinal()) {
            return HistoryPaletteFragment.newInstance(paletteListener);
    	}
        else if (position == PaletteInfo.PalettePage.BASIC.ordinal()) {
            return BasicPaletteFragment.newInstance(paletteListener);
        }
        else if (position == PaletteInfo.PalettePage.PATTERN.ordinal()) {
            return PatternPaletteFragment.newInstance(paletteListener);
        }
        // A position that matches none of the three ordinals gets a plain Fragment. The methods
        // below cast every page to UsePaletteFragment.
        return new Fragment();
    }

    public void setPalette(ViewPager viewPager, PaletteInfo.PalettePage pageType, Palette palette) {
        for (int i=0; i<getCount(); i++) {
            // FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for
            // that position or creates one, so pages that have not been shown yet are updated too.
            UsePaletteFragment fragment = (UsePaletteFragment) instantiateItem(viewPager, i);
            // Only the page matching pageType keeps a selection, and every other page is cleared,
            // so at most one palette stays selected across all pages.
            if (i==pageType.ordinal()) {
                fragment.selectPalette(palette);
            }
            else {
                fragment.clearSelection();
            }
        }
    }

    public void setSelectedItem(ViewPager viewPager, PaletteInfo.PalettePage pageType, WorkColor workColor) {

        for (int i=0; i<getCount(); i++) {
            UsePaletteFragment fragment = (UsePaletteFragment) instantiateItem(viewPager, i);
            if (i==pageType.ordinal()) {
                fragment.setFilter(workColor);
            }
            else {
                // Every page except the chosen one receives a null filter.
                fragment.setFilter(null);
            }
        }
    }

    public Rect getItemRect(ViewPager viewPager, PaletteInfo.PalettePage pageType, int colorIdx) {
        // Only the requested page is looked up, and the other pages are left as they are.
        UsePaletteFragment fragment = (UsePaletteFragment) instantiateItem(viewPager, pageType.ordinal());
        return fragment.getItemRect(colorIdx);
    }
}
