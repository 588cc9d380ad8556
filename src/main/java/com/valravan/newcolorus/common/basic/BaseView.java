/*
 * Base View that runs the attribute, listener, data, view and style hooks from its constructor,
 * with style last, unlike the sibling base views. Drawing goes through updateSize and drawContent.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.common.impl.ViewStats;

public class BaseView extends View implements ViewStats {
    protected ViewStats.Stats stats = ViewStats.Stats.NONE;

    public BaseView(Context context) {
        // attrs is null on this path, so readAttributes must accept null.
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Overrides run before subclass field initializers, so they cannot use those fields yet.
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attrs) {
        readAttributes(attrs);
        initListeners();
        initData();
        initViews();
        initStyle();
    }

    @Override
    public boolean isShown() {
        // Reports whether stats is OPEN instead of using the framework's visibility check.
        return stats == Stats.OPEN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring undoes any canvas changes drawContent makes before the base View
        // draws.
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
