/*
 * Base RelativeLayout that can inflate its own children during construction and then runs the
 * style, attribute, listener, data and view hooks in that order. It draws through drawContent and
 * releases resources on detach.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BaseRelativeLayout extends RelativeLayout implements ViewStats {
    protected ViewStats.Stats stats = ViewStats.Stats.NONE;

    public BaseRelativeLayout(Context context) {
        this(context, null);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attrs) {
        // A null context skips inflation and every hook.
        if (ObjectUtils.isNull(getContext())) return;
        // Any id other than -1 is inflated into this view before the hooks, so initViews can find
        // the children.
        if (hasInflateLayout()) inflate(getContext(), getInflateResourceId(), this);
        // Without this, the ViewGroup skips onDraw and drawContent never runs.
        setWillNotDraw(false);
        initStyle();
        readAttributes(attrs);
        initListeners();
        initData();
        initViews();
    }

    @Override
    public boolean isShown() {
        // True only when stats is OPEN, not based on real visibility.
        return stats == Stats.OPEN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        updateSize(getWidth(), getHeight());
        drawContent(canvas, getWidth(), getHeight());
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseResources();
        super.onDetachedFromWindow();
    }

    private boolean hasInflateLayout() {
        return getInflateResourceId() != -1;
    }

    public void initListeners() {
    }

    public void updateSize(int width, int height) {
    }

    public void drawContent(Canvas canvas, int width, int height) {
    }

    public void initData() {
    }

    public void readAttributes(AttributeSet attrs) {
    }

    public void initViews() {
    }

    public void initStyle() {
    }

    public void releaseResources() {
    }

    public int getInflateResourceId() {
        return -1;
    }
}
