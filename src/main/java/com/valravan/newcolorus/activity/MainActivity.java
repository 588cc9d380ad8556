/*
 * MainActivity hosts the main screen: a fragment panel filled by MainFragmentManager page
 * requests, a top navigation bar, a bottom tab bar and a slide-out drawer. initActivity
 * dereferences fragmentManager and the views, so setupContent and setupData must already have
 * assigned them. It registers a receiver, wires the bar listeners and opens the Library page. It
 * then plays either the tutorial intro or the startup dialog chain, and the tutorial's closing
 * message also leads into that chain. Each dialog's dismiss listener starts the next one: news,
 * attendance, quest, contest vote, then the banner. changePage routes every page switch through
 * applyPageLayout, which sets the drawer lock, bar colour, title, selected tab and panel margins
 * before the fragment is shown.
 */
package com.valravan.newcolorus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.inapp.InAppBilling;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.common.widget.gradient.GradientView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.JoinInfo;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.MoneyProduct;
import com.valravan.newcolorus.dto.News;
import com.valravan.newcolorus.dto.RankingRise;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.ScrollInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.BackgroundMusicManager;
import com.valravan.newcolorus.manager.MainFragmentManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.sdk.BannerUiFlag;
import com.valravan.newcolorus.util.PopupScheduler;
import com.valravan.newcolorus.util.avocado.AvocadoUtil;
import com.valravan.newcolorus.util.photoview.HackyDrawerLayout;
import com.valravan.newcolorus.widget.attendance.AttendanceDialog;
import com.valravan.newcolorus.widget.contest.ContestVoteDialog;
import com.valravan.newcolorus.widget.NewsDialog;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.quest.QuestPage;
import com.valravan.newcolorus.widget.main.MainBottomTabView;
import com.valravan.newcolorus.widget.main.MainNaviView;
import com.valravan.newcolorus.widget.main.MainTabView;
import com.valravan.newcolorus.widget.slide.SlideContentView;
import com.valravan.newcolorus.widget.tutorial.TutorialChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends MoveTrackingActivity {
    /**
     * True when the activity is rebuilt from saved state. setupContent then skips all intent
     * extras, so the tutorial and attendance flags stay false and the notice and vote lists stay
     * null. As a result the news and vote dialogs are skipped on restore.
     */
    private boolean isRestored;

    // Content view
    private FrameLayout contentPanel;
    /**
     * Shown only during the tutorial intro, where it slides up off screen; it is set to GONE when
     * that animation ends.
     */
    private GradientView bgGradient;
    /**
     * Its lock mode is changed in applyPageLayout, showTutorialIntro and showTutorialEndMessage,
     * so the drawer can only be swiped open on pages and phases that leave it unlocked.
     */
    private HackyDrawerLayout drawerLayout;
    private MainNaviView naviView;
    private MainBottomTabView bottomTabView;
    private SlideContentView slideContentView;

    /**
     * Created in setupContent. Callbacks that can run at other times check it for null, and
     * without it back handling falls through to the default behaviour.
     */
    private MainFragmentManager fragmentManager;

    // Data
    private boolean isTutorialProgress;
    /**
     * Read from the launch intent. It gates both the attendance dialog and the quest dialog in the
     * startup chain.
     */
    private boolean isAttendance;
    /**
     * Unread notices followed by unread events, merged in setupContent. An empty or null list
     * makes the chain skip the news dialog.
     */
    private ArrayList<News> noticeList;
    private ArrayList<RankingRise> rankChangeList;

    /**
     * The contest vote dialog is shown only when this holds at least four entries.
     */
    private ArrayList<JoinInfo> voteList;

    /**
     * Parallel to tutorialMessageIds: index 0 is used for the reward chat and index 1 for the
     * closing chat.
     */
    private final int[] tutorialIconIds = { R.drawable.tutorial_chat_hue_character_icon_03, R.drawable.tutorial_chat_hue_character_icon_03 };
    private final int[] tutorialMessageIds = { R.string.tutorial_message_20, R.string.tutorial_message_21 };

    // Tutorial view
    private View tutorialTouchBlocker;
    /**
     * Created in showTutorialIntro and removed and nulled in showTutorialEndMessage, together with
     * tutorialTouchBlocker.
     */
    private TutorialChat tutorialChat;

    // Broadcast
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Dispatches on the action string. The cases must match the actions added in
        // registerBroadcastReceiver, because any other action falls through the switch with no
        // effect. A null intent is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ObjectUtils.isNull(intent)) {
                return;
            }

            String action = intent.getAction();

            switch (action) {
                case "BROADCAST_NOTI":
                    MainFragmentManager.MainPage currentPage = getCurrentPage();
                    slideContentView.updateActions();
                    // The "new" icon is visible only while one of the five tab pages is current,
                    // the same rule applyPageLayout uses when a page changes.
                    naviView.setNewIconVisible(!ObjectUtils.isNull(currentPage) && (currentPage == MainFragmentManager.MainPage.LIBRARY || currentPage == MainFragmentManager.MainPage.MY_WORK ||
                        currentPage == MainFragmentManager.MainPage.GALLERY || currentPage == MainFragmentManager.MainPage.CONTEST || currentPage == MainFragmentManager.MainPage.SHOP));
                    break;
                case "BROADCAST_TODAY_CANVAS":
                    slideContentView.updateTodayView();
                    break;
                case "BROADCAST_LIKE":
                    // A missing file_seq extra yields -1, and the updates below run only when
                    // ObjectUtils.isNoneId accepts seq. The drawer feed and the current page both
                    // get the new like count and state.
                    int seq = intent.getIntExtra("file_seq", -1);
                    int count = intent.getIntExtra("like_cnt", 0);
                    boolean isLiked = intent.getBooleanExtra("is_like", false);

                    if (!(ObjectUtils.isNoneId(seq))) {
                        slideContentView.updateFeeds(seq, count, isLiked);

                        if (!ObjectUtils.isNull(fragmentManager)) {
                            fragmentManager.updatePageState(MainActivity.this, seq, count, isLiked);
                        }
                    }
                    break;
                case "BROADCAST_QUEST":
                    if (!(ObjectUtils.isNull(fragmentManager))) {
                        fragmentManager.selectTab(MainActivity.this, 2);
                    }
                    break;

                case "BROADCAST_UPDATE_PROFILE": // 프로필 업데이트
                    refreshSlideProfile();

                    if (!(ObjectUtils.isNull(fragmentManager))) {
                        fragmentManager.selectTab(MainActivity.this, 3);
                    }
                    break;
                case "BROADCAST_CHANGE_PRIVATE_PROFILE": // 프로필 업데이트
                    if (!(ObjectUtils.isNull(fragmentManager))) {
                        fragmentManager.selectTab(MainActivity.this, 4);
                    }
                    break;
                case "BROADCAST_UPDATE_WORK":
                    // A new or updated work is appended to the drawer feed and handed to the
                    // current page; a missing extra does nothing.
                    UserRank work = intent.getParcelableExtra("work");
                    if (!ObjectUtils.isNull(work)) {
                        slideContentView.addFeed(work);

                        if (!ObjectUtils.isNull(fragmentManager)) {
                            fragmentManager.setPageInfo(MainActivity.this, work);
                        }
                    }
                    break;
            }
        }
    };

    //region Common
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already correct whenever setupContent reads
        // it.
        isRestored = (savedInstanceState != null);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initActivity();
    }

    @Override
    public void initActivity() {
        super.initActivity();

        AppPreferences.setLogout(true);

        registerBroadcastReceiver();
        setupNaviListener();
        setupTabListener();

        // The Library page is opened first on every init, with the money navi and full-screen
        // layout, which shows the bottom tab bar.
        MainFragmentManager.PageRequest pageRequest = fragmentManager.navigateTo(MainFragmentManager.MainPage.LIBRARY).setMoneyNavi().setFullScreen();
        changePage(pageRequest);

        // In the tutorial branch contentPanel becomes visible inside showTutorialIntro's delayed
        // runnable, and showStartupDialogs is reached from showTutorialEndMessage instead of here.
        if (isTutorialProgress) {
            showTutorialIntro();
        } else {
            contentPanel.setVisibility(View.VISIBLE);
            showStartupDialogs();
        }
    }

    @Override
    public void setupContent() {
        super.setupContent();
        // A fresh manager is created each time setupContent runs, including after a restore.
        fragmentManager = new MainFragmentManager();

        // Launch extras are only read on a fresh start; see isRestored.
        if (!isRestored) {
            isTutorialProgress = getIntent().getBooleanExtra("is_tutorial_progress", false);
            isAttendance = getIntent().getBooleanExtra("is_attendance", false);

            ArrayList<News> oNoticeList = getIntent().getParcelableArrayListExtra("notice_list");
            ArrayList<News> oEventList = getIntent().getParcelableArrayListExtra("event_list");

            // Only unread items are kept, notices first. For example, three notices with one read
            // plus two unread events give a list of four: two notices, then two events.
            noticeList = new ArrayList<>();
            if (!ObjectUtils.isNull(oNoticeList)) {
                for (News oNews : oNoticeList) {
                    if (!oNews.isRead()) {
                        noticeList.add(oNews);
                    }
                }
            }
            if (!ObjectUtils.isNull(oEventList)) {
                for (News oNews : oEventList) {
                    if (!oNews.isRead()) {
                        noticeList.add(oNews);
                    }
                }
            }

            rankChangeList = getIntent().getParcelableArrayListExtra("rank_change_info");
            voteList = getIntent().getParcelableArrayListExtra("vote_list");
        }
    }

    @Override
    public void setupData() {
        super.setupData();

        contentPanel = (FrameLayout)findViewById(R.id.main_framelayout_content_panel);

        bgGradient = (GradientView)findViewById(R.id.main_gradientview_bg);
        drawerLayout = (HackyDrawerLayout)findViewById(R.id.main_hackydrawerlayout);
        naviView = (MainNaviView)findViewById(R.id.main_mainnaviview);
        bottomTabView = (MainBottomTabView)findViewById(R.id.main_mainbottomtab);
        slideContentView = (SlideContentView)findViewById(R.id.main_slidecontentview);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        ScreenScaler.getInstance().setViewSizeScaledHeight(naviView, -1, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(slideContentView, 600, -1);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        // The drawer content is reloaded each time the drawer finishes opening, not while it is
        // sliding.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View v, float p) {

            }

            @Override
            public void onDrawerOpened(View v) {
                refreshSlideContent();
            }

            @Override
            public void onDrawerClosed(View v) {

            }

            @Override
            public void onDrawerStateChanged(int state) {

            }
        });
    }

    @Override
    public void releaseMemory() {
        super.releaseMemory();

        try {
            // unregisterReceiver throws if the receiver is not registered, so the catch lets
            // releaseMemory run even if registration never happened or already was undone.
            unregisterReceiver(broadcastReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press handling, in order: close an open drawer first; otherwise act by the current
        // page.
        MainFragmentManager.MainPage currentPage = getCurrentPage();

        if (isDrawerOpen()) {
            setDrawerOpen(false);
        } else {
            if (!ObjectUtils.isNull(currentPage)) {
                if (!ObjectUtils.isNull(fragmentManager)) {
                    switch (currentPage) {
                        case LIBRARY:
                            // Back on Library asks to exit, back on the other four tab pages
                            // returns to Library, and on any other page pauseCurrentPage handles
                            // it.
                            showExitDialog();
                            break;
                        case MY_WORK:
                        case CONTEST:
                        case GALLERY:
                        case SHOP:
                            MainFragmentManager.PageRequest pageRequest = fragmentManager.navigateTo(MainFragmentManager.MainPage.LIBRARY).setMoneyNavi().setFullScreen();
                            changePage(pageRequest);
                            break;
                        default:
                            fragmentManager.pauseCurrentPage(MainActivity.this);
                            break;
                    }
                } else {
                    // Without a manager or a current page, the default back behaviour runs.
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The popup scheduler's timer runs only while the activity is in the foreground; onPause
        // and onDestroy both pause it.
        PopupScheduler.getInstance().resumeTimer();

        if (!ObjectUtils.isNull(slideContentView)) {
            // Null check because onResume can run before setupData assigns the view.
            slideContentView.updateTodayView();
        }
    }

    @Override
    protected void onPause() {
        PopupScheduler.getInstance().pauseTimer();
        super.onPause();
    }

    @Override
    public void finish() {
        if (!ObjectUtils.isNull(fragmentManager)) {
            // The current fragment is removed and background music stopped on every finish path,
            // including the exit dialog.
            fragmentManager.removeCurrentFragment(MainActivity.this);
        }
        BackgroundMusicManager.getInstance().stopPlayback();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        PopupScheduler.getInstance().pauseTimer();
        super.onDestroy();
    }
    //endregion Common

    //region Getter/Setter
    public MainFragmentManager getMainFragmentManager() {
        return this.fragmentManager;
    }

    /**
     * Returns null until setupContent has created the manager.
     */
    private MainFragmentManager.MainPage getCurrentPage() {
        if (ObjectUtils.isNull(fragmentManager)) {
            return null;
        }

        return fragmentManager.getCurrentPage();
    }
    //endregion Getter/Setter

    //region Design
    private void registerBroadcastReceiver() {
        // Every action added here needs a matching case in broadcastReceiver.onReceive to have any
        // effect.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_NOTI");
        filter.addAction("BROADCAST_TODAY_CANVAS");
        filter.addAction("BROADCAST_LIKE");
        filter.addAction("BROADCAST_QUEST");
        filter.addAction("BROADCAST_UPDATE_PROFILE");
        filter.addAction("BROADCAST_CHANGE_PRIVATE_PROFILE");
        filter.addAction("BROADCAST_UPDATE_WORK");
        registerReceiver(broadcastReceiver, filter);
    }

    private void setupNaviListener() {
        naviView.setOnMainNaviListener(new MainNaviView.OnMainNaviListener() {
            @Override
            public void onLeftClicked(MainNaviView.MainNaviType mainNaviType, MainNaviView.MainNaviLeftType mainNaviLeftType) {
                switch (mainNaviLeftType) {
                    case SLIDE:
                        setDrawerOpen(true);
                        break;
                    default:
                        break;
                }

                if (!ObjectUtils.isNull(fragmentManager)) {
                    fragmentManager.resumeCurrentPage(MainActivity.this);
                }
            }

            @Override
            public void onRightClicked(MainNaviView.MainNaviType mainNaviType, MainNaviView.MainNaviRightType mainNaviRightType) {
                if (!ObjectUtils.isNull(fragmentManager)) {
                    fragmentManager.destroyCurrentPage(MainActivity.this);
                }
            }

            @Override
            public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {
                if (!ObjectUtils.isNull(fragmentManager)) {
                    fragmentManager.updateMoney(MainActivity.this, moneyType);
                }
            }
        });

        // Money values are loaded once the listener is in place.
        naviView.reloadMoney();
    }

    private void setupTabListener() {
        // Without a manager no tab listener is set, so bottom tab taps do nothing.
        if (ObjectUtils.isNull(fragmentManager)) {
            return;
        }

        bottomTabView.setOnMainBottomTabListener(new MainBottomTabView.OnMainBottomTabListener() {
            @Override
            public void onPageSelected(MainFragmentManager.MainPage page) {
                // Each tab builds its own request. My Work and Gallery set a title, with Gallery
                // adding the filter navi; the other three use the money navi; all five are full
                // screen.
                switch (page) {
                    case LIBRARY:
                        MainFragmentManager.PageRequest libraryRequest = fragmentManager.navigateTo(MainFragmentManager.MainPage.LIBRARY).setMoneyNavi().setFullScreen();
                        changePage(libraryRequest);
                        break;
                    case MY_WORK:
                        MainFragmentManager.PageRequest myRequest = fragmentManager.navigateTo(MainFragmentManager.MainPage.MY_WORK).setTitle(getString(R.string.main_tab_my_work)).setFullScreen();
                        changePage(myRequest);
                        break;
                    case CONTEST:
                        MainFragmentManager.PageRequest contestRequest = fragmentManager.navigateTo(MainFragmentManager.MainPage.CONTEST).setMoneyNavi().setFullScreen();
                        changePage(contestRequest);
                        break;
                    case GALLERY:
                        MainFragmentManager.PageRequest galleryRequest = fragmentManager.navigateTo(MainFragmentManager.MainPage.GALLERY).setTitle(getString(R.string.main_tab_gallery)).setFilterNavi().setFullScreen();
                        changePage(galleryRequest);
                        break;
                    case SHOP:
                        MainFragmentManager.PageRequest shopRequest = fragmentManager.navigateTo(MainFragmentManager.MainPage.SHOP).setMoneyNavi().setFullScreen();
                        changePage(shopRequest);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showStartupDialogs() {
        // Entry point of the startup dialog chain; each step continues from its dialog's dismiss
        // listener or skips ahead when it has nothing to show.
        showNewsDialog();
    }

    public void changePage(MainFragmentManager.PageRequest pageRequest) {
        // Each time Library is entered, notification sequence data is fetched and gifts are
        // requested.
        if (pageRequest.page == MainFragmentManager.MainPage.LIBRARY) {
            NotiInfo.fetchSeq();
            AvocadoUtil.requestGifts();
        }

        // Arriving at Gallery straight from RESULT or MENTAL_ANALYTICS, once the user's stage is
        // reached, prompts for a review. showReviewDialog advances the stage before asking.
        if (pageRequest.page == MainFragmentManager.MainPage.GALLERY
                && (pageRequest.previousPage == MainFragmentManager.MainPage.RESULT || pageRequest.previousPage == MainFragmentManager.MainPage.MENTAL_ANALYTICS)
                && MyUser.getInstance().isStageReached()
                ) {
            showReviewDialog();
        }

        // Layout is applied before the fragment is shown, so the bars and margins already match
        // the new page.
        applyPageLayout(pageRequest);

        pageRequest.show(this, R.id.main_framelayout_fragment_panel);
    }

    private void applyPageLayout(MainFragmentManager.PageRequest pageRequest) {
        // Drawer
        switch (pageRequest.page) {
            // Pages outside the tab set lock the drawer closed. An open drawer is closed without
            // animation first.
            case WALLPAPER:
            case RESULT:
            case MENTAL_ANALYTICS:
            case PAINT:
            case PUBLISH:
            case PUBLISH_TO_PAINT:
            case GALLERY_CATEGORY:
                if (isDrawerOpen()) {
                    setDrawerOpenAnimated(false, false);
                }
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;
            case LIBRARY:
            case MY_WORK:
            case CONTEST:
            case GALLERY:
            case SHOP:
            default:
                // Tab pages and any page not listed above let the drawer be swiped again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                break;
        }

        // Nav
        switch (pageRequest.page) {
            case CANVAS:
                // requestCode doubles as the navi background colour.
                int bgColor = pageRequest.requestCode;

                Object arg = pageRequest.args;
                // If any element of args is a Library, the library type read from args[0] decides:
                // a null or non-DEFAULT type makes the bar transparent, while DEFAULT keeps the
                // requestCode colour.
                if (!ObjectUtils.isNull(arg)) {
                    for (Object o : pageRequest.args) {
                        if (o instanceof Library) {
                            Library.LibraryType currentType = ((Library)pageRequest.args[0]).getLibraryType();
                            if (ObjectUtils.isNull(currentType) || currentType != Library.LibraryType.DEFAULT) {
                                bgColor = AndroidUtils.getColor(R.color.transparent);
                            }
                        }
                    }
                }

                naviView.setBackgroundColor(bgColor);
                break;

            default:
                naviView.setBackgroundColor(pageRequest.requestCode);
                break;
        }
        // A NONE navi type hides the bar entirely rather than leaving an empty bar.
        naviView.setVisibility(pageRequest.naviType == MainNaviView.MainNaviType.NONE ? View.GONE : View.VISIBLE);
        if (pageRequest.page == MainFragmentManager.MainPage.GALLERY) {
            // Category 0 uses the request's title. Any other category looks up its library title
            // in the database, falling back to the request title if the lookup throws or returns
            // null. For example, category 5 with a stored title shows that title.
            int category = AppPreferences.getGalleryCategory();
            if (category == 0) {
                naviView.setTitle(pageRequest.title);
            } else {
                String title = null;
                try {
                    title = GameDatabase.getInstance().getLibraryTitle(category);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (!ObjectUtils.isNull(title)) {
                    naviView.setTitle(title);
                } else {
                    naviView.setTitle(pageRequest.title);
                }
            }
        } else {
            naviView.setTitle(pageRequest.title);
        }
        naviView.setState(pageRequest.naviType, pageRequest.leftNaviType, pageRequest.rightNaviType);
        // Same visibility rule for the "new" icon as in the BROADCAST_NOTI handler: only the five
        // tab pages show it.
        naviView.setNewIconVisible(!ObjectUtils.isNull(pageRequest.page) && (pageRequest.page == MainFragmentManager.MainPage.LIBRARY || pageRequest.page == MainFragmentManager.MainPage.MY_WORK ||
                pageRequest.page == MainFragmentManager.MainPage.CONTEST || pageRequest.page == MainFragmentManager.MainPage.GALLERY || pageRequest.page == MainFragmentManager.MainPage.SHOP));

        // Bottom
        switch (pageRequest.page) {
            // The bottom tab mirrors the page. Other pages leave the previous tab selection as it
            // was.
            case GALLERY:
                bottomTabView.selectTab(MainTabView.MainTabType.GALLERY);
                break;
            case LIBRARY:
                bottomTabView.selectTab(MainTabView.MainTabType.LIBRARY);
                break;
            case MY_WORK:
                bottomTabView.selectTab(MainTabView.MainTabType.MY_WORK);
                break;
            case CONTEST:
                bottomTabView.selectTab(MainTabView.MainTabType.CONTEST);
                break;
            case SHOP:
                bottomTabView.selectTab(MainTabView.MainTabType.SHOP);
                break;
            default:
                break;
        }

        // fullScreen here means the bottom tab bar is shown. The fragment panel then gets a scaled
        // bottom margin of 112 to sit above it; otherwise the margin is zero and the bar is
        // hidden.
        if (pageRequest.fullScreen) {
            ScreenScaler.getInstance().setViewMarginScaledWidth(findViewById(R.id.main_framelayout_fragment_panel), 0, 0, 0, 112);
            bottomTabView.setVisibility(View.VISIBLE);
        } else {
            ScreenScaler.getInstance().setViewMarginDp(findViewById(R.id.main_framelayout_fragment_panel), 0);
            bottomTabView.setVisibility(View.GONE);
        }

        // 현재 뷰로 Scroll이 발생한 이후 다른 곳으로 갔다가 왔을 경우 Scroll을 초기화 시킨다.
        if ((pageRequest.page == MainFragmentManager.MainPage.LIBRARY) && (pageRequest.previousPage == MainFragmentManager.MainPage.MY_WORK ||
                pageRequest.previousPage == MainFragmentManager.MainPage.CONTEST || pageRequest.previousPage == MainFragmentManager.MainPage.GALLERY ||
                pageRequest.previousPage == MainFragmentManager.MainPage.SHOP)) {
            // Only a return from one of the other four tab pages clears it; coming back from a
            // page such as PAINT keeps the saved Library scroll.
            ScrollInfo.clearScroll(ScrollInfo.ScrollType.LIBRARY);
        }
    }
    //endregion Design

    //region Tutorial
    private void showTutorialIntro() {
        try {
            // The drawer stays locked for the whole tutorial and is unlocked again in
            // showTutorialEndMessage.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            bgGradient.setVisibility(View.VISIBLE);

            bgGradient.setColors(ContextCompat.getColor(this, R.color.tutorial_end_bg), GameDatabase.getInstance().getFirstGradationColor());

            // Touch block
            tutorialTouchBlocker = new View(this);
            // A clickable empty view over the content swallows touches during the tutorial. The
            // chat is added after it, so in the FrameLayout the chat sits on top and still
            // receives touches.
            tutorialTouchBlocker.setClickable(true);
            contentPanel.addView(tutorialTouchBlocker);

            // Hue chat
            tutorialChat = new TutorialChat(this);
            // Kept invisible until showWithHueName displays a message.
            tutorialChat.setVisibility(View.INVISIBLE);
            contentPanel.addView(tutorialChat);

            // The animation starts 100 ms later, posted on contentPanel.
            contentPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int height = ScreenScaler.getInstance().getScreenHeight();
                    // The content starts one full screen height below its resting place.
                    com.nineoldandroids.view.ViewHelper.setTranslationY(contentPanel, height);

                    contentPanel.setVisibility(View.VISIBLE);

                    // A linear 500 ms animation runs the offset from 0 to the screen height. The
                    // gradient moves up by the offset while the content rises from height to 0.
                    // For a 1920 px screen at the halfway point, the offset is 960: the gradient
                    // is at -960 and the content at 960.
                    ValueAnimator animator = ValueAnimator.ofInt(new int[] { 0, height });
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int offset = (Integer) animation.getAnimatedValue();

                            com.nineoldandroids.view.ViewHelper.setTranslationY(bgGradient, -offset);
                            com.nineoldandroids.view.ViewHelper.setTranslationY(contentPanel, height - offset);
                        }
                    });
                    animator.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            // Once the content is in place the gradient is removed and the reward
                            // request starts the rest of the tutorial.
                            bgGradient.setVisibility(View.GONE);
                            requestTutorialReward();
                        }
                    });
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(500L).start();
                }
            }, 100L);
        } catch (Throwable e) {
            // Any exception is only printed, so the tutorial views may be left half set up and the
            // later steps never run.
            e.printStackTrace();
        }
    }

    private void requestTutorialReward() {
        // Every response path below hides the loading dialog and ends in either showTutorialReward
        // or showTutorialEndMessage, so the tutorial is closed out even after an error.
        LoadingDialog.showLoading();
        new Server()
                .post(NetInfo.RequestAPI.USER_GET_TUTORIAL_REWARD)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response response) {
                        GA.trackEvent(GA.GACategory.TUTORIAL, GA.GAAction.END);
                        GA.trackEventArgs(GA.GACategory.TUTORIAL, GA.GAAction.FIX_QUEST, "start", Integer.valueOf(1));

                        ServerResponses.handleReward(response, new ServerResponses.ResponseListener() {
                            @Override
                            public void onSuccess(NetInfo.RequestAPI requestAPI, HashMap<String, Object> hashMap) {
                                LoadingDialog.hideLoading();

                                // A missing reward skips the reward chat and goes straight to the
                                // closing message.
                                Reward reward = !ObjectUtils.isNull(hashMap.get("reward")) ? (Reward) hashMap.get("reward") : null;
                                if (ObjectUtils.isNull(reward)) {
                                    showTutorialEndMessage();
                                } else {
                                    showTutorialReward(reward);
                                }
                            }

                            @Override
                            public void onError(NetInfo.RequestAPI requestAPI, ServerError serverError) {
                                LoadingDialog.hideLoading();

                                // A parse or server error shows its message, then still plays the
                                // closing chat so the startup dialogs follow.
                                Toaster.showToast(serverError.getErrorMessage());
                                showTutorialEndMessage();
                            }
                        });
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response response, ServerError serverError) {
                        LoadingDialog.hideLoading();

                        Toaster.showToast(serverError.getErrorMessage());
                        showTutorialEndMessage();
                    }
                })
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .send();
    }

    private void showTutorialReward(final Reward reward) {
        // Builds one "name price" fragment per reward item, joined with ", ". For example, two
        // items give "name1 price1, name2 price2", each price formatted with price_format.
        StringBuilder rewardText = new StringBuilder();
        ArrayList<MoneyProduct> oRewards = reward.getRewardItems();
        for (int i = 0; i < oRewards.size(); i++) {
            if (i > 0) {
                rewardText.append(", ");
            }

            MoneyProduct item = oRewards.get(i);
            rewardText.append(MoneyInfo.getMultipleName(item.getMoneyType()));
            rewardText.append(" ");
            rewardText.append(String.format(Locale.KOREA, getString(R.string.price_format), Integer.valueOf(item.getBasePrice())));
        }

        // The joined reward text fills the placeholder of the first tutorial message.
        String message = String.format(Locale.KOREA, getString(tutorialMessageIds[0]), rewardText.toString());
        tutorialChat.showWithHueName(tutorialIconIds[0], message, new TutorialChat.OnFinishListener() {
            @Override
            public void onFinish() {
                // After the reward chat, the reward dialog is added and the closing chat starts
                // right away, without waiting for the dialog.
                showRewardDialog(reward);
                showTutorialEndMessage();
            }
        });
    }

    private void showTutorialEndMessage() {
        tutorialChat.showWithHueName(tutorialIconIds[1], getString(tutorialMessageIds[1]), new TutorialChat.OnFinishListener() {
            @Override
            public void onFinish() {
                // Tutorial cleanup: both overlay views are removed and released and the drawer is
                // unlocked. The startup dialog chain then begins.
                contentPanel.removeView(tutorialChat);
                contentPanel.removeView(tutorialTouchBlocker);

                tutorialChat = null;
                tutorialTouchBlocker = null;

                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);

                showStartupDialogs();
            }
        });
    }

    private void showRewardDialog(Reward reward) {
        ProductGetDialog dialog = ProductGetDialog.newInstance(reward);
        // Nothing is added once the fragment manager is destroyed. commitAllowingStateLoss lets
        // the commit go through after state has been saved instead of throwing.
        if (!getSupportFragmentManager().isDestroyed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "get");
            transaction.commitAllowingStateLoss();
        }
    }
    //endregion Tutorial

    //region Slide
    private void refreshSlideContent() {
        slideContentView.reloadSlideInfo();
    }

    private boolean isDrawerOpen() {
        // False whenever either view is still null.
        return !(ObjectUtils.isNull(drawerLayout) || ObjectUtils.isNull(slideContentView)) && drawerLayout.isDrawerOpen(slideContentView);
    }

    private void setDrawerOpen(boolean isOpen) {
        setDrawerOpenAnimated(isOpen, true);
    }

    private void setDrawerOpenAnimated(boolean isOpen, boolean isAnimated) {
        // A no-op until setupData has assigned both views.
        if (ObjectUtils.isNull(drawerLayout) || ObjectUtils.isNull(slideContentView)) {
            return;
        }

        if (isOpen) {
            drawerLayout.openDrawer(slideContentView, isAnimated);
        } else {
            drawerLayout.closeDrawer(slideContentView, isAnimated);
        }
    }

    public void refreshSlideProfile() {
        slideContentView.updateProfile();
    }
    //endregion Slide

    //region Dialog
    private void showNewsDialog() {
        // With no unread news the chain moves straight on to the attendance step.
        if (ObjectUtils.isNull(noticeList) || noticeList.size() <= 0) {
            showAttendanceDialog();
            return;
        }

        NewsDialog popup = new NewsDialog();
        popup.setNewsList(noticeList);
        // The charge callback switches the manager to tab index 1. The dismiss listener continues
        // the chain. If the dialog is never added, the chain stops here.
        popup.requestItems(new NewsDialog.ChargeCallback() {
            @Override
            public void onCharge() {
                if (!ObjectUtils.isNull(fragmentManager)) {
                    fragmentManager.selectTab(MainActivity.this, 1);
                }
            }
        });
        popup.requestItems(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed() {
                showAttendanceDialog();
            }
        });
        if (!getSupportFragmentManager().isDestroyed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(popup, "news");
            transaction.commitAllowingStateLoss();
        }
    }

    private void showAttendanceDialog() {
        // Without the attendance flag this step is skipped and the chain moves on.
        if (!isAttendance) {
            proceedToNextDialog();
            return;
        }

        AttendanceDialog dialog = new AttendanceDialog();
        dialog.requestItems(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed() {
                proceedToNextDialog();
            }
        });
        if (!getSupportFragmentManager().isDestroyed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(dialog, "attendance");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Pure pass-through to proceedToQuest, which in turn only calls showQuestDialog.
     */
    private void proceedToNextDialog() {
        proceedToQuest();
    }

    private void proceedToQuest() {
        showQuestDialog();
    }

    public void showQuestDialog() {
        // The quest dialog is gated by the same attendance flag as the attendance dialog, so both
        // show or both are skipped.
        if(!isAttendance) {
            showContestVoteDialog();
            return;
        }

        QuestPage popup = new QuestPage();
        popup.requestItems(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed() {
                showContestVoteDialog();
            }
        });
        if (!getSupportFragmentManager().isDestroyed()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(popup, "quest_dialog");
            transaction.commitAllowingStateLoss();
        }
    }

    public void showContestVoteDialog() {
        // A null list or fewer than four entries skips the vote dialog: the banner is shown and
        // billing setup starts immediately.
        if (ObjectUtils.isNull(voteList) || voteList.size() < 4) {
            performStartupWork();
            runInAppBilling();
            return;
        }

        ContestVoteDialog dialog = new ContestVoteDialog();
        dialog.setRewards(voteList);
        dialog.requestItems(new BaseDialogFragment.DismissListener() {
            @Override
            public void onDismissed() {
                // After the vote dialog is dismissed, only the banner step runs.
                performStartupWork();
            }
        });
        DialogHelper.showDialogSafely(getSupportFragmentManager(), dialog, "contest_vote_dialog");
    }

    private void runInAppBilling() {
        // Billing setup and query are started for their own effects; none of the callbacks here
        // acts on the result.
        InAppBilling.setupAndQuery(new InAppBilling.InAppCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onDone() {

            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void showReviewDialog() {
        // The stage advances as soon as the prompt is shown, whichever answer is given.
        MyUser.getInstance().advanceStage();

        String message = getString(R.string.review_title) + "\n" + getString(R.string.review_message);
        ChoiceDialog.showDialog(message, getString(R.string.later), getString(R.string.review_rate), new BoolCallback() {
            @Override
            public void onChanged(boolean result) {
                // Choosing to rate marks the tutorial done and opens the app's store page with an
                // ACTION_VIEW intent.
                if (result) {
                    MyUser.getInstance().markTutorialDone();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.valravan.newcolorus"));
                    startActivity(intent);
                }
            }
        });
    }

    private void showExitDialog() {
        // Confirming goes through finish, which also removes the current fragment and stops the
        // music.
        ChoiceDialog.showConfirm(getString(R.string.exit_message), new BoolCallback() {
            @Override
            public void onChanged(boolean result) {
                if (result) {
                    finish();
                }
            }
        });
    }
    //endregion Dialog

    private void performStartupWork() {
        // Last step of the startup chain, reached from the contest vote step whether or not its
        // dialog was shown.
        BannerUiFlag.showBanner(this);
    }
}
