/*
 * Shows the contest currently in its voting stage: the user's own entry (or a trophy placeholder),
 * the title, entry and vote totals, a countdown and a clipped progress bar, above a grid of ranked
 * works. setupViews sends one PLAY_GET_CONTESTRANK request, and its response fills the shared
 * contest field. refreshContest then chooses either showContestInfo or showEmptyContest.
 * showContestInfo sets counting to true, which is the only thing that lets onTick update the
 * countdown and bar; onTick clears it once the current time leaves the contest window and switches
 * to the empty view. Reply-count updates from onScreenEvent are copied into the matching ranked
 * item and pushed to the grid adapter, whose clicks open a detail dialog.
 */
package com.valravan.newcolorus.fragment.contest;

import android.graphics.drawable.ClipDrawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.adapter.ContestRankingAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.ContestInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.util.PopupScheduler;
import com.valravan.newcolorus.widget.Mask;
import com.valravan.newcolorus.widget.contest.ContestWorkView;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현재 진행중인 콘테스트의 랭킹 리스트 화면 클래스
 */
public class ContestRankingFragment extends MainPageFragment implements PopupScheduler.PopupCallback {
    private ContestWorkView workView;
    private Mask myWorkMask;
    private LoadImageView trophyIcon;
    private ResizeTextView titleText;
    private ResizeTextView workCountText;
    private ResizeTextView voteCountText;
    private ResizeTextView remainTimeText;
    private GridView rankingGrid;

    private ImageView progressBar;
    private FrameLayout progressBarPanel;
    /**
     * The image of progressBar is cast to ClipDrawable in bindViews, so the layout must give that
     * view a ClipDrawable; its level, from 0 to 10000, sets how much of the bar is visible.
     */
    private ClipDrawable progressDrawable;

    /**
     * Null until a successful response carries contest_info; every display method and onTick read
     * it.
     */
    private Contest contest;
    /**
     * Gate for onTick. It is true only from showContestInfo until the window check or
     * showEmptyContest turns it off.
     */
    private boolean counting = false;

    /**
     * Last level pushed to progressDrawable, kept so setLevel is only called when the value
     * changes.
     */
    private int progressLevel;

    /**
     * Created by the first updateRankingAdapter call and reused afterwards through setItems.
     */
    private ContestRankingAdapter adapter;

