/*
 * Base ImageView that runs the style, attribute, listener, data and view hooks from its
 * constructor and reports whether stats is WORKING. It wraps the image drawing with a size update
 * and a drawContent call, and calls releaseResources on detach.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valravan.newcolorus.common.impl.ViewStats;

public class BaseImageView extends ImageView implements ViewStats {
    protected ViewStats.Stats stats = ViewStats.Stats.NONE;

    public BaseImageView(Context context) {
        // attrs is null on this path, so readAttributes must accept null.
        this(context, null);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hooks run before subclass field initializers, so overrides cannot depend on those
        // fields.
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attrs) {
        initStyle();
        readAttributes(attrs);
        initListeners();
        initData();
        initViews();
    }

    public boolean isWorking() {
        return stats == Stats.WORKING;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawContent paints under the image that super.onDraw draws next. Saving and restoring
        // keeps its canvas changes off that image.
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
