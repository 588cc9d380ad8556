/*
 * Shows the library list of DEFAULT-type libraries under three action buttons: a limited-time
 * event item, quests and notices. Tapping a library opens the CANVAS page, and tapping money opens
 * the SHOP page, both through openPage from MainPageFragment. setupViews fills the button states
 * and the list. releaseCache saves the list's scroll position and drops the adapter, so the next
 * setupLibraryList builds a new adapter and restores that position. Button taps play a sound, run
 * a press animation through the shared ScaleTouchListener, and act only when the animation ends.
 */
package com.valravan.newcolorus.fragment;

import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.LibraryAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.GA.GAAction;
import com.valravan.newcolorus.common.util.GA.GACategory;
import com.valravan.newcolorus.common.util.GA.GAScreen;
import com.valravan.newcolorus.common.util.animation.ScaleTouchListener;
import com.valravan.newcolorus.common.widget.ScrollTrackingListView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.Library.LibraryType;
import com.valravan.newcolorus.dto.News;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.info.EventInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;
import com.valravan.newcolorus.info.ScrollInfo;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.manager.QuestManager;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.NewsDialog;
import com.valravan.newcolorus.widget.main.LibraryScrollBar;
import com.valravan.newcolorus.widget.main.LimitItemMainActionView;
import com.valravan.newcolorus.widget.main.MainActionView;
import com.valravan.notice.NoticeLauncher;
import com.valravan.sdk.SessionState;

import java.util.ArrayList;

public class LibraryFragment extends MainPageFragment implements OnClickListener {
    // 뷰
    private ScrollTrackingListView listView;
    /**
     * Follows the list's first visible row through the scroll listener set in initExtras.
     */
    private LibraryScrollBar scrollBar;
    private LimitItemMainActionView limitItemView;
    private MainActionView questView;
    private MainActionView noticesView;

    // 어댑터
    private LibraryAdapter libraryAdapter;

