/*
 * Builds one page per GalleryInfo.GalleryType value, in the enum's declared order, with dedicated
 * fragments for BEST and FAVORITE and a default fragment for every other type. The helper methods
 * fetch each page through instantiateItem and cast it to GalleryPage to forward loader, tab,
 * scroll and rank events, so every fragment returned by getItem must implement GalleryPage.
 */
package com.valravan.newcolorus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.gallery.BestGalleryFragment;
import com.valravan.newcolorus.fragment.gallery.DefaultGalleryFragment;
import com.valravan.newcolorus.fragment.gallery.FavoriteGalleryFragment;
import com.valravan.newcolorus.fragment.gallery.GalleryPage;
import com.valravan.newcolorus.info.GalleryInfo;

public class GalleryTypePagerAdapter extends FragmentStatePagerAdapter {

    public GalleryTypePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The position is used as an enum ordinal, so reordering GalleryType reorders the pages.
        GalleryInfo.GalleryType galleryType = GalleryInfo.GalleryType.values()[position];
        switch (galleryType) {
            case BEST:
                return BestGalleryFragment.newInstance();
            case FAVORITE:
                return FavoriteGalleryFragment.newInstance();
            default:
                return DefaultGalleryFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return GalleryInfo.GalleryType.values().length;
    }

    public void refreshPage(ViewPager viewPager, int index){
        ((GalleryPage)instantiateItem(viewPager, index)).startLoader();
    }

    public void updateAllPages(ViewPager viewPager, int position) {
        // instantiateItem returns the page the adapter already holds or creates it, so looping
        // over every index can build pages the user has not visited yet.
        for (int i = 0; i < getCount(); i++) {
            GalleryPage page = (GalleryPage)instantiateItem(viewPager, i);
            page.onSubTabSelected(position);
        }
    }

    public void updateRange(ViewPager viewPager, int start, int end, boolean isUpdate) {
        // The selected page is read once, before any page is touched.
        int selectedPosition = viewPager.getCurrentItem();
        for(int i = 0; i < getCount(); i++){
            GalleryPage page = (GalleryPage) instantiateItem(viewPager, i);
            // The favorite page is only updated directly while visible or already loaded
            if(i == GalleryInfo.GalleryType.FAVORITE.ordinal() && selectedPosition != GalleryInfo.GalleryType.FAVORITE.ordinal()) {
                // A hidden favorite page that has not loaded yet has its loader stopped instead of
                // receiving the scroll range.
                if (page.isLoaded()) {
                    page.onScrollStateChanged(start, end, isUpdate);
                } else {
                    page.stopLoader();
                }
            }else{
                page.onScrollStateChanged(start, end, isUpdate);
            }
        }
    }

    public void setUserRank(ViewPager viewPager, UserRank userRank){
        for(int i = 0; i < getCount(); i++){
            GalleryPage page = (GalleryPage) instantiateItem(viewPager, i);
            page.onScreenEvent(userRank);
        }
    }
}
