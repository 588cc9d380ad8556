/*
 * Linear layout that paints a white rounded card with a translucent black shadow offset down and
 * to the right. readAttributes takes the radius from the RoundedCorner styleable and the shadow
 * size from the Shadow styleable, scales both, and pads the right and bottom edges by the shadow
 * size. drawForeground paints the shadow and then the fill, which share the paints built in
 * initialize. With a shadow size of zero, nothing is painted.
 */
package com.valravan.newcolorus.common.widget.shadowview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.valravan.newcolorus.AttrIds;
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class ShadowLinearLayout extends BasicLinearLayout {
    /**
     * Added to the scaled shadow size; at 0 it adds nothing.
     */
    protected final int defaultOffset = 0;
    /**
     * Alpha, on the 0 to 255 scale, applied to the black shadow paint.
     */
    protected final int shadowAlpha = 80;

    private Paint shadowPaint;
    private Paint fillPaint;
    private int radius;
    private int shadowSize;
    private int extraOffset;

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLinearLayout(Context context) {
        this(context, null);
    }

    @Override
    public void initialize(AttributeSet attrs) {
        super.initialize(attrs);
        // Layouts skip their own drawing by default, so this flag is cleared to let the custom
        // painting run.
        setWillNotDraw(false);
        initShadowPaint();
        initFillPaint();
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // Without attributes, shadowSize stays 0 and drawForeground paints nothing.
        if(ObjectUtils.isNull(attrs)) return;

        int radius;
        int shadowSize;

        // The styled attributes are resolved through the application context's theme, not the
        // view's own context.
        TypedArray roundedCorner = getContext().getApplicationContext().obtainStyledAttributes(attrs, AttrIds.Styleable.RoundedCorner);
        // Same RoundedCorner index that the rounded views read as outsideRadius.
        radius = roundedCorner.getInt(7, 0);
        roundedCorner.recycle();

        TypedArray shadow = getContext().getApplicationContext().obtainStyledAttributes(attrs, AttrIds.Styleable.Shadow);
        shadowSize = shadow.getInt(0, 0);
        shadow.recycle();

        this.radius = ScreenScaler.getInstance().scaleHeight(radius);
        this.shadowSize = ScreenScaler.getInstance().scaleHeight(shadowSize);
        extraOffset = ScreenScaler.getInstance().scaleHeight(defaultOffset);
        this.shadowSize += extraOffset;

        // The padding keeps children clear of the strip where the shadow shows; for example,
        // shadowSize 8 reserves 8 units on the right and bottom.
        setPadding(0, 0, this.shadowSize, this.shadowSize);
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
    }

    @Override
    public void onLayoutSize(int w, int h) {
        super.onLayoutSize(w, h);
    }

    /**
     * The order matters because the fill must cover the shadow. With w = 100, h = 50 and
     * shadowSize 8, the shadow spans 8..100 by 8..50 and the fill spans 0..92 by 0..42. Only an
     * 8-unit band on the right and bottom shows the shadow.
     */
    @Override
    public void drawForeground(Canvas canvas, int w, int h) {
        super.drawForeground(canvas, w, h);

        if(shadowSize <= 0) return;
        drawShadow(canvas);
        drawFill(canvas);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }

    protected void initShadowPaint() {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(shadowAlpha);
    }

    protected void initFillPaint() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Shifted by shadowSize from the top-left, reaching the full view size.
     */
    protected void drawShadow(Canvas canvas) {
        canvas.drawRoundRect(new RectF(shadowSize, shadowSize, getWidth(), getHeight()), radius, radius, shadowPaint);
    }

    /**
     * Pulled in by shadowSize from the bottom-right, so it sits over the shadow except at the
     * band.
     */
    protected void drawFill(Canvas canvas) {
        canvas.drawRoundRect(new RectF(0, 0, getWidth() - shadowSize, getHeight() - shadowSize), radius, radius, fillPaint);
    }
}
