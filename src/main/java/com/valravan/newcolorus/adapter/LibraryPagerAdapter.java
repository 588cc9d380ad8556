/*
 * Serves a pager whose first page is a stress fragment built from the titles and type, followed by
 * one message fragment per id. The four arrays are stored as given and read by index only when a
 * page is created.
 */
package com.valravan.newcolorus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valravan.newcolorus.fragment.mentalanalytics.MentalAnalyticsMessageFragment;
import com.valravan.newcolorus.fragment.mentalanalytics.MentalAnalyticsStressFragment;

public class LibraryPagerAdapter extends FragmentStatePagerAdapter {
    private int count;
    private int type;
    private String[] titles;
    private String[] ids;
    private String[] paths;
    private String[] types;

    public LibraryPagerAdapter(FragmentManager fm, int type, String[] titles, String[] ids, String[] paths, String[] types) {
        super(fm);
        this.type = type;
        this.titles = titles;
        this.ids = ids;
        this.paths = paths;
        this.types = types;

        // E.g. 3 ids give 4 pages; paths and types must be at least as long as ids.
        count = ids.length + 1; // +1은 첫 페이지
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment;

        if (position == 0) {
            fragment = MentalAnalyticsStressFragment.newInstance(titles, type);
        } else {
            position --;
            // Message pages are shifted down by one, so page 1 reads index 0 of ids, paths and
            // types.
            fragment = MentalAnalyticsMessageFragment.newInstance(ids[position], paths[position], types[position]);
        }
        return fragment;
    }
}
