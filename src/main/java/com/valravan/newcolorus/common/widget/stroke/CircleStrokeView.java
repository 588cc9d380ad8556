/*
 * View that paints two concentric circles, an outer disc in one colour and an inner disc of
 * smaller radius in another, leaving a ring as wide as the stroke. readAttributes resolves both
 * colours and scales the width from the CircleStrokeView styleable, and drawContent paints from
 * those fields on every draw.
 */
package com.valravan.newcolorus.common.widget.stroke;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseView;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class CircleStrokeView extends BaseView {
    /**
     * Resolved colours: innerColor defaults to transparent and outerColor to white.
     */
    private int innerColor;
    private int outerColor;
    /**
     * Scaled ring width, subtracted from the outer radius to get the inner one.
     */
    private int strokeWidth;

    public CircleStrokeView(Context context) {
        this(context, null);
    }

    public CircleStrokeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.CircleStrokeView);
        int innerColor = a.getResourceId(0, R.color.transparent);
        int outerColor = a.getResourceId(2, R.color.white);
        int strokeWidth = a.getInt(1, 0);
        a.recycle();

        this.innerColor = ContextCompat.getColor(getContext(), innerColor);
        this.outerColor = ContextCompat.getColor(getContext(), outerColor);
        this.strokeWidth = ScreenScaler.getInstance().scaleHeight(strokeWidth);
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
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void updateSize(int w, int h) {
        super.updateSize(w, h);
    }

    /**
     * The outer disc is drawn first and the inner disc over it. With w = 100, h = 80 and
     * strokeWidth 6, both are centred at (50, 40), with radii 40 and 34, leaving a 6-wide ring. A
     * transparent inner colour adds nothing on top, so the whole outer disc shows.
     */
    @Override
    public void drawContent(Canvas canvas, int w, int h) {
        super.drawContent(canvas, w, h);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        final float radius = Math.min(w, h) / 2.0f;

        paint.setColor(outerColor);
        canvas.drawCircle((float)w / 2, (float)h / 2, radius, paint);
        paint.setColor(innerColor);
        canvas.drawCircle((float)w / 2, (float)h / 2, radius - strokeWidth, paint);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