    /**
     * 랭킹 화면 객체를 생성합니다.
     *
     * @return 랭킹 화면 객체
     */
    public static ContestRankingFragment newInstance() {
        return new ContestRankingFragment();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_contest_ranking;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // Until the response has set contest, onTick returns at its null check.
        requestContestRank();
        // Paired with removeCallback in releaseCache.
        PopupScheduler.getInstance().addCallback(this, false);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        workView = view.findViewById(R.id.contest_ranking_contestworkview);
        workView.hideCornerMask();
        progressBarPanel = view.findViewById(R.id.contest_ranking_framelayout_progress_bar_panel);
        rankingGrid = view.findViewById(R.id.contest_ranking_gridview);
        progressBar = view.findViewById(R.id.contest_ranking_imageview_progress_bar);
        progressDrawable = (ClipDrawable) progressBar.getDrawable();
        trophyIcon = view.findViewById(R.id.contest_ranking_loadimageview_trophy_icon);
        myWorkMask = view.findViewById(R.id.contest_ranking_mask_my_work);
        titleText = view.findViewById(R.id.contest_ranking_resizetextview_progress_info_count_01);
        workCountText = view.findViewById(R.id.contest_ranking_resizetextview_progress_info_count_02);
        voteCountText = view.findViewById(R.id.contest_ranking_resizetextview_progress_info_count_03);
        remainTimeText = view.findViewById(R.id.contest_ranking_resizetextview_progress_info_count_04);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);
        // Each call passes design-unit sizes that ScreenScaler converts for the current screen, so
        // these numbers are layout units, not pixels.
        ScreenScaler.getInstance().setViewSizeScaledHeight(myWorkMask, 200, 200);
        ScreenScaler.getInstance().setViewSizeScaledHeight(progressBarPanel, 310, 30);
        ScreenScaler.getInstance().setViewSizeScaledHeight(titleText, 310, 54);
        ScreenScaler.getInstance().setViewSizeScaledHeight(workCountText, 310, 34);
        ScreenScaler.getInstance().setViewSizeScaledHeight(voteCountText, 310, 34);
        ScreenScaler.getInstance().setViewSizeScaledHeight(remainTimeText, 310, 34);
        ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id.contest_ranking_gradientframelayout_progress_info), FrameLayout.LayoutParams.MATCH_PARENT, 246);
        ScreenScaler.getInstance().setViewSizeScaledHeight(view.findViewById(R.id.contest_ranking_gradientview_bottom_shadow), FrameLayout.LayoutParams.MATCH_PARENT, 40);
        ScreenScaler.getInstance().setViewMarginScaledWidth(myWorkMask, 50, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginDp(view.findViewById(R.id.contest_ranking_contestshadowlinearlayout), 34);
        ScreenScaler.getInstance().setViewMarginScaledWidth(progressBarPanel, 0, 14, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.contest_ranking_resizetextview_progress_info_count_panel), 0, 0, 24, 0);
        ScreenScaler.getInstance().setViewMarginScaled(view.findViewById(R.id.contest_ranking_contestshadowlinearlayout), 20);
        ScreenScaler.getInstance().setViewPaddingScaled(view.findViewById(R.id.contest_ranking_framelayout_work_panel), 0, 12, 0, 12);
        ScreenScaler.getInstance().setViewPaddingScaled(rankingGrid, 0, 0, 0, 40);
        ScreenScaler.getInstance().setViewPaddingScaled(titleText, 16, 0, 16, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(workCountText, 16, 0, 16, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(voteCountText, 16, 0, 16, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(remainTimeText, 16, 0, 16, 0);
        // Grid gaps use the same height-based scale as the rest of the layout, 12 units in both
        // directions.
        rankingGrid.setHorizontalSpacing(ScreenScaler.getInstance().scaleHeight(12));
        rankingGrid.setVerticalSpacing(ScreenScaler.getInstance().scaleHeight(12));
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);
    }

    @Override
    public void releaseCache() {
        PopupScheduler.getInstance().removeCallback(this);
        super.releaseCache();
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onHidden() {
        // Nothing to do
    }

    @Override
    public void onShown() {
        // Nothing to do
    }

    @Override
    public void onSubTabSelected(int subTabIndex) {
        // Nothing to do
    }

    @Override
    public void onFinish() {
        // Nothing to do
    }

    @Override
    public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {
        // Nothing to do
    }

    @Override
    public void onMoneyReceived(ArrayList<MoneyInfo.MoneyType> moneyList) {
        // Nothing to do
    }

    @Override
    public void onScrollStateChanged(int firstVisibleItem, int visibleItemCount, boolean tabShown) {
        // Nothing to do
    }

    @Override
    public void onScreenEvent(UserRank rank) {
        // Stops if there is no rank list or no event. Only the first item with a matching file
        // sequence gets the reply count, because the loop breaks there.
        if (ObjectUtils.isNull(contest.getRanks())
            || ObjectUtils.isNull(rank)) {
            return;
        }
        for (GalleryItem item : contest.getRanks()) {
            if (item.getFileSeq() == rank.getFileSeq()) {
                item.copyReplyCountFrom(rank);
                break;
            }
        }
        // Runs even when nothing matched, so the grid is always refreshed from contest's current
        // rank list.
        updateRankingAdapter();
    }

    @Override
    public void onTick() {
        // There is nothing to count before the server response has produced a contest.
        if (ObjectUtils.isNull(contest)) {
            return;
        }
        String endTime, nowTime;
        long startTime, endMillis;
        String elapsedTime = "";
        long[] timeArray;
        // This local variable shadows the field. It stays 0 when the window check fails or an
        // exception is thrown, so the bar is then set to empty.
        int progressLevel = 0;
        // Ticks are ignored unless showContestInfo has started the countdown.
        if (counting) {
            try {
                // 남은 시간을 계산한다 (완료 시간 - 현재 시간)
                nowTime = TimerInfo.getElapsedTime();
                endTime = contest.getEndDate();
                // The duration from now to the end date is split into parts, and indices 2, 1 and
                // 0 are printed in that order as two-digit fields.
                timeArray = DateInfo.splitDuration(nowTime, endTime, DateInfo.TimeType.HOU);

                // 표시할 남은 시간 문자열을 만든다.
                elapsedTime = String.format(Locale.KOREA, "%02d:%02d:%02d", timeArray[2], timeArray[1], timeArray[0]);

                // 다음 진행바의 레벨을 계산한다.
                startTime = contest.getLastDateMillis();
                // The bar spans from the contest's last-date millis to its end millis.
                endMillis = contest.getEndMillis();
                // 전체 길이(시간)
                long totalDuration = endMillis - startTime;
                // 진행된 길이(시간)
                long currentDuration = DateInfo.parseToMillis(nowTime) - startTime;
                // Before the start or after the end, counting stops. Otherwise the level is the
                // remaining share of 10000. For example, in a 3,600,000 ms window with 900,000 ms
                // passed, levelPerDuration is 10000/3600000 and currentLevel is 2500, so
                // progressLevel becomes 7500 and the bar shrinks toward 0.
                if (currentDuration < 0 || currentDuration > totalDuration) {
                    counting = false;
                } else {
                    // 전체 길이(10000%)의 레벨 값을 구한다.
                    float levelPerDuration = 10000f / (float) totalDuration;
                    // 현재 시간의 레벨 값을 구한다.
                    float currentLevel = Math.min(currentDuration * levelPerDuration, 10000f);
                    // 실제 레벨 값은 남은 시간의 레벨 값을 의미한다.
                    progressLevel = (int) Math.max(10000f - currentLevel, 0f);
                }
            } catch (Throwable t) {
                // A failure in parsing or splitting is only printed; elapsedTime then stays empty
                // and the text below is still rewritten.
                t.printStackTrace();
            }
            // 남은 시간(텍스트) 갱신
            remainTimeText.setText(String.format(Locale.KOREA,
                                                 AndroidUtils.getString(R.string.contest_ranking_remain_time_format),
                                                 elapsedTime));
            // 남은 시간(레벨) 갱신
            if (this.progressLevel != progressLevel) {
                this.progressLevel = progressLevel;
                // ClipDrawable 레벨은 0~10000 범위이다.
                if (!ObjectUtils.isNull(progressDrawable)) {
                    progressDrawable.setLevel(progressLevel);
                }
            }
            // 콘테스트 기간이 끝나면 빈 화면으로 전환한다.
            if (!counting) {
                // Reached only on the tick where the window check turned counting off.
                // showEmptyContest also resets the texts to zero totals and 00:00:00.
                showEmptyContest();
            }
        }
    }

    private void requestContestRank() {
        // Asks for the contest in VOTE status for this login token. The status is sent as the enum
        // ordinal, so reordering ContestInfo.ContestStatus changes the request.
        new Server().get(NetInfo.RequestAPI.PLAY_GET_CONTESTRANK).setListener(new Server.ResponseListener() {
            @Override
            public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response r) {
                try {
                    JSONObject json = r.getJson();
                    // A response without contest_info leaves contest unchanged, which is null on
                    // the first call.
                    if (!json.isNull("contest_info")) {
                        contest = new Contest(json.getJSONObject("contest_info"));
                    }
                    // Called whether or not contest_info was present, so any successfully parsed
                    // response ends in either the info view or the empty view.
                    refreshContest();
                } catch (JSONException e) {
                    // A JSON error skips refreshContest and leaves the screen as laid out.
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so counting stays false and onTick updates nothing.
            @Override
            public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response r, ServerError error) {
            }
        }).putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("contest_status", ContestInfo.ContestStatus.VOTE.ordinal())
                .send();
    }

    private void refreshContest() {
        // 서버 데이터를 통해 콘테스트 화면을 갱신한다.
        if (ObjectUtils.isNull(contest)
            || contest.getContestSeq() == 0) {
            // A contest sequence of 0 is treated the same as a missing contest.
            showEmptyContest();
        } else {
            showContestInfo();
        }
    }

    private void showContestInfo() {
        if (!ObjectUtils.isNull(contest)) {
            // 내 출품작이 있으면 표시한다.
            UserRank myWork = contest.getMyRank();
            if (!ObjectUtils.isNull(myWork)) {
                // The user's own entry is shown with its liked flag and rank, and the mask
                // replaces the trophy. Without an entry, the trophy shows instead.
                workView.setWorkWithOptions(myWork, myWork.isLiked(), false);
                workView.showRank();
                trophyIcon.setVisibility(View.GONE);
                myWorkMask.setVisibility(View.VISIBLE);
            } else {
                trophyIcon.setVisibility(View.VISIBLE);
                myWorkMask.setVisibility(View.GONE);
            }
            titleText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_ranking_title_format), contest.getTitle()));
            workCountText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_ranking_work_count_format), contest.getTotalCanvasCount()));
            voteCountText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_ranking_vote_count_format), contest.getTotalVoteCount()));
            // Placeholder until the first tick after counting starts rewrites it.
            remainTimeText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_ranking_remain_time_format), "00:00:00"));

            // The grid is filled before counting is turned on.
            updateRankingAdapter();
            counting = true;
        } else {
            showEmptyContest();
        }
    }

    private void showEmptyContest() {
        trophyIcon.setVisibility(View.VISIBLE);
        myWorkMask.setVisibility(View.GONE);
        titleText.setText(AndroidUtils.getString(R.string.contest_ranking_title_none));
        workCountText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_ranking_work_count_format), 0));
        voteCountText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_ranking_vote_count_format), 0));
        remainTimeText.setText(String.format(Locale.KOREA, AndroidUtils.getString(R.string.contest_ranking_remain_time_format), "00:00:00"));
        // Stops onTick from updating until showContestInfo runs again.
        counting = false;
    }

    private void updateRankingAdapter() {
        if (ObjectUtils.isNull(adapter)) {
            // The first call creates the adapter over the rank list and attaches it; later calls
            // only hand it the current list.
            adapter = new ContestRankingAdapter(contest.getRanks());
            adapter.setListener(new ItemClickListener<GalleryItem>() {
                @Override
                public void onItemClick(GalleryItem one, int position) {
                    openWorkDetail(one);
                }
            });
            rankingGrid.setAdapter(adapter);
        } else {
            adapter.setItems(contest.getRanks());
        }
    }

    private void openWorkDetail(GalleryItem element) {
        // 작품 클릭시, 상세보기 화면을 노출합니다.
        GalleryDetailDialog detailDialog = new GalleryDetailDialog();
        detailDialog.setItems(contest.getRanks());
        detailDialog.setSelectedItem(element);
        detailDialog.setShowActions(true);
        // The host context must be MainActivity, or this cast fails.
        FragmentTransaction transaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
        transaction.add(detailDialog, "contest_ranking_detail");
        // commitAllowingStateLoss commits even after the activity has saved its state; in that
        // case the dialog is not part of the saved state.
        transaction.commitAllowingStateLoss();
    }
}
