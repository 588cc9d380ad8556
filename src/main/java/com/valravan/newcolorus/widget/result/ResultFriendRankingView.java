/*
 * Shows the friend ranking list as a horizontal RecyclerView inflated from a layout resource.
 * setupViews finds the list and attaches spacing and a horizontal layout manager, setupListeners
 * applies scaled margins and padding, and initialize pushes the starting (empty) data into an
 * adapter. updateRankings later replaces the list and the user's own rank. The adapter is created
 * on the first push and updated in place on every later one.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.FriendRankingAdapter;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.basic.BasicRecyclerView;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.SpacingItemDecoration;
import com.valravan.newcolorus.dto.UserRank;

import java.util.ArrayList;

public class ResultFriendRankingView extends BasicLinearLayout {
    /**
     * 친구 순위 리스트
     */
    private ArrayList<UserRank> rankings;
    /**
     * 내 순위
     */
    private int rank;

    private BasicRecyclerView recyclerView;
    private FriendRankingAdapter adapter;

    public ResultFriendRankingView(Context context) {
        this(context, null);
    }

    public ResultFriendRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateResourceId() {
        // The layout must contain a BasicRecyclerView with this id, because setupViews casts the
        // found view to that type.
        return R.layout.view_result_friend_ranking;
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        // updateRankingList needs recyclerView to be non-null here, so setupViews must already
        // have run by this point.
        setOrientation(VERTICAL);

        updateRankingList();
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
        // Starts with an empty list, so the first adapter is built with a non-null list and rank
        // 0.
        rankings = new ArrayList<>();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // 리사이클러뷰 세팅
        recyclerView = (BasicRecyclerView) findViewById(R.id.result_friend_ranking_basicrecyclerview);
        // Adds a screen-scaled gap of 30 between the ranking items.
        recyclerView.addItemDecoration(new SpacingItemDecoration(ScreenScaler.getInstance().scaleHeight(30)));
        // Uses the application context so the layout manager does not hold the hosting context.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // Margins and padding are applied here, after setupViews, because they need recyclerView
        // to exist.
        ScreenScaler.getInstance().setViewMarginScaledWidth(recyclerView, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(ResultFriendRankingView.this, 34, 0, 34, 0);
        ScreenScaler.getInstance().setViewPaddingScaled(recyclerView, 16, 0, 16, 0);
    }

    @Override
    public void onLayoutSize(int w, int h) {
        super.onLayoutSize(w, h);
    }

    @Override
    public void drawForeground(Canvas canvas, int w, int h) {
        super.drawForeground(canvas, w, h);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    public void updateRankings(ArrayList<UserRank> rankings, int rank) {
        // Stores the caller's list reference as given and passes it on to the adapter.
        this.rankings = rankings;
        this.rank = rank;
        updateRankingList();
    }

    private void updateRankingList() {
        // Creates the adapter lazily, so it is built only once; every later call passes the new
        // list and rank to updateList on that same adapter.
        if (ObjectUtils.isNull(adapter)) {
            adapter = new FriendRankingAdapter(rankings, rank);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateList(rankings, rank);
        }
    }
}
