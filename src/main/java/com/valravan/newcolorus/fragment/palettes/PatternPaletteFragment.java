/*
 * Binds the shared palette-use screen to the PATTERN page: the factory stores the callback, and
 * getPage makes every forwarded request carry PATTERN.
 */
package com.valravan.newcolorus.fragment.palettes;

import com.valravan.newcolorus.info.PaletteInfo;

public class PatternPaletteFragment extends UsePaletteFragment {
    
    public static PatternPaletteFragment newInstance(UsePaletteCallback callback) {
        PatternPaletteFragment fragment = new PatternPaletteFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public PaletteInfo.PalettePage getPage() {
        return PaletteInfo.PalettePage.PATTERN;
    }

}
