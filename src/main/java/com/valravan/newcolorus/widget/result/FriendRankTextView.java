/*
 * Displays the user's friend-ranking place as bold, centered text in a fixed color and size, and
 * draws a filled circle in a second color during the foreground pass. The circle is centered in
 * the view and fits its shorter side.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.widget.ResizeTextView;

/**
 * 결과 화면 나의 친구랭킹 순위
 */
public class FriendRankTextView extends ResizeTextView {


    public FriendRankTextView(Context context) {
        this(context, null);
    }

    public FriendRankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);

        // Styling is applied in initialize, so it is in place before any caller sets the rank
        // text.
        setBold();
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(getContext(), R.color.result_friend_rank));
        setTextSize(30);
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

    }

    @Override
    public void setupData() {
        super.setupData();

    }

    @Override
    public void setupListeners() {
        super.setupListeners();

    }

    @Override
    public void onLayoutSize(int w, int h) {
        super.onLayoutSize(w, h);

    }

    @Override
    public void drawForeground(Canvas canvas, int w, int h) {
        super.drawForeground(canvas, w, h);

        // A new anti-aliased paint is built on each draw, with its color looked up from resources
        // every time.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.result_friend_rank_bg));

        // The radius uses the shorter side, so the circle always fits. For example, 120 by 100
        // gives center (60, 50) and radius 50.
        canvas.drawCircle(w / 2.0f, h / 2.0f, Math.min(w, h) / 2.0f, paint);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
