/*
 * Base class for the main pages. It declares the page event callbacks, such as sub-tab, scroll,
 * money, back, shown and hidden, and gives subclasses openPage for moving to another page. A
 * caller fills in a PageTransactionBuilder, and openPage turns its fields into a
 * MainFragmentManager.PageRequest and passes it to MainActivity.changePage. The host activity must
 * be a MainActivity, because openPage and getMainFragmentManager both cast to it.
 */
package com.valravan.newcolorus.fragment;

import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPageAnim;
import com.valravan.newcolorus.widget.main.MainNaviView.MainNaviLeftType;
import com.valravan.newcolorus.widget.main.MainNaviView.MainNaviRightType;
import com.valravan.newcolorus.widget.main.MainNaviView.MainNaviType;

public abstract class MainPageFragment extends BaseFragment {
    // MainPage 이벤트
    public abstract void onSubTabSelected(int index);
    public abstract void onScrollStateChanged(int firstItem, int visibleItemCount, boolean isScrollTopToBottom);
    public abstract void onScreenEvent(UserRank ranker);
    public abstract void onMoneyClicked(MoneyInfo.MoneyType type);
    public abstract void onBack();
    public abstract void onHidden();
    public abstract void onShown();

    // 일반 헬퍼 메소드
    protected void openPage(MainPage type, PageTransactionBuilder builder) {
        if(ObjectUtils.isNull(this.getActivity())) {
            return;
        }
        MainFragmentManager manager = this.getMainFragmentManager();

        if(ObjectUtils.isNull(manager)) {
            return;
        }

        MainFragmentManager.PageRequest request = manager.navigateTo(type)
                .setRequestCode(builder.pageIndex)
                .setAnim(builder.animation)
                .setArgs(builder.args);

        // Only CLOSE changes the left navi; the default SLIDE adds no call.
        switch (builder.leftNaviType) {
            case CLOSE:
                request.setLeftNaviClose();
                break;
        }

        // Only FILTER is applied; NONE leaves the right side untouched.
        switch (builder.rightNaviType) {
            case FILTER:
                request.setFilterNavi();
                break;
        }

        // naviType holds a single value, so MONEY and TITLE exclude each other and the last
        // builder call wins; title is sent only for TITLE.
        switch (builder.naviType) {
            case MONEY:
                request.setMoneyNavi();
                break;

            case TITLE:
                request.setTitle(builder.title);
                break;
        }

        // useBackStack produces a full-screen request here.
        if(builder.addToBackStack) {
            request.setFullScreen();
        }

        ((MainActivity) this.getActivity()).changePage(request);
    }

    private MainFragmentManager getMainFragmentManager() {
        if(ObjectUtils.isNull(this.getActivity())) {
            return null;
        }

        return ((MainActivity) this.getActivity()).getMainFragmentManager();
    }

    // 빌더 헬퍼
    public class PageTransactionBuilder {
        public int pageIndex;
        public String title;
        public MainPageAnim animation;

        public MainNaviLeftType leftNaviType;
        public MainNaviRightType rightNaviType;
        public MainNaviType naviType;

        public Object[] args;
        public boolean addToBackStack;

        public PageTransactionBuilder() {
            this.pageIndex = 0;
            this.title = "";
            this.animation = MainPageAnim.NONE;

            this.leftNaviType = MainNaviLeftType.SLIDE;
            this.rightNaviType = MainNaviRightType.NONE;
            this.naviType = MainNaviType.NONE;
        }

        public PageTransactionBuilder withClose() {
            this.leftNaviType = MainNaviLeftType.CLOSE;
            return this;
        }

        public PageTransactionBuilder withFilter() {
            this.rightNaviType = MainNaviRightType.FILTER;
            return this;
        }

        public PageTransactionBuilder withMoney() {
            this.naviType = MainNaviType.MONEY;
            return this;
        }

        public PageTransactionBuilder withTitle(String title) {
            this.title = title;
            this.naviType = MainNaviType.TITLE;
            return this;
        }

        // The title bar colour goes in the request code, which MainActivity uses as the navi
        // background of the CANVAS page.
        public PageTransactionBuilder withTitle(int titleColor) {
            this.pageIndex = titleColor;
            this.naviType = MainNaviType.TITLE;
            return this;
        }

        public PageTransactionBuilder useBackStack() {
            this.addToBackStack = true;
            return this;
        }

        /**
         * Shares pageIndex with withTitle(int), so whichever is called last sets the request code.
         */
        public PageTransactionBuilder withIndex(int index) {
            this.pageIndex = index;
            return this;
        }

        public PageTransactionBuilder withArgs(Object... args) {
            this.args = args;
            return this;
        }
    }
}
