/*
 * Plugs the FAVORITE gallery type into GalleryPage and, unlike the best and daily pages, gives its
 * own gallery_favorite_empty_message, which GalleryPage shows when the loader returns no items.
 */
package com.valravan.newcolorus.fragment.gallery;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.info.GalleryInfo;

/**
 * Favorite gallery page fragment class.
 */
public class FavoriteGalleryFragment extends GalleryPage {

    /**
     * @return {@link FavoriteGalleryFragment} instance.
     */
    public static FavoriteGalleryFragment newInstance() {
        return new FavoriteGalleryFragment();
    }

    @Override
    protected GalleryInfo.GalleryType getGalleryType() {
        return GalleryInfo.GalleryType.FAVORITE;
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.gallery_favorite_empty_message);
    }
}
