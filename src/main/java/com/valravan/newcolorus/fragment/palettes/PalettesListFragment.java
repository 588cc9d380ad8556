/*
 * Shows a list of palettes in a ListView and turns the palette view's events into calls on a
 * PaletteListCallback. setupViews builds the adapter from the paletteList and filter set
 * beforehand through setPalettes and setFilter, and later updateAdapter calls reuse that adapter
 * with fresh items. updateAdapter relies on listView, which bindViews assigns. Picking a work
 * color either applies or previews a palette depending on whether it is free or usable. On the
 * HISTORY page a changed palette is dropped from the list.
 */
package com.valravan.newcolorus.fragment.palettes;

import android.graphics.Rect;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.PaletteAdapter;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.widget.palette.PaletteView;
import com.valravan.newcolorus.widget.palette.PalettesPaletteView;

import java.util.ArrayList;

public abstract class PalettesListFragment extends BaseFragment implements PaletteView.OnPaletteListener {
    private PaletteAdapter adapter;

    /**
     * Page this list represents; only HISTORY changes behavior, in onPaletteChanged.
     */
    private PaletteInfo.PalettePage page;
    protected ArrayList<Palette> paletteList;

    /**
     * Passed to the adapter as its palette setting on each updateAdapter call; setFilter alone
     * does not refresh the list.
     */
    private WorkColor filter;

    private ListView listView;

    protected PaletteListCallback callback;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_palettes_manage;
    }

    @CallSuper
    @Override
    public void setupViews(View parentView) {
        super.setupViews(parentView);

        updateAdapter();
    }

    @CallSuper
    @Override
    public void bindViews(View parentView) {
        super.bindViews(parentView);

        listView = (ListView) parentView.findViewById(R.id.palettes_manage_listview);
    }

    @CallSuper
    @Override
    public void initListeners(View parentView) {
        super.initListeners(parentView);

        // Width fills the parent and the height is scaled from a base value of 692 through
        // ScreenScaler.
        ScreenScaler.getInstance().setViewSizeScaledHeight(listView, ViewGroup.LayoutParams.MATCH_PARENT, 692);
    }

    @CallSuper
    @Override
    public void initExtras(View parentView) {
        super.initExtras(parentView);
    }

    @CallSuper
    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onWorkColorChanged(Palette palette, WorkColor selectedWork) {
        // Nothing happens without a callback. When isMyPalette is true, availability is judged by
        // the palette the callback finds for selectedWork. If that palette is free or usable, the
        // original palette is applied. Otherwise the found palette is previewed. If the lookup
        // returns null, the event is dropped.
        if(!ObjectUtils.isNull(callback)) {
            if(palette.isMyPalette()) {
                Palette found = callback.findPalette(selectedWork);
                if(ObjectUtils.isNull(found)) {
                    return;
                }

                if(found.isFree() || found.isUsable()) {
                    callback.applyPalette(palette, selectedWork);
                }
                else {
                    callback.previewPalette(found, selectedWork);
                }
            }
            else {
                if(palette.isFree() || palette.isUsable()) {
                    callback.applyPalette(palette, selectedWork);
                }
                else {
                    callback.previewPalette(palette, selectedWork);
                }
            }
        }
    }

    @Override
    public void onPaletteAction(PaletteInfo.PaletteAction action, Palette palette) {
        if(!ObjectUtils.isNull(callback)) {
            switch (action) {
                case PURCHASE:
                    // A purchase is shown as a preview with the palette's first work color, index
                    // 0, as the selection.
                    callback.previewPalette(palette, palette.getWork(0));
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    public void onWorkColorCleared() {
        if(!ObjectUtils.isNull(callback)) {
            callback.resetToBasic();
        }
    }

    @Override
    public void onPaletteChanged(Palette palette) {
        // 히스토리 팔레트인 경우 팔레트가 변경되면 목록에서 제거함
        if(page == PaletteInfo.PalettePage.HISTORY) {
            // ArrayList.remove uses equals and removes only the first match; paletteList is the
            // same list object given to setPalettes, so the caller's list shrinks too.
            paletteList.remove(palette);
            updateAdapter();
        }
    }

    public void setCallback(PaletteListCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the list by reference and does not refresh the adapter; the next updateAdapter call
     * picks it up.
     */
    public void setPalettes(PaletteInfo.PalettePage page, ArrayList<Palette> palettes) {
        this.page = page;
        paletteList = palettes;
    }

    public void setFilter(WorkColor filterWork) {
        filter = filterWork;
    }

    public Rect getItemRect(int itemIndex) {
        // Always reads the first list child, so itemIndex addresses color views inside that row's
        // PalettesPaletteView, not list rows.
        View view = listView.getChildAt(0);
        return ((PalettesPaletteView)view.findViewById(R.id.content_palettes_palettespaletteview)).getColorViewRect(itemIndex);
    }

    private void updateAdapter() {
        // The first call creates and attaches the adapter; later calls push the current filter and
        // list into the existing one.
        if(ObjectUtils.isNull(adapter)) {
            adapter = new PaletteAdapter(paletteList);
            adapter.setPaletteSettings(filter);
            adapter.setPaletteListener(this);
            listView.setAdapter(adapter);
        }
        else {
            adapter.setPaletteSettings(filter);
            adapter.setItems(paletteList);
        }
    }

    public interface PaletteListCallback {
        Palette findPalette(WorkColor selectedWork);
        void applyPalette(Palette palette, WorkColor selectedWork);
        void previewPalette(Palette palette, WorkColor selectedWork);
        void resetToBasic();
    }
}
