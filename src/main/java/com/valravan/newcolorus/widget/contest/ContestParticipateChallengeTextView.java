/*
 * Draws a filled, anti-aliased circle in the black_70 colour over a resizable text view, centred
 * in the view and as large as its shorter side allows. Every lifecycle override only defers to
 * ResizeTextView, and the only added behaviour is the circle drawn in drawForeground.
 */
package com.valravan.newcolorus.widget.contest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.widget.ResizeTextView;

/**
 * 챌린지 참여
 */
public class ContestParticipateChallengeTextView extends ResizeTextView
{
    public ContestParticipateChallengeTextView(final Context context) {
        this(context, null);
    }

    public ContestParticipateChallengeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // ============================================================
    // Initialize
    // ============================================================

    @Override
    public void initialize(final AttributeSet attrs) {
        super.initialize(attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(final AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void setupViews() {
        super.setupViews();
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    // ============================================================
    // Layout
    // ============================================================

    @Override
    public void onLayoutSize(final int width, final int height) {
        super.onLayoutSize(width, height);
    }

    // ============================================================
    // Draw
    // ============================================================

    @Override
    public void drawForeground(final Canvas canvas, final int width, final int height) {
        // The parent's foreground drawing runs first, so the circle is painted after it and sits
        // over whatever that step drew.
        super.drawForeground(canvas, width, height);

        // draw circle
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A new Paint is built on every draw call, and its colour is looked up from the black_70
        // resource each time.
        paint.setColor(AndroidUtils.getColor(R.color.black_70));

        // Half the shorter side keeps the circle inside the view. For a 120 by 80 view the radius
        // is 40 and the centre is (60, 40), so the circle touches only the top and bottom edges.
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(width / 2f, height / 2f, radius, paint);
    }

    // ============================================================
    // Release
    // ============================================================

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