    // 기타
    private Library library;
    /**
     * Created in initData; while it is null the action buttons only play the tap sound.
     */
    private ScaleTouchListener popup;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_library;
    }

    @Override
    public void initData() {
        super.initData();

        this.popup = new ScaleTouchListener.Builder().build();
    }

    @Override
    public void setupViews(View view) {
        // Each step below dereferences views assigned in bindViews, so they must already be bound;
        // releaseLibrary runs last and clears any library passed in through setLibrary.
        super.setupViews(view);

        this.updateLimitItemVisibility();
        this.updateQuestView();
        this.updateNoticesVisibility();
        this.setupLibraryList();
        this.releaseLibrary();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        this.scrollBar = (LibraryScrollBar) view.findViewById(R.id.library_libraryscrollbar);
        this.limitItemView = (LimitItemMainActionView) view.findViewById(R.id.library_limititemmainactionview_limit_item);
        this.questView = (MainActionView) view.findViewById(R.id.library_mainactionview_quest);
        this.listView = (ScrollTrackingListView) view.findViewById(R.id.library_basiclistview);
        this.noticesView = (MainActionView) view.findViewById(R.id.library_mainactionview_avocado_notices);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);

        // ScreenScaler scales the 34 margin of the scroll bar and the 20/24 padding of the action
        // panel, so both keep their proportions on any screen size.
        ScreenScaler.getInstance().setViewMarginScaledWidth(this.scrollBar, 0, 0, 34, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(view.findViewById(R.id.library_linearlayout_main_action_panel), 20, 24, 20, 24);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);

        // onScrollChanged keeps the custom scroll bar on the first visible row, and onScroll lets
        // the adapter apply parallax to the visible rows; the adapter null check covers scroll
        // events after releaseCache has nulled it.
        this.listView.setOnSimpleListener(new ItemClickListener() {
            @Override
            public void onScrollChanged(int firstItem, int visibleItemCount) {
                if (!ObjectUtils.isNull(scrollBar)) {
                    scrollBar.setScrollPosition(firstItem, visibleItemCount);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!ObjectUtils.isNull(libraryAdapter)) {
                    libraryAdapter.applyParallax(view, visibleItemCount);
                }
            }
        });

        this.limitItemView.setOnClickListener(this);
        this.questView.setOnClickListener(this);
        this.noticesView.setOnClickListener(this);
    }

    @Override
    public void releaseCache() {
        if (!ObjectUtils.isNull(this.listView)) {
            // The position is saved before the adapter is detached so setupLibraryList can restore
            // it; a failure is only printed, so the detach below still runs.
            try {
                ScrollInfo.saveScroll(ScrollInfo.ScrollType.LIBRARY, this.listView);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }

            this.listView.setAdapter(null);
        }

        if (!ObjectUtils.isNull(this.libraryAdapter)) {
            // Clearing the listener stops item clicks from reaching openLibrary, and nulling the
            // field makes the next setupLibraryList create a fresh adapter and restore the saved
            // scroll.
            this.libraryAdapter.setListener((ItemClickListener<Library>) null);
            this.libraryAdapter = null;
        }

        super.releaseCache();
    }

    @Override
    public void onSubTabSelected(int index) {
        // Sub-tab 1 refreshes the event item button and sub-tab 2 the quest badge; other indexes
        // are ignored.
        switch (index) {
            case 1:
                this.updateLimitItemVisibility();
                break;

            case 2:
                this.updateQuestView();
                break;
        }
    }

    @Override
    public void onBack() {
        // Back on this page closes the whole activity rather than moving to another page.
        this.getActivity().finish();
    }

    @Override
    public void onShown() {
        // empty
    }

    @Override
    public void onHidden() {
        // empty
    }

    @Override
    public void onMoneyClicked(MoneyType type) {
        try {
            // The shop opens with the money bar and receives the tapped money type as its
            // argument; useBackStack makes openPage mark the request full screen.
            this.openPage(MainPage.SHOP, new PageTransactionBuilder()
                    .withMoney()
                    .useBackStack()
                    .withArgs(type));
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    // Scroll Status.
    @Override
    public void onScrollStateChanged(int firstItem, int visibleItemCount, boolean isScrollTopToBottom) {
        // empty
    }

    // Screen Tab Event.
    @Override
    public void onScreenEvent(UserRank ranker) {
        // empty
    }

    @Override
    public void onClick(View v) {
        // The tap sound plays for every click, even when popup is null and no action follows.
        SoundManager.getInstance().playButtonTap();

        // Each action runs in onEnd, after the press animation has finished.
        switch (v.getId()) {
            case R.id.library_limititemmainactionview_limit_item:
                if (!ObjectUtils.isNull(this.popup)) {
                    this.popup.animateClick(v, new ScaleTouchListener.AnimationListener() {
                        @Override
                        public void onEnd(View view) {
                            showNewsDialog();
                        }
                    });
                }
                break;

            case R.id.library_mainactionview_quest:
                if (!ObjectUtils.isNull(this.popup)) {
                    this.popup.animateClick(v, new ScaleTouchListener.AnimationListener() {
                        @Override
                        public void onEnd(View view) {
                            GA.trackEvent(GACategory.QUEST, GAAction.CLICK_ICON);
                            QuestManager.getInstance().showQuestDialog();
                        }
                    });
                }
                break;
            case R.id.library_mainactionview_avocado_notices:
                 if (!ObjectUtils.isNull(this.popup)) {
                     this.popup.animateClick(v, new ScaleTouchListener.AnimationListener() {
                         @Override
                         public void onEnd(View view) {
                             NoticeLauncher.show(LibraryFragment.this.getContext());
                         }
                     });
                 }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracked on every resume, not only when the fragment is first created.
        GA.trackScreen(GAScreen.SCREEN_LIBRARY);
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);

        // Message 0 is the delayed banner re-check posted by updateNoticesVisibility. The notices button is
        // only ever shown here, never hidden.
        switch (msg.what) {
            case 0:
                if (SessionState.isBannerVisible()) {
                    this.noticesView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // Library.
    public void setLibrary(Library library) {
        // The library is kept only until the next setupViews, where releaseLibrary reads it and
        // then clears it.
        this.library = library;
    }

    private void updateLimitItemVisibility() {
        // GONE rather than INVISIBLE, so the button takes no room in the action panel while no
        // event is active.
        this.limitItemView.setVisibility(EventInfo.isEventActive() ? View.VISIBLE : View.GONE);
    }

    private void updateQuestView() {
        // The new icon shows exactly when QuestManager reports a reward ready.
        this.questView.setNewIconVisible(QuestManager.getInstance().hasRewardReady());
    }

    private void setupLibraryList() {
        try {
            // Only DEFAULT libraries are listed; any exception from the query or the adapter is
            // printed and leaves the list as it was.
            ArrayList<Library> libraries = GameDatabase.getInstance().getLibrariesByType(LibraryType.DEFAULT);

            if (ObjectUtils.isNull(this.libraryAdapter)) {
                this.libraryAdapter = new LibraryAdapter(libraries);
                this.libraryAdapter.setListener(new ItemClickListener<Library>() {
                    @Override
                    public void onItemClick(Library item, int index) {
                        openLibrary(item);
                    }
                });
                this.listView.setAdapter(this.libraryAdapter);

                // setSelectionFromTop reads scroll[0] as the row position and scroll[1] as that
                // row's pixel offset from the top of the list.
                int[] scroll = ScrollInfo.getScroll(ScrollInfo.ScrollType.LIBRARY);
                this.listView.setSelectionFromTop(scroll[0], scroll[1]);
            } else {
                // No scroll restore on this path: the existing adapter only receives the freshly
                // loaded rows.
                this.libraryAdapter.setItems(libraries);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void releaseLibrary() {
        // The library is cleared whether or not it has a type, so it is acted on at most once.
        if (!ObjectUtils.isNull(this.library)) {
            if (!ObjectUtils.isNull(this.library.getLibraryType())) {
                LibraryType type = this.library.getLibraryType();
                switch (type) {
                    case NAVER_WEBTOON:
                        break;
                }
            }

            this.library = null;
        }
    }

    private void openLibrary(Library item) {
        try {
            ScrollInfo.clearScroll(ScrollInfo.ScrollType.CANVAS);

            LibraryType type = item.getLibraryType();
            // Both branches close on the left and end with withMoney, which sets naviType to MONEY
            // after withTitle set it to TITLE, so the non-webtoon branch differs only in the value
            // withTitle stores from the gradation colour.
            if (!ObjectUtils.isNull(type) && type == LibraryType.NAVER_WEBTOON) {
                this.openPage(MainPage.CANVAS, new PageTransactionBuilder()
                        .withArgs(item)
                        .withMoney()
                        .withClose());
            } else {
                this.openPage(MainPage.CANVAS, new PageTransactionBuilder().withTitle(item.getGradationColor())
                        .withArgs(item)
                        .withMoney()
                        .withClose());
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private void showNewsDialog() {
        // Uses the application's current activity, not this fragment's, and stops if there is none
        // or it is finishing.
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if (ObjectUtils.isNull(activity) || activity.isFinishing()) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        if (ObjectUtils.isNull(manager)) {
            return;
        }

        // The "news" tag check stops repeated taps from stacking a second dialog while one is
        // already shown.
        if (ObjectUtils.isNull(manager.findFragmentByTag("news"))) {
            ArrayList<News> list = new ArrayList<>();
            list.add(EventInfo.currentEvent);

            NewsDialog dialog = new NewsDialog();
            dialog.setNewsList(list);
            // After a charge in the dialog, the event button is hidden at once, without waiting
            // for updateLimitItemVisibility.
            dialog.requestItems(new NewsDialog.ChargeCallback() {
                @Override
                public void onCharge() {
                    limitItemView.setVisibility(View.GONE);
                }
            });
            dialog.show(manager, "news");
        }
    }

    public void updateNoticesVisibility(){
        if (SessionState.isBannerVisible()) {
            this.noticesView.setVisibility(View.VISIBLE);
        }

        // Every call posts another message 0, so repeated calls queue one re-check each, 3000 ms
        // after that call.
        this.helper.sendEmptyMessageDelayed(0, 3000);
    }
}
