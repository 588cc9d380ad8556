/*
 * A list that keeps touches for itself while a finger is down, so a scrolling parent cannot take
 * over the gesture. Touch handling is added in setupListeners, and the other overrides only call
 * the base class.
 */
package com.valravan.newcolorus.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valravan.newcolorus.common.basic.BasicListView;

public class ScoreListView extends BasicListView implements View.OnTouchListener {

    // constructor
    public ScoreListView(Context context) {
        this(context, null);
    }

    public ScoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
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

        // The view registers itself as its own touch listener.
        setOnTouchListener(this);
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

    // on & off event
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On DOWN, the parent is asked not to intercept, and on UP that request is lifted. Other
        // actions leave it unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning false means the touch is not consumed, so the list's normal scrolling and item
        // clicks still happen.
        return false;
    }
}
