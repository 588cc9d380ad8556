/*
 * A horizontal, padded list of filters loaded from GameDatabase for the given filter types. Taps
 * are passed to a PublishFilterListener. A non-quadruple tap sets the inherited state to WORKING
 * and marks the item selected. The state stays WORKING until resetFilterState returns it to NONE.
 * Taps on the QUADRUPLE item skip both the guard and the selection.
 */
package com.valravan.newcolorus.widget.publish;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

import com.valravan.newcolorus.adapter.FilterAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.basic.BasicRecyclerView;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.SpacingItemDecoration;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.info.FilterInfo;

import java.util.ArrayList;

/**
 * 게시물에서 사용하는 필터 목록
 */

public class PublishFilterView extends BasicRecyclerView {
    private ArrayList<Filter> filters;
    private FilterAdapter adapter;
    private PublishFilterListener listener;

    public PublishFilterView(Context context) {
        this(context, null);
    }

    public PublishFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        setClipToPadding(false);
        // Each item is spaced by a scaled 24.
        addItemDecoration(new SpacingItemDecoration(
                ScreenScaler.getInstance().scaleHeight(24)
        ));
        // The list scrolls horizontally in normal, non-reversed order.
        setLayoutManager(new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // The scaled 14 side padding works with setClipToPadding(false), so items stay drawn while
        // they scroll through the padded edges.
        setPadding(
                ScreenScaler.getInstance().scaleHeight(14), 0,
                ScreenScaler.getInstance().scaleHeight(14), 0
        );
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void onLayoutSize(int width, int height) {
        super.onLayoutSize(width, height);
    }

    @Override
    public void drawForeground(Canvas canvas, int width, int height) {
        super.drawForeground(canvas, width, height);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    public interface PublishFilterListener {
        void onFilterSelected(Filter filter);
    }

    public void setOnFilterListener(PublishFilterListener listener) {
        this.listener = listener;
    }

    /**
     * If the query throws, the trace is printed and filters keeps its earlier value, which is null
     * on the first call. The adapter is set up with that value anyway.
     */
    public void setFilterTypes(FilterInfo.FilterType... exportTypes) {
        try {
            filters = GameDatabase.getInstance().getFilters(exportTypes);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        setupAdapter();
    }

    /**
     * Does nothing until the first setFilterTypes has created the adapter.
     */
    public void setQuadruple(boolean showIndicator) {
        if (!ObjectUtils.isNull(adapter)) {
            adapter.setShowIndicator(showIndicator);
        }
    }

    public void resetFilterState() {
        // Undoes the WORKING state set when a filter was tapped, so the next non-quadruple tap is
        // handled again.
        state = ViewStats.Stats.NONE;
    }
    private void setupAdapter() {
        // The adapter and its click listener are built once; later calls only swap in the new
        // filter list.
        if (ObjectUtils.isNull(adapter)) {
            /** Make Adapter */
            adapter = new FilterAdapter(filters);
            adapter.setListener(new ItemClickListener<Filter>() {
                @Override
                public void onItemClick(Filter item, int position) {
                    /* 4배 버튼이 아니면 현재 필터 적용이 끝나야 다른 필터 선택 가능함 */
                    if (item.getFilterType() != FilterInfo.FilterType.QUADRUPLE) {
                        // A busy tap returns early, so it neither moves the selection nor reaches
                        // the listener.
                        if (isWorking()) {
                            return;
                        }
                        // WORKING is set before the listener is called and stays set until
                        // resetFilterState.
                        state = ViewStats.Stats.WORKING;
                        adapter.setSelectedPosition(position);
                    }
                    // A QUADRUPLE tap reaches the listener without changing state or the selected
                    // position.
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onFilterSelected(item);
                    }
                }
            });
            setAdapter(adapter);

        } else {
            adapter.setItems(filters);
        }
    }
}
