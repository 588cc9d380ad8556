/*
 * Adds a fixed gap in front of every RecyclerView item but the first: above each item when the
 * LinearLayoutManager is vertical, to its left when it is horizontal; any other layout manager
 * makes getItemOffsets throw.
 */
package com.valravan.newcolorus.common.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space 간격을 주기 위한 처리
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adapter position 0, and NO_POSITION (-1) for a view that is being removed, get no
        // offset, so gaps appear only between items.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                outRect.top = spacing;
            } else {
                outRect.left = spacing;
            }
        } else {
            throw new IllegalStateException("LinearLayoutManager을 적용한 경우에만 사용 가능");
        }
    }
}
