/*
 * Vote-points badge: a frame layout with a fixed vote-icon background that inflates
 * view_contest_result_point and shows a points count in an outlined text view. In the
 * BaseFrameLayout lifecycle, initAttributes sets the background and initListeners binds the text
 * view, so setPoints depends on that binding having run first.
 */
package com.valravan.newcolorus.fragment.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.common.widget.OutlineTextView;

public class ContestResultPointView extends BaseFrameLayout {
    private OutlineTextView pointsText;

    public ContestResultPointView(Context context) {
        this(context, null);
    }

    public ContestResultPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
        setBackgroundResource(R.drawable.contest_result_vote_icon);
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
        pointsText = findViewById(R.id.contest_result_point_outlinetextview_points);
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
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);
    }

    @Override
    public void onValueChanged(int index) {
        super.onValueChanged(index);
    }

    @Override
    public int getInflateResourceId() {
        return R.layout.view_contest_result_point;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    /**
     * Puts a plus sign before the value formatted by TextUtil.formatWithCommas. If formatting or
     * setting the text throws, the error is printed and "+0" is shown instead.
     */
    public void setPoints(int points) {
        try {
            pointsText.setText("+" + TextUtil.formatWithCommas(points));
        } catch (Throwable t) {
            t.printStackTrace();
            pointsText.setText("+" + String.valueOf(0));
        }
    }
}
