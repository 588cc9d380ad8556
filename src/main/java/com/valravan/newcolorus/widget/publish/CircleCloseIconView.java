/*
 * Draws a filled circle behind an icon, in the colour resource named transparent. The view is
 * measured as the icon size plus a scaled padding on every side. initStyle sets that padding,
 * onMeasure uses it, and drawContent paints the circle after the superclass has drawn its content.
 */
package com.valravan.newcolorus.widget.publish;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.icon.IconView;

/**
 * 닫기 (x) 아이콘 배경에 원을 그린다
 */

public class CircleCloseIconView extends IconView {
    /**
     * Inset on each side, set from a scaled height of 12 in initStyle and added twice per axis in
     * onMeasure.
     */
    private int padding;

    public CircleCloseIconView(Context context) {
        this(context, null);
    }

    public CircleCloseIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

        padding = ScreenScaler.getInstance().scaleHeight(12);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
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

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
        // The radius is half the shorter side, so the circle touches the shorter edges: a 100x80
        // view gets centre (50, 40) and radius 40.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /** 아이콘 크기 + 양쪽 padding */
        int width = options.getWidth() + padding * 2;
        int height = options.getHeight() + padding * 2;
        // The parent's specs are discarded and EXACTLY forces the computed size. For example, a
        // 50x50 icon with padding 12 always measures 74x74.
        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }
}
