/*
 * Shows the contest section as a tab strip over a ViewPager of contest pages, and stores the
 * selected page in TabInfo so the section reopens on it. setupViews builds the tabs and then the
 * pager, both of which use the views found in bindViews. Most page callbacks here do nothing, and
 * a money tap opens the shop page on the back stack.
 */
package com.valravan.newcolorus.fragment.contest;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ContestPagerAdapter;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.ContestInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.widget.tab.ContestLineTab;

public class ContestTabFragment extends MainPageFragment {
    private ViewPager viewPager;
    private ContestLineTab tabLine;

    private ContestPagerAdapter pagerAdapter;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_contest;
    }

    @Override
    public void setupViews(View layoutRoot) {
        super.setupViews(layoutRoot);

        setupTabs();
        setupPager();
    }

    @Override
    public void bindViews(View layoutRoot) {
        super.bindViews(layoutRoot);
        tabLine = (ContestLineTab) layoutRoot.findViewById(R.id.contest_contestlinetab);
        viewPager = (ViewPager) layoutRoot.findViewById(R.id.contest_viewpager);
    }

    @Override
    public void initListeners(View layoutRoot) {
        super.initListeners(layoutRoot);
        ScreenScaler.getInstance().setViewSizeScaledHeight(tabLine, ViewGroup.LayoutParams.MATCH_PARENT, 92);
        ScreenScaler.getInstance().setViewMarginScaledWidth(tabLine, 34, 116, 34, 0);
    }

    @Override
    public void initExtras(View layoutRoot) {
        super.initExtras(layoutRoot);
    }

    @Override
    public void releaseCache() {
        // The pager drops the adapter before the field's reference is cleared and the base class
        // releases its own cache.
        viewPager.setAdapter(null);
        pagerAdapter = null;
        super.releaseCache();
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onScreenEvent(final UserRank contest) {
    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType type) {
        try {
            // Errors while opening the shop are only printed, so a failed tap leaves this page in
            // place.
            openPage(MainFragmentManager.MainPage.SHOP, new PageTransactionBuilder().withMoney().useBackStack().withArgs(type));
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onSubTabSelected(int index) {
    }

    @Override
    public void onScrollStateChanged(int current, int last, boolean scroll) {
    }

    private void setupTabs() {
        String tabs[] = getResources().getStringArray(R.array.contest_tab);
        tabLine.setup(viewPager, tabs, AndroidUtils.getColor(R.color.contest_tab_line));
    }

    private void setupPager() {
        pagerAdapter = new ContestPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The off-screen limit is one less than the number of contest types, so with three types
        // it is 2 and every page stays alive from any position.
        viewPager.setOffscreenPageLimit(ContestInfo.ContestType.values().length - 1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each selection is saved so that the next setupPager restores it.
                TabInfo.setTabValue(TabInfo.TabType.CONTEST, position);
            }
        });

        int tabValue = TabInfo.getTabValue(TabInfo.TabType.CONTEST);

        // Page 0 is the pager's default, so only other saved values need a jump.
        if (tabValue != 0) {
            viewPager.setCurrentItem(tabValue);
        }
    }
}
