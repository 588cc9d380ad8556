/*
 * Hosts a sliding panel with a navigation bar and a ViewPager of palette pages, and relays page
 * events upward to a PalettesPagerCallback. As a PaletteListCallback, it tags apply and preview
 * requests with the current selectedPage. selectedPage is shared state: the page-change listener
 * and updatePalettes write it, and hiding reads it. Showing and hiding slide contentPanel
 * vertically over 200 ms. The inherited stats flag, set to WORKING, blocks overlapping
 * transitions.
 */
package com.valravan.newcolorus.fragment.palettes;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.PalettePagerAdapter;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.widget.main.MainNaviView;
import com.valravan.newcolorus.widget.shop.ShopDialog;
import com.valravan.newcolorus.widget.tab.PaletteLineTab;

public class PalettesPagerFragment extends BaseFragment implements View.OnClickListener, PalettesListFragment.PaletteListCallback, MainNaviView.OnMainNaviListener {
    private PalettePagerAdapter pagerAdapter;

    /**
     * Current page; written by the ViewPager listener and by updatePalettes, and sent with every
     * apply, preview and showPage call. It is null until one of them sets it.
     */
    private PaletteInfo.PalettePage selectedPage;

    private LinearLayout contentPanel;
    private MainNaviView naviView;
    private ViewPager viewPager;

    /**
     * A single animator is reused for showing and hiding. Before a new one starts, the running one
     * has its listeners removed and is cancelled. Cancelling an Animator fires onAnimationEnd, so
     * removing the listeners first keeps a stale end action from running.
     */
    private ObjectAnimator slideAnimator;

