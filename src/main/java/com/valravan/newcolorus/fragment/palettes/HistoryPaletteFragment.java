/*
 * Binds the shared palette-use screen to the HISTORY page: the factory stores the callback, and
 * getPage makes every forwarded request carry HISTORY.
 */
package com.valravan.newcolorus.fragment.palettes;

import com.valravan.newcolorus.info.PaletteInfo;

public class HistoryPaletteFragment extends UsePaletteFragment {

    public static HistoryPaletteFragment newInstance(UsePaletteCallback callback) {
        HistoryPaletteFragment fragment = new HistoryPaletteFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public PaletteInfo.PalettePage getPage() {
        return PaletteInfo.PalettePage.HISTORY;
    }
}
