/*
 * Base EditText that turns off font padding and runs its setup hooks from the constructor in the
 * order style, attributes, listeners, data, views. Each draw reports the current size, then lets
 * drawContent paint beneath the text that super.onDraw draws. Detaching from the window calls
 * releaseResources.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BaseEditText extends EditText implements ViewStats {
    protected ViewStats.Stats stats = ViewStats.Stats.NONE;

    public BaseEditText(Context context) {
        // attrs is null on this path, so readAttributes must accept null.
        this(context, null);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hooks run inside this constructor, before a subclass's own field initializers, so
        // overrides cannot rely on those fields yet.
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attrs) {
        setIncludeFontPadding(false);
        initStyle();
        readAttributes(attrs);
        initListeners();
        initData();
        initViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps any transform or clip set in drawContent away from the text
        // drawing.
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
        // -1 clears the filter, so opaque white (0xFFFFFFFF, which is also -1) cannot be applied
        // as a tint. mutate keeps the change off other views that share the background drawable.
        if(res == -1)
            getBackground().mutate().setColorFilter(null);
        else
            getBackground().mutate().setColorFilter(res, PorterDuff.Mode.SRC_IN);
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
