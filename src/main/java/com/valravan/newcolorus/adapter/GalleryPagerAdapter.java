/*
 * Supplies one GalleryPageFragment per GalleryItem to a view pager, handing each new fragment the
 * current detail type, palette manager, highlight flag and callback. getItem reads those fields
 * only when a fragment is created, so the setters must run before pages are built.
 */
package com.valravan.newcolorus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valravan.newcolorus.callbacks.ItemListener;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.fragment.gallery.GalleryPageFragment;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.manager.PaletteManager;

import java.util.ArrayList;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GalleryItem> items;
    private boolean highlighted;
    private ItemListener callback;
    /**
     * count is copied from the list size in setItems and updateItems, so changing the list in
     * place does not change the page count until one of them is called again.
     */
    private int count;
    private PaletteManager imageManager;
    private GalleryInfo.GalleryDetailType detailType;

    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
        items = new ArrayList<>();
    }

    public void setCallback(ItemListener callback) {
        this.callback = callback;
    }

    public void setItems(ArrayList<GalleryItem> items) {
        this.items = items;
        count = items.size();
    }

    public void setImageManager(PaletteManager imageManager) {
        this.imageManager = imageManager;
    }

    public void setDetailType(GalleryInfo.GalleryDetailType type) {
        this.detailType = type;
    }

    public void setHighlighted(boolean highlighted){
        this.highlighted = highlighted;
    }

    @Override
    public Fragment getItem(int position) {
        return GalleryPageFragment.create(detailType, items.get(position), imageManager, highlighted, callback);
    }

    @Override
    public int getCount() {
        return count;
    }

    public void updateItems(ArrayList<GalleryItem> newItems) {
        this.items = newItems;
        count = items.size();
        // getItemPosition is not overridden, so fragments that already exist keep their old item;
        // only the page count changes.
        notifyDataSetChanged();
    }
}
