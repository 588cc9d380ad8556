/*
 * Abstract list adapter for my-work rows: it creates a MyWorkHolder per row, fills it with the
 * content_my_work widgets when a row is inflated, and applies scaled sizes, margins and padding
 * once per row. No item data is bound here; filling the widgets is left to subclasses, which fix
 * the item type T.
 */
package com.valravan.newcolorus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseListAdapter;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.widget.canvas.CanvasView;
import com.valravan.newcolorus.widget.contest.ContestRankTextView;

import java.util.ArrayList;

public abstract class MyWorkAdapter<T> extends BaseListAdapter<T> {

    // 마이 워크 뷰 홀더
    public static class MyWorkHolder {
        // 페이블릭 위젯
        public CanvasView canvas;
        public ResizeTextView bestText;
        public ResizeTextView likeText;
        public IconView grade;
        public IconView best;
        public LoadImageView rePublish;
        public LinearLayout likePanel;
        public ContestRankTextView rankText;
    }

    /**
     * Holder creation goes through newHolder, which is public and can be overridden to return a
     * MyWorkHolder subtype; every position uses that holder class and the content_my_work layout.
     */
    @Override
    public Object createItemHolder(int position) {
        return newHolder(position);
    }

    public MyWorkHolder newHolder(int position) {
        return new MyWorkHolder();
    }

    public MyWorkAdapter(ArrayList<T> items) {
        super(items);
    }

    @Override
    public Class getItemClass(int position) {
        return MyWorkHolder.class;
    }

    @Override
    public void setupView(Context context, Object holder, View itemView) {
        super.setupView(context, holder, itemView);
    }

    /**
     * Caches the inflated row's widgets; the rank text size of 18 is set once here rather than on
     * every bind.
     */
    @Override
    public void initHeader(Context context, Object holder, View headerView) {
        MyWorkHolder h = (MyWorkHolder) holder;

        h.canvas = (CanvasView) headerView.findViewById(R.id.content_my_work_canvasview_img);
        h.grade = (IconView) headerView.findViewById(R.id.content_my_work_iconview_grade);
        h.rePublish = (LoadImageView) headerView.findViewById(R.id.content_my_work_loadimageview_re_publish);
        h.likePanel = (LinearLayout) headerView.findViewById(R.id.content_my_work_linearlayout_like_panel);
        h.likeText = (ResizeTextView) headerView.findViewById(R.id.content_my_work_resizetextview_like);
        h.best = (IconView) headerView.findViewById(R.id.content_my_work_iconview_best);
        h.bestText = (ResizeTextView) headerView.findViewById(R.id.content_my_work_resizetextview_best);
        h.rankText = (ContestRankTextView) headerView.findViewById(R.id.contest_my_work_contestranktextview);
        h.rankText.setTextSize(18);
    }

    /**
     * Layout values are fixed once per inflated row through ScreenScaler, so later binds need not
     * repeat them.
     */
    @Override
    public void initItem(Context context, Object holder, View itemView) {
        MyWorkHolder h = (MyWorkHolder) holder;

        ScreenScaler.getInstance().setViewSizeScaledHeight(h.likePanel, -1, 50);

        ScreenScaler.getInstance().setViewMarginScaledWidth(h.likeText, 8, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.rePublish, 16);
        ScreenScaler.getInstance().setViewPaddingScaled(h.likePanel, 14, 0, 14, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.best, 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.bestText, 0, 0, 4, 0);
        ScreenScaler.getInstance().setViewSizeScaledHeight(h.rankText, -2, 45);
        ScreenScaler.getInstance().setViewMarginScaledWidth(h.rankText, 10, 10, 0, 0);

    }

    /**
     * The footer needs no setup beyond the cast.
     */
    @Override
    public void initFooter(Context context, Object holder, View footerView) {
        MyWorkHolder h = (MyWorkHolder) holder;
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.content_my_work;
    }
}