    private PalettesPagerCallback callback;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_palettes;
    }

    @Override
    public void setupViews(View parentView) {
        super.setupViews(parentView);

        // The navigation bar and pager adapter are prepared before the panel starts sliding in.
        setupNaviView();
        setupViewPager();

        // showPanel only registers a layout listener; the slide starts once contentPanel has been
        // measured.
        showPanel();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void bindViews(View parentView) {
        super.bindViews(parentView);

        contentPanel = (LinearLayout) parentView.findViewById(R.id.palettes_linearlayout_content_panel);
        naviView = (MainNaviView) parentView.findViewById(R.id.palettes_mainnaviview);
        viewPager = (ViewPager) parentView.findViewById(R.id.palettes_viewpager_palettes);
    }

    @Override
    public void initListeners(View parentView) {
        super.initListeners(parentView);

        ScreenScaler.getInstance().setViewSizeScaledHeight(parentView.findViewById(R.id.palettes_gradientview), ViewGroup.LayoutParams.MATCH_PARENT, 50);
        ScreenScaler.getInstance().setViewSizeScaledHeight(naviView, ViewGroup.LayoutParams.MATCH_PARENT, 116);
    }

    @Override
    public void initExtras(View parentView) {
        super.initExtras(parentView);

        // Root clicks go to onClick, which hides the panel only for the palettes_parent id.
        parentView.setOnClickListener(this);
        naviView.setOnMainNaviListener(this);
    }

    @Override
    public void releaseCache() {
        // 애니메이션 종료
        if(!ObjectUtils.isNull(slideAnimator)) {
            // Listeners are removed before cancel so teardown does not trigger the end actions
            // that reset stats or call onPanelHidden.
            slideAnimator.removeAllListeners();
            slideAnimator.removeAllUpdateListeners();
            slideAnimator.cancel();
        }

        if(!ObjectUtils.isNull(viewPager)) {
            // Also drops the listener from setupViewPager that writes selectedPage.
            viewPager.clearOnPageChangeListeners();
        }

        super.releaseCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.palettes_parent :
                hidePanel();
                break;
        }
    }

    @Override
    public void onLeftClicked(MainNaviView.MainNaviType naviType, MainNaviView.MainNaviLeftType leftType) {
        hidePanel();
    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {
        showShopDialog(moneyType);
    }

    /**
     * setupNaviView sets the right side to NONE, so nothing is handled here.
     */
    @Override
    public void onRightClicked(MainNaviView.MainNaviType naviType, MainNaviView.MainNaviRightType rightType) {

    }

    @Override
    public void applyPalette(Palette palette, WorkColor selectedWork) {
        if(!ObjectUtils.isNull(callback)) {
            // Tagged with selectedPage, the pager's current page, rather than a page supplied by
            // the list.
            callback.usePalette2(selectedPage, palette, selectedWork);
        }
    }

    @Override
    public void previewPalette(Palette palette, WorkColor selectedWork) {
        if(!ObjectUtils.isNull(callback)) {
            callback.purchasePalette2(selectedPage, palette, selectedWork);
        }
    }

    @Override
    public void resetToBasic() {
        if(!ObjectUtils.isNull(viewPager)) {
            // ViewPager positions follow PalettePage ordinals, matching the values()[position]
            // mapping in onPageSelected.
            viewPager.setCurrentItem(PaletteInfo.PalettePage.BASIC.ordinal());
        }
    }

    @Override
    public Palette findPalette(WorkColor work) {
        if(!ObjectUtils.isNull(callback)) {
            return callback.findSelectedPalette2(work);
        }

        // Without a callback the lookup yields null, which PalettesListFragment.onWorkColorChanged
        // treats as not found and ignores.
        return null;
    }

    public void setCallback(PalettesPagerCallback callback) {
        // bindTabLine reads the viewPager field, so calling this before bindViews hands the tab a
        // null pager.
        this.callback = callback;

        // 탭 설정
        bindTabLine();
    }

    public PaletteInfo.PalettePage getSelectedPage() {
        return selectedPage;
    }

    public void updatePalettes(PaletteInfo.PalettePage page, PaletteInfo.PalettePage selectedPage, PaletteManager paletteManager, WorkColor selectedWork) {
        // The page parameter becomes the shown page; the selectedPage parameter only marks the
        // selection. For example, updatePalettes(BASIC, HISTORY, manager, work) shows BASIC and
        // marks work on the HISTORY page.
        this.selectedPage = page;

        // Nothing is updated until bindViews has assigned viewPager.
        if(!ObjectUtils.isNull(viewPager)) {
            // A null page falls back to position 0, and the jump is made without a smooth scroll.
            viewPager.setCurrentItem(!ObjectUtils.isNull(this.selectedPage) ? this.selectedPage.ordinal() : 0, false);

            // All three pages are refilled from paletteManager on every call.
            pagerAdapter.setPalettes(viewPager, PaletteInfo.PalettePage.HISTORY, paletteManager.getHistoryPalettes());
            pagerAdapter.setPalettes(viewPager, PaletteInfo.PalettePage.BASIC, paletteManager.getColorPalettes());
            pagerAdapter.setPalettes(viewPager, PaletteInfo.PalettePage.PATTERN, paletteManager.getPatternPalettes());
            pagerAdapter.setSelectedPalette(viewPager, selectedPage, selectedWork);
        }
    }

    public void close() {
        hidePanel();
    }

    private void setupNaviView() {
        naviView.setState(MainNaviView.MainNaviType.MONEY, MainNaviView.MainNaviLeftType.CLOSE, MainNaviView.MainNaviRightType.NONE);
        // The money count shown in the bar is reloaded each time the views are set up.
        naviView.reloadMoney();
    }

    private void bindTabLine() {
        if(!ObjectUtils.isNull(callback)) {
            PaletteLineTab lineTab = callback.getLineTab();
            if(!ObjectUtils.isNull(lineTab)) {
                lineTab.setViewPager(viewPager);
            }
        }
    }

    private void setupViewPager() {
        pagerAdapter = new PalettePagerAdapter(getChildFragmentManager(), this);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position is mapped straight to the PalettePage with that ordinal.
                selectedPage = PaletteInfo.PalettePage.values()[position];
            }
        });
        // Keeps up to two pages on each side of the current one alive, so none of the three filled
        // in updatePalettes is destroyed by swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
    }

    private void showPanel() {
        // A transition already running makes this a no-op.
        if(stats == ViewStats.Stats.WORKING) {
            return;
        }

        stats = ViewStats.Stats.WORKING;

        // 애니메이션 공간 확보
        contentPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first layout pass so the slide starts only
                // once; the removal method was renamed at API 16, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if(!ObjectUtils.isNull(slideAnimator)) {
                    slideAnimator.removeAllListeners();
                    slideAnimator.removeAllUpdateListeners();
                    slideAnimator.cancel();
                }

                // 대기시킬 위치로 이동
                com.nineoldandroids.view.ViewHelper.setTranslationY(contentPanel, contentPanel.getHeight());
                // The panel is pushed down by its own height before it becomes visible, so it
                // starts fully below its slot and then animates up to translation 0.
                contentPanel.setVisibility(View.VISIBLE);

                slideAnimator = ObjectAnimator.ofFloat(contentPanel, "translationY", new float[]{0.0f});
                slideAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        // Only the show animation sets stats back to NONE, which is what lets a
                        // later hidePanel proceed.
                        stats = ViewStats.Stats.NONE;
                    }
                });
                slideAnimator.setDuration(200L).start();
            }
        });
    }

    private void hidePanel() {
        if(stats == ViewStats.Stats.WORKING) {
            return;
        }

        stats = ViewStats.Stats.WORKING;

        // showPage, the slide and onPanelHidden all run only when a callback is set.
        if(!ObjectUtils.isNull(callback)) {
            callback.showPage(this.selectedPage);

            if(!ObjectUtils.isNull(slideAnimator)) {
                slideAnimator.removeAllListeners();
                slideAnimator.removeAllUpdateListeners();
                slideAnimator.cancel();
            }

            // Slides the panel down by its own measured height; onPanelHidden runs when the slide
            // ends.
            slideAnimator = ObjectAnimator.ofFloat(contentPanel, "translationY", new float[]{contentPanel.getHeight()});
            slideAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    if(!ObjectUtils.isNull(callback)) {
                        callback.onPanelHidden();
                    }
                }
            });
            slideAnimator.setDuration(200L).start();
        }
    }

    public void selectPage(int position) {
        if(!ObjectUtils.isNull(viewPager)) {
            // position is a ViewPager index, that is, a PalettePage ordinal.
            viewPager.setCurrentItem(position);
        }
    }

    public Rect getPageRect(PaletteInfo.PalettePage palettePage, int position) {
        // Delegates to the adapter, which needs the ViewPager to reach the page for palettePage.
        return pagerAdapter.getPageRect(viewPager, palettePage, position);
    }

    private void showShopDialog(MoneyInfo.MoneyType type) {
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        // No dialog is opened without a current activity or while it is finishing.
        if(ObjectUtils.isNull(activity) || activity.isFinishing()) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        // The tag lookup keeps a second shop dialog from opening while one is already attached
        // under shop_dialog.
        if(!ObjectUtils.isNull(fm) && ObjectUtils.isNull(fm.findFragmentByTag("shop_dialog"))) {
            ShopDialog shopDialog = ShopDialog.newInstance(type);
            // Palettes are refreshed in onResult whatever isSuccess is, and again in onComplete,
            // so a flow that reports both refreshes twice.
            shopDialog.requestItems(new ShopDialog.OnShopListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    // 색상 팔레트들을 새로고침함
                    if(!ObjectUtils.isNull(callback)) {
                        callback.refreshPalettes();
                    }
                }

                @Override
                public void onComplete() {
                    // 색상 팔레트들을 새로고침함
                    if(!ObjectUtils.isNull(callback)) {
                        callback.refreshPalettes();
                    }
                }
            });
            shopDialog.show(fm, "shop_dialog");
        }
    }

    /**
     * Implemented by the host; it receives page-tagged use and purchase requests and panel events,
     * and supplies the tab line bound to the pager.
     */
    public interface PalettesPagerCallback {
        Palette findSelectedPalette2(WorkColor selectedWork);
        void showPage(PaletteInfo.PalettePage page);
        void usePalette2(PaletteInfo.PalettePage page, Palette palette, WorkColor selectedWork);
        void purchasePalette2(PaletteInfo.PalettePage page, Palette palette, WorkColor selectedWork);
        void refreshPalettes();
        void onPanelHidden();
        PaletteLineTab getLineTab();
    }
}
