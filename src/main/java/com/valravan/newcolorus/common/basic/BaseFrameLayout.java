/*
 * Base FrameLayout that can inflate its own child layout during construction and then runs the
 * style, attribute, listener, data and view hooks in that order. The protected stats field drives
 * isWorking and replaces the framework meaning of isShown. Drawing passes the current size and
 * canvas to drawContent before the children are drawn, and detaching calls releaseResources.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BaseFrameLayout extends FrameLayout implements ViewStats {
    protected ViewStats.Stats stats = ViewStats.Stats.NONE;

    public BaseFrameLayout(Context context) {
        this(context, null);
    }

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attrs) {
        // With no context, nothing below runs, including inflation and every hook.
        if (ObjectUtils.isNull(getContext())) return;
        // Children are inflated before the hooks so that initViews can look them up.
        if (hasInflateLayout()) inflate(getContext(), getInflateResourceId(), this);
        // ViewGroups skip onDraw by default; this makes the override below run.
        setWillNotDraw(false);
        initStyle();
        readAttributes(attrs);
        initListeners();
        initData();
        initViews();
    }

    @Override
    public boolean isShown() {
        // Returns true only when stats is OPEN, regardless of actual visibility or attachment.
        return stats == Stats.OPEN;
    }

    public boolean isWorking() {
        return stats == Stats.WORKING;
    }

    public void onValueChanged(int currentTime) {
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

    public void setColorFilter(int res) {
        if (ObjectUtils.isNull(getBackground()))return;
        // -1 clears the filter instead of tinting. mutate keeps the change off other views that
        // share the drawable.
        if(res == -1)
            getBackground().mutate().setColorFilter(null);
        else
            getBackground().mutate().setColorFilter(res, PorterDuff.Mode.SRC_IN);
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
