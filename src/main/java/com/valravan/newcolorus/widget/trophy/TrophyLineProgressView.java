/*
 * Draws a horizontal progress bar from three child views: a filled left bar, a thin marker, and an
 * unfilled right bar. setupViews creates and colors the three views, setupData sizes the marker
 * and sets the bars' margins, and setProgress divides the space between the two bars by layout
 * weight. Because setProgress changes the children's layout params, it only works after setupViews
 * has created them.
 */
package com.valravan.newcolorus.widget.trophy;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class TrophyLineProgressView extends BasicLinearLayout {

    private View leftBar, rightBar;
    private View divider;

    public TrophyLineProgressView(Context context) {
        this(context, null);
    }

    public TrophyLineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
        leftBar = new View(getContext());
        divider = new View(getContext());
        rightBar = new View(getContext());
        // The order the views are added sets their left-to-right order, so the marker always sits
        // at the edge of the filled part.
        addView(leftBar);
        addView(divider);
        addView(rightBar);
        leftBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trophy_progress));
        // The marker shares the filled bar's color, so it reads as the leading end of the
        // progress.
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trophy_progress));
        rightBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trophy_progress_bg));
    }

    @Override
    public void setupData() {
        super.setupData();
        // The marker is 2 scaled units wide and spans the full height.
        ScreenScaler.getInstance().setViewSizeScaledHeight(divider, 2, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bars get 6-unit scaled margins on two sides, while the marker keeps MATCH_PARENT
        // height and so stands out from them.
        ScreenScaler.getInstance().setViewMarginScaledWidth(leftBar, 0, 6, 0, 6);
        ScreenScaler.getInstance().setViewMarginScaledWidth(rightBar, 0, 6, 0, 6);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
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

    /**
     * Both bars are given width 0 and share the space left after the marker by weight. With max
     * 100 and current 60, the filled bar gets 60 parts and the empty bar 40. If either bar is
     * still null, the call returns without changing anything.
     */
    public void setProgress(int max, int current) {
        if (ObjectUtils.isNull(leftBar) || ObjectUtils.isNull(rightBar)) return;

        // Clamping means a count above the maximum shows a full bar instead of giving the empty
        // bar a negative weight.
        if (current > max) current = max;

        LayoutParams leftParams = (LayoutParams) leftBar.getLayoutParams();
        leftParams.width = 0;
        leftParams.weight = current;

        LayoutParams rightParams = (LayoutParams) rightBar.getLayoutParams();
        rightParams.width = 0;
        rightParams.weight = max - current;
    }

}
