/*
 * Concrete palette list: its factory stores the PaletteListCallback, and every lifecycle override
 * only delegates to PalettesListFragment, so all list and event handling is inherited.
 */
package com.valravan.newcolorus.fragment.palettes;

import android.view.View;

public class PalettesManageFragment extends PalettesListFragment {

    /**
     * setPalettes is not called here, so page and list must be supplied separately before the
     * views are set up.
     */
    public static PalettesManageFragment newInstance(PaletteListCallback callback) {
        PalettesManageFragment fragment = new PalettesManageFragment();
        fragment.setCallback(callback);

        return fragment;
    }

    @Override
    public void setupViews(View parentView) {
        super.setupViews(parentView);
    }

    @Override
    public void bindViews(View parentView) {
        super.bindViews(parentView);
    }

    @Override
    public void initListeners(View parentView) {
        super.initListeners(parentView);
    }

    @Override
    public void initExtras(View parentView) {
        super.initExtras(parentView);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }
}
