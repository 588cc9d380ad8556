/*
 * Draws the stroked circular image of CircleStrokeLoadImageView, then paints a white disc over its
 * centre that leaves an outer band, one stroke width wide, uncovered. Every other hook defers
 * unchanged to the parent; drawContent is the only one that adds work.
 */
package com.valravan.newcolorus.widget.purchase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.widget.stroke.CircleStrokeLoadImageView;

public class CirclePurchaseImageView extends CircleStrokeLoadImageView {

    public CirclePurchaseImageView(Context context) {
        this(context, null);
    }

    public CirclePurchaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet a) {
        super.readAttributes(a);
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
    public void updateSize(int w, int h) {
        super.updateSize(w, h);
    }

    @Override
    public void drawContent(Canvas canvas, int width, int height) {
        super.drawContent(canvas, width, height);
        // The cast to Options exposes getStrokeWidth and throws ClassCastException if options
        // holds any other type.
        Options o = (Options) this.options;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        // The disc is centred and its radius is reduced by the stroke width: for a 100 by 80 view
        // with stroke 4, radius = 80 / 2 - 4 = 36.
        canvas.drawCircle(width / 2f, height / 2f, (Math.min(width, height) / 2f) - o.getStrokeWidth(), paint);

    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
    }
}
