/*
 * Builds one pager page per MyWorkFragment.MyWorkType constant and forwards sort, scroll and rank
 * updates to those pages. The update methods get fragments through instantiateItem, which in
 * FragmentStatePagerAdapter returns the fragment already held for a position or creates one
 * through getItem, and cast them to ManageFragment.
 */
package com.valravan.newcolorus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.mywork.ManageFragment;
import com.valravan.newcolorus.fragment.mywork.MyWorkFragment;
import com.valravan.newcolorus.fragment.mywork.PublishedFragment;
import com.valravan.newcolorus.fragment.mywork.WorkingFragment;

public class MyWorkPagerAdapter extends FragmentStatePagerAdapter {

    public MyWorkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return MyWorkFragment.MyWorkType.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        // Position is the constant's ordinal, so constant order fixes page order; WORKING gets a
        // WorkingFragment and every other constant a PublishedFragment.
        final MyWorkFragment.MyWorkType myWorkType = MyWorkFragment.MyWorkType.values()[position];
        final Fragment fragment;

        switch (myWorkType) {
            case WORKING:
                fragment = WorkingFragment.newInstance();
                break;
            default:
                fragment = PublishedFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * Sends the sort value to every page, so both fragment classes from getItem must be
     * ManageFragment subtypes for the cast to hold.
     */
    public void updateAllPages(ViewPager viewPager, int sort) {
        for (int i = 0; i < getCount(); i++) {
            ((ManageFragment) instantiateItem(viewPager, i)).onSubTabSelected(sort);
        }
    }

    /**
     * Both published updates target the page at PUBLISHED's ordinal, which getItem fills with a
     * PublishedFragment.
     */
    public void updatePublishedPage(ViewPager viewPager, int newContestCount, int end, boolean isReceiveRewardReservation) {
        ((ManageFragment) instantiateItem(viewPager, MyWorkFragment.MyWorkType.PUBLISHED.ordinal())).onScrollStateChanged(newContestCount, end, isReceiveRewardReservation);
    }

    public void updatePublishedWork(ViewPager viewPager, UserRank userRank) {
        ((ManageFragment) instantiateItem(viewPager, MyWorkFragment.MyWorkType.PUBLISHED.ordinal())).onScreenEvent(userRank);
    }
}
