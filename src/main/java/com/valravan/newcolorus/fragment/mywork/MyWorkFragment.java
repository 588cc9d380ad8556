/*
 * Hosts the My Work screen, a view pager under a line tab strip whose pages come from a
 * MyWorkPagerAdapter. bindViews finds both views, then setupViews binds the tab strip to the pager
 * and builds the pager adapter on the child fragment manager. The selected page is saved to
 * TabInfo on every change and restored when the pager is built. Sub-tab, scroll-state and screen
 * events from the main page are passed on to the pager adapter, which updates its pages.
 */
package com.valravan.newcolorus.fragment.mywork;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.MyWorkPagerAdapter;
import com.valravan.newcolorus.common.basic.BasicViewPager;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.TabInfo;
import com.valravan.newcolorus.widget.tab.MyWorkLineTab;

public class MyWorkFragment extends MainPageFragment {
    public enum MyWorkType {
        PUBLISHED, WORKING
    }

    private BasicViewPager viewPager;
    private MyWorkPagerAdapter pagerAdapter;

    private MyWorkLineTab lineTab;

    @Override
    public void setupViews(View root_view) {
        super.setupViews(root_view);

        // setupTabs reads lineTab and viewPager, so it relies on bindViews having run; the strip
        // is bound to the pager here, before initViewPager gives the pager its adapter.
        setupTabs();

        initViewPager();
    }

    @Override
    public void bindViews(View root_view) {
        super.bindViews(root_view);

        viewPager = root_view.findViewById(R.id.my_work_basicviewpager);
        lineTab = root_view.findViewById(R.id.my_work_myworklinetab);

    }

    @Override
    public void initListeners(View root_view) {
        super.initListeners(root_view);

        // The strip fills its parent's width, and its height of 92 and its margins go through
        // ScreenScaler so they scale with the screen.
        ScreenScaler.getInstance().setViewSizeScaledHeight(lineTab, ViewGroup.LayoutParams.MATCH_PARENT, 92);
        ScreenScaler.getInstance().setViewMarginScaledWidth(lineTab, 0, 116, 0, 0);
    }

    @Override
    public void initExtras(View root_view) {
        super.initExtras(root_view);

    }

    @Override
    public void releaseCache() {
        super.releaseCache();

    }

    @Override
    public void onBack() {

    }

    private void initViewPager() {
        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than the activity.
        pagerAdapter = new MyWorkPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The listener is registered before the saved page is restored, so the restore also fires
        // onPageSelected and writes the same value back to TabInfo.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TabInfo.setTabValue(TabInfo.TabType.MY_WORK, position);
            }
        });

        int tab_value = TabInfo.getTabValue(TabInfo.TabType.MY_WORK);
        // Page 0 is the pager's default, so only a non-zero saved value needs restoring; for
        // example, a stored 1 calls setCurrentItem(1).
        if (tab_value != 0)
            viewPager.setCurrentItem(tab_value);
    }

    @Override
    public void onSubTabSelected(int position) {
        // These forwarders can run before setupViews has built the adapter, so a null adapter is
        // ignored.
        if (!ObjectUtils.isNull(pagerAdapter))
            pagerAdapter.updateAllPages(viewPager, position);
    }

    @Override
    public void onScrollStateChanged(int group_index, int item_index, boolean is_login) {
        if (!ObjectUtils.isNull(pagerAdapter))
            pagerAdapter.updatePublishedPage(viewPager, group_index, item_index, is_login);
    }

    @Override
    public void onScreenEvent(UserRank item) {
        if (!ObjectUtils.isNull(pagerAdapter))
            pagerAdapter.updatePublishedWork(viewPager, item);
    }

    @Override
    public void onResume() {
        super.onResume();

        GA.trackScreen(GA.GAScreen.SCREEN_MYWORKS);
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType money_type) {

    }

    @Override
    public int getLayoutRes() {
        return (R.layout.fragment_my_work);
    }


    // Sets up the tab strip with its titles and line colour
    private void setupTabs() {
        String[] arr_tab_string = getResources().getStringArray(R.array.my_work_tab);
        lineTab.setup(viewPager, arr_tab_string, ContextCompat.getColor(getContext(), R.color.my_work_tab_line));
    }
}
