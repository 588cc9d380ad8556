/*
 * Binds the shared palette-use screen to the BASIC page: the factory stores the callback, and
 * getPage makes every forwarded request carry BASIC.
 */
package com.valravan.newcolorus.fragment.palettes;

import com.valravan.newcolorus.info.PaletteInfo;

public class BasicPaletteFragment extends UsePaletteFragment {

    public static BasicPaletteFragment newInstance(UsePaletteCallback callback) {
        BasicPaletteFragment fragment = new BasicPaletteFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public PaletteInfo.PalettePage getPage() {
        return PaletteInfo.PalettePage.BASIC;
    }
}
