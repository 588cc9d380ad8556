/*
 * Paints a rounded panel with a border by filling two rounded rectangles, one over the other.
 * initStyle loads both colors from resources and scales the radius and border width through
 * ScreenScaler. drawContent then fills the whole view in the border color and fills an inset
 * rectangle in the background color, so the border is the part of the first fill that the second
 * leaves uncovered. Every other lifecycle override only hands off to the base class.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.manager.ScreenScaler;

/**
 * 소식 상세보기 뷰
 *
 */
public class NewsContentView extends BaseFrameLayout {

    /**
     * Defaults stay transparent and zero until initStyle runs, so drawing earlier paints
     * nothing visible.
     */
    private int strokeColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private int strokeWidth = 0;
    private int cornerRadius = 0;

    public NewsContentView(Context context) {
        this(context, null);
    }

    public NewsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();

        // Corner radius and border width are both scaled by screen height, so they keep their
        // proportion to each other on every screen.
        backgroundColor = ContextCompat.getColor(getContext(), R.color.agree_description_bg);
        cornerRadius = ScreenScaler.getInstance().scaleHeight(10);

        strokeColor = ContextCompat.getColor(getContext(), R.color.agree_description_stroke);
        strokeWidth = ScreenScaler.getInstance().scaleHeight(2);
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);

        // Size of the inner box once a strokeWidth band is taken off each side; with width 100 and
        // strokeWidth 2 it is 96, which places the inner box from 2 to 98.
        final int strokeBoxWidth = width - (strokeWidth * 2);
        final int strokeBoxHeight = height - (strokeWidth * 2);

        // 테두리
        {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(strokeColor);
            // This rectangle is filled, not stroked: it covers the whole view in the stroke color
            // and becomes the border once the inner fill covers its middle.
            canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        }

        // 배경
        {
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(backgroundColor);
            // This fill is drawn after the outer one so it paints over it; swapping the two blocks
            // would hide the background under the stroke color.
            canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth, strokeWidth + strokeBoxWidth, strokeWidth + strokeBoxHeight), cornerRadius, cornerRadius, paint);
        }

    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
