/*
 * Shows one palette in a UsePaletteView and turns its events into UsePaletteCallback calls tagged
 * with the page the subclass returns from getPage. Picking a work color uses the palette when it
 * is free or usable, and otherwise asks to purchase. When isMyPalette is true, that check is made
 * on the palette looked up for the color instead. The listener is attached in initExtras, so
 * bindViews must have run first. The public setters do nothing until the view exists.
 */
package com.valravan.newcolorus.fragment.palettes;

import android.graphics.Rect;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.widget.palette.PaletteView;
import com.valravan.newcolorus.widget.palette.UsePaletteView;

public abstract class UsePaletteFragment extends BaseFragment implements PaletteView.OnPaletteListener {
    /**
     * Null until bindViews; clearSelection, selectPalette and setFilter skip their work while it
     * is null, and getItemRect requires it.
     */
    protected PaletteView usePaletteView;

    protected UsePaletteCallback callback;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_use_palette_manage;
    }

    @Override
    public void setupViews(View parentView) {
        super.setupViews(parentView);
    }

    @Override
    public void bindViews(View parentView) {
        super.bindViews(parentView);

        usePaletteView = (UsePaletteView) parentView.findViewById(R.id.use_palette_manage_usepaletteview);
    }

    @Override
    public void initListeners(View parentView) {
        super.initListeners(parentView);
    }

    @Override
    public void initExtras(View parentView) {
        super.initExtras(parentView);

        usePaletteView.setOnPaletteListener(this);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    /**
     * Each subclass returns its fixed page; it tags every use, purchase and open request sent from
     * here.
     */
    public abstract PaletteInfo.PalettePage getPage();

    @Override
    public void onWorkColorChanged(Palette palette, WorkColor selectedWork) {
        if(!ObjectUtils.isNull(callback)) {
            // When isMyPalette is true, the check uses the palette the callback finds for
            // selectedWork. If it is free or usable, the original palette is used. Otherwise the
            // found palette goes to purchase. A null lookup drops the event.
            if(palette.isMyPalette()) {
                Palette found = callback.findSelectedPalette(selectedWork);
                if(ObjectUtils.isNull(found)) {
                    return;
                }

                if(found.isFree() || found.isUsable()) {
                    callback.usePalette(getPage(), palette, selectedWork);
                }
                else {
                    callback.purchasePalette(getPage(), found, selectedWork);
                }
            }
            else {
                if(palette.isFree() || palette.isUsable()) {
                    callback.usePalette(getPage(), palette, selectedWork);
                }
                else {
                    callback.purchasePalette(getPage(), palette, selectedWork);
                }
            }
        }
    }

    @Override
    public void onPaletteAction(PaletteInfo.PaletteAction action, Palette palette) {
        if(!ObjectUtils.isNull(callback)) {
            switch (action) {
                case OPEN :
                    // OPEN asks the host to open the full page view for this fragment's page.
                    callback.openPage(getPage());
                    break;
                case MAGIC_WAND :
                    callback.openMagicWand();
                    break;
                case PURCHASE:
                    // A purchase preselects the palette's first work color, index 0.
                    callback.purchasePalette(getPage(), palette, palette.getWork(0));
                    break;
                // Any other action is ignored.
                default :
                    break;
            }
        }
    }

    @Override
    public void onWorkColorCleared() {
        if(!ObjectUtils.isNull(callback)) {
            // Clearing the work color closes the palettes, whereas PalettesListFragment resets to
            // the BASIC page instead.
            callback.closePalettes();
        }
    }

    /**
     * Ignored here, whereas PalettesListFragment uses this event to prune its HISTORY list.
     */
    @Override
    public void onPaletteChanged(Palette palette) {

    }

    public void setCallback(UsePaletteCallback callback) {
        this.callback = callback;
    }

    public void clearSelection() {
        if(!ObjectUtils.isNull(usePaletteView)) {
            usePaletteView.refresh(false);
        }
    }

    public void selectPalette(Palette palette) {
        if(!ObjectUtils.isNull(usePaletteView)) {
            // Shows the given palette in the view, passing false to setPalette.
            usePaletteView.setPalette(palette, false);
        }
    }

    public void setFilter(WorkColor filterWork) {
        if(!ObjectUtils.isNull(usePaletteView)) {
            // Applied to the view at once, unlike PalettesListFragment, where setFilter waits for
            // the next updateAdapter.
            usePaletteView.setWorkColor(filterWork);
        }
    }

    public Rect getItemRect(int itemIndex) {
        // Returns the bounds of the color view at itemIndex, as UsePaletteView reports them.
        return usePaletteView.getColorViewRect(itemIndex);
    }

    /**
     * Implemented by the host; the page argument tells which subclass sent each request.
     */
    public interface UsePaletteCallback {
        Palette findSelectedPalette(WorkColor selectedWork);
        void openPage(PaletteInfo.PalettePage page);
        void usePalette(PaletteInfo.PalettePage page, Palette palette, WorkColor selectedWork);
        void purchasePalette(PaletteInfo.PalettePage page, Palette palette, WorkColor selectedWork);
        void closePalettes();
        void openMagicWand();
    }
}
