/*
 * Hosts two work views and two arrow icons as centered children and lays them out in a diagonal
 * arrangement sized from the measured space. createChildViews runs once from initAttributes to
 * build the four children. Each onMeasure pass computes halfSize and a scale factor, then applies
 * sizes and margins to those children before the frame layout measures them. The two getters
 * expose the UserRank held by each work view, or null when there is none.
 */
package com.valravan.newcolorus.widget.rankingrize;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.UserRank;
import com.valravan.newcolorus.widget.WorkView;

/**
 * 순위 번집 변경시 나타나는 아이템들의 컨테이너 뷰
 */
public class RankingRizeChangeView extends BaseFrameLayout {

    /**
     * Side length of each work view, recomputed on every measure pass; its half also serves as the
     * margin that pushes the centered children apart.
     */
    private int halfSize; // 아이템들의 가로폭

    private IconView leftArrow;
    private IconView rightArrow;
    private WorkView friendWorkView;
    private WorkView myWorkView;

    public RankingRizeChangeView(Context context) {
        this(context, null);
    }

    public RankingRizeChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        // Builds the children here, so they exist before any measure pass, where layoutViews
        // dereferences all four.
        createChildViews();
    }

    @Override
    public void initStyle() {
        super.initStyle();

    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

    }

    @Override
    public void initListeners() {
        super.initListeners();

    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initViews() {
        super.initViews();

    }


    @Override
    public void updateSize(int w, int h) {
        super.updateSize(w, h);

    }

    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);

    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

    }

    @Override
    public void releaseResources() {
        super.releaseResources();

    }

    /**
     * 뷰 생성
     */
    private void createChildViews() {

        // The arrows are added before the work views, so the work views sit above them in drawing
        // order where they overlap.
        leftArrow = new IconView(getContext());
        leftArrow.setDrawableResId(R.drawable.ranking_rize_left_arrow).refresh();
        addView(leftArrow);
        // Reads the layout params back after addView, because addView fills in the parent's
        // default FrameLayout params; the cast holds only because this view is a FrameLayout.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) leftArrow.getLayoutParams();
        param.gravity = Gravity.CENTER;
        leftArrow.setLayoutParams(param);


        rightArrow = new IconView(getContext());
        rightArrow.setDrawableResId(R.drawable.ranking_rize_right_arrow).refresh();
        addView(rightArrow);
        param = (FrameLayout.LayoutParams) rightArrow.getLayoutParams();
        param.gravity = Gravity.CENTER;
        rightArrow.setLayoutParams(param);

        friendWorkView = new WorkView(getContext());
        // Both work views hide their like count; only the artwork and rank are shown here.
        friendWorkView.hideLikeCount();
        addView(friendWorkView);
        param = (FrameLayout.LayoutParams) friendWorkView.getLayoutParams();
        param.gravity = Gravity.CENTER;
        friendWorkView.setLayoutParams(param);

        myWorkView = new WorkView(getContext());
        myWorkView.hideLikeCount();
        addView(myWorkView);
        param = (FrameLayout.LayoutParams) myWorkView.getLayoutParams();
        param.gravity = Gravity.CENTER;
        myWorkView.setLayoutParams(param);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Worked example, taking the scaled 76 as 76 px: width 1080 and height 1200 give
        // widthValue 1004, so halfSize is 502 and scale stays 1. Height 800 gives scale 800/1004,
        // about 0.80, and halfSize 400.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The usable width is the measured width minus a screen-scaled horizontal allowance.
        int widthValue = width - ScreenScaler.getInstance().scaleHeight(76);

        float scale = 1;
        // When height is the tighter bound, items are sized from height and the arrows and work
        // views shrink by height/widthValue.
        if (height > widthValue) {
            halfSize = widthValue / 2;
        } else {
            scale = (float) height / widthValue;
            halfSize = height / 2;
        }

        // Sizes are applied before super.onMeasure, so this same pass already measures the
        // children at their new sizes.
        layoutViews(scale);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 뷰들의 레이아웃 결정
     */
    private void layoutViews(float scale) {
        // Each child gets this quarter-size margin on a different pair of its sides. Because every
        // child has CENTER gravity, the margins offset them from the center in four different
        // directions.
        int itemMargin = halfSize / 2;

        ScreenScaler.getInstance().setViewSize(friendWorkView, halfSize, halfSize);
        ScreenScaler.getInstance().setViewMarginScaled(friendWorkView, 0, 0, itemMargin, itemMargin);

        ScreenScaler.getInstance().setViewSize(myWorkView, halfSize, halfSize);
        ScreenScaler.getInstance().setViewMarginScaled(myWorkView, itemMargin, itemMargin, 0, 0);

        // Arrow sizes start from a base of 114 by 123, multiplied by scale and truncated to int;
        // at scale 0.8 that gives 91 by 98.
        ScreenScaler.getInstance().setViewSizeScaledHeight(leftArrow, (int) (114 * scale), (int) (123 * scale));
        ScreenScaler.getInstance().setViewMarginScaled(leftArrow, itemMargin, 0, 0, itemMargin);

        ScreenScaler.getInstance().setViewSizeScaledHeight(rightArrow, (int) (114 * scale), (int) (123 * scale));
        ScreenScaler.getInstance().setViewMarginScaled(rightArrow, 0, itemMargin, itemMargin, 0);

        // Passes the same factor used for the arrows to the work views, so their contents shrink
        // along with them.
        friendWorkView.applyScale(scale);
        myWorkView.applyScale(scale);
    }

    public UserRank getMyWork() {
        // Returns null when the view has not been created yet or it holds no work.
        if (ObjectUtils.isNull(myWorkView) || ObjectUtils.isNull(myWorkView.getWork())) return null;
        return myWorkView.getWork();
    }

    public UserRank getFriendWork() {
        if (ObjectUtils.isNull(friendWorkView) || ObjectUtils.isNull(friendWorkView.getWork())) return null;
        return friendWorkView.getWork();
    }
}
