/*
 * Hall-of-fame list of contests in END status, loaded page by page into a LoadListView. setupViews
 * starts with an empty contestList and a first request that sends no contest sequence. Each
 * further page is requested from the load-more callback, using the sequence of the adapter's last
 * contest as the cursor. Every response appends to the same contestList, refreshes the adapter,
 * and then either marks the list finished or ends the loading state. Tapping a ranked work inside
 * a contest row opens a detail dialog over that contest's rank list, and reply-count events update
 * the matching work in place.
 */
package com.valravan.newcolorus.fragment.contest;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.adapter.ContestWinnerAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.LoadListView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.fragment.MainPageFragment;
import com.valravan.newcolorus.info.ContestInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.widget.gallery.GalleryDetailDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ContestWinnerFragment extends MainPageFragment {
    private LoadListView listView;

    private ContestWinnerAdapter adapter;
    /**
     * Shared by every page response and handed to the adapter; only requestInitialContests resets
     * it.
     */
    private ArrayList<Contest> contestList;

    /**
     * 명예의 전당 화면 객체를 생성합니다.
     *
     * @return 명예의 전당 화면 객체
     */
    public static ContestWinnerFragment newInstance() {
        return new ContestWinnerFragment();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_contest_winner;
    }

    @Override
    public void setupViews(View viewLayout) {
        super.setupViews(viewLayout);
        requestInitialContests();
    }

    @Override
    public void bindViews(View viewLayout) {
        super.bindViews(viewLayout);
        listView = viewLayout.findViewById(R.id.contest_winner_loadlistview);
        // Cleared on every bind so the next refreshAdapter creates a new adapter and attaches it
        // to the list view just found.
        adapter = null;
    }

    @Override
    public void initListeners(View viewLayout) {
        super.initListeners(viewLayout);
        ScreenScaler.getInstance().setViewMarginDp(viewLayout.findViewById(R.id.contest_winner_contestshadowframelayout), 34);
        ScreenScaler.getInstance().setViewMarginScaled(viewLayout.findViewById(R.id.contest_winner_contestshadowframelayout), 20);
    }

    @Override
    public void initExtras(View viewLayout) {
        super.initExtras(viewLayout);
        listView.setOnSimpleListener(new ItemClickListener() {
            @Override
            public void onLoadMore() {
                // The cursor is the last contest in the adapter. If there is none, the list is
                // marked finished instead of sending a request.
                Contest last = adapter.getLastItem();
                if (!ObjectUtils.isNull(last)) {
                    requestContests(last.getContestSeq());
                } else {
                    updateListState(true);
                }
            }
        });
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onBack() {
        // Nothing to do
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
    public void onMoneyClicked(MoneyInfo.MoneyType moneyType) {
        // Nothing to do
    }

    @Override
    public void onScrollStateChanged(int firstVisibleItem, int visibleItemCount, boolean tabShown) {
        // Nothing to do
    }

    @Override
    public void onScreenEvent(UserRank rank) {
        // Returns if nothing has loaded yet or the event is empty. Contests without ranks are
        // skipped below.
        if (ObjectUtils.isNull(contestList)
            || ObjectUtils.isNull(rank)) {
            return;
        }
        for (Contest contest : contestList) {
            if (ObjectUtils.isNull(contest.getRanks())) {
                continue;
            }
            boolean found = false;
            for (GalleryItem item : contest.getRanks()) {
                if (item.getFileSeq() == rank.getFileSeq()) {
                    item.copyReplyCountFrom(rank);
                    found = true;
                    break;
                }
            }
            // Only the first matching work across all contests is updated, because the outer loop
            // ends as soon as the inner one finds it.
            if (found) {
                break;
            }
        }
        // The adapter is refreshed even when no work matched.
        refreshAdapter();
    }

    private void requestInitialContests() {
        // A fresh list, so rows from an earlier setup are not mixed with the new pages.
        contestList = new ArrayList<>();
        // -1 is the first-page index. putParamIf sends contest_seq only when isNoneId returns
        // false for the index.
        requestContests(-1);
    }

    private void requestContests(final int index) {
        new Server().get(NetInfo.RequestAPI.PLAY_GET_CONTESTRANK).setListener(new Server.ResponseListener() {
            @Override
            public void onSuccess(NetInfo.RequestAPI requestAPI, Server.Response serverResponse) {
                ServerResponses.handleContestList(serverResponse, new ServerResponses.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI requestAPI, HashMap<String, Object> objects) {
                        if (!ObjectUtils.isNull(objects.get("contest_list"))) {
                            // Each page is appended. A missing contest_list adds nothing, but the
                            // list state is still updated.
                            contestList.addAll((Collection<Contest>) objects.get("contest_list"));
                        }
                        // list_is_last decides whether loading stops after this page.
                        boolean isLast = (boolean) objects.get("list_is_last");
                        updateListState(isLast);
                    }

                    @Override
                    public void onError(NetInfo.RequestAPI requestAPI, ServerError serverError) {
                        // Handler errors and request failures both mark the list as last, so no
                        // further page is requested after an error.
                        updateListState(true);
                    }
                });
            }

            @Override
            public void onFailure(NetInfo.RequestAPI requestAPI, Server.Response serverResponse, ServerError serverError) {
                updateListState(true);
            }
        }).putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("contest_status", ContestInfo.ContestStatus.END.ordinal())
                .putParamIf("contest_seq", index, !ObjectUtils.isNoneId(index))
                .send();
    }

    private void updateListState(boolean isLast) {
        refreshAdapter();
        // mark last, or finish loading
        if (isLast) {
            listView.markLast();
        } else {
            listView.finishLoading();
        }
    }

    private void refreshAdapter() {
        if (ObjectUtils.isNull(adapter)) {
            adapter = new ContestWinnerAdapter(contestList);
            adapter.setListener(new ItemClickListener<Contest>() {
                @Override
                public void onItemClick(Contest one, int index) {
                    // 랭킹 아이템 클릭시
                    ArrayList<GalleryItem> items = one.getRanks();
                    // index is the position of the work within this contest's rank list, not the
                    // contest row. An index outside that list is ignored.
                    if (!ObjectUtils.isNull(items) && index < items.size()) {
                        openWorkDetail(one, one.getRanks().get(index));
                    }
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(contestList);
        }
    }

    private void openWorkDetail(Contest contest, GalleryItem rank) {
        GalleryDetailDialog detailDialog = new GalleryDetailDialog();
        detailDialog.setItems(contest.getRanks());
        detailDialog.setSelectedItem(rank);
        detailDialog.setShowActions(true);
        // As on the ranking screen, the host must be MainActivity and the commit allows state
        // loss; both screens use the same tag.
        FragmentTransaction transaction = ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction();
        transaction.add(detailDialog, "contest_ranking_detail");
        transaction.commitAllowingStateLoss();
    }
}
