/*
 * Linear layout that paints edge stroke bars over its children in the same way as
 * StrokeFrameLayout, with identical fields, attribute indices and setters. readAttributes fills
 * the colour, scaled width, scaled inset and side mask from the BasicStroke styleable.
 * dispatchDraw draws one rectangle for each flagged side after the children, and every setter
 * funnels into setStrokeWithInset, which repaints.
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
import com.valravan.newcolorus.common.basic.BasicLinearLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class StrokeLinearLayout extends BasicLinearLayout {

    /**
     * Colour resolved to ARGB, transparent unless the attribute sets it.
     */
    private int strokeColor;
    private float strokeWidth;
    private int inset;
    /**
     * Side bits: 1 left, 2 top, 4 right, 8 bottom; all four are set by the attribute default 15.
     */
    private int sides;

    public StrokeLinearLayout(Context context) {
        this(context, null);
    }

    public StrokeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // Without attributes, nothing is flagged, so no bar is painted.
        if(ObjectUtils.isNull(attrs)) return;

        final Context context = getContext();
        final TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.Styleable.BasicStroke);

        final int color = attributes.getResourceId(0, R.color.transparent);
        final int strokeWidth = attributes.getInt(2, 0);
        final int inset = attributes.getInt(1, 0);
        final int sides = attributes.getInt(3, 15);

        attributes.recycle();

        this.strokeColor = ContextCompat.getColor(getContext(), color);
        this.strokeWidth = ScreenScaler.getInstance().scaleHeight(strokeWidth);
        this.inset = ScreenScaler.getInstance().scaleHeight(inset);
        this.sides = sides;
    }

    /**
     * Drawing after the children keeps the bars visible above them. The inset trims both ends of
     * each bar: in a 300 x 60 view with width 4 and inset 5, the bottom bar spans x 5..295 and y
     * 56..60.
     */
    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        Paint paint;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);

        /* side flags: 1 left, 2 top, 4 right, 8 bottom */
        if(AndroidUtils.hasFlag(sides, 1)) {
            canvas.drawRect(0, inset, strokeWidth, getHeight() - inset, paint);
        }
        if(AndroidUtils.hasFlag(sides, 2)) {
            canvas.drawRect(inset, 0, getWidth() - inset, strokeWidth, paint);
        }
        if(AndroidUtils.hasFlag(sides, 4)) {
            canvas.drawRect(getWidth() - strokeWidth, inset, getWidth(), getHeight() - inset, paint);
        }
        if(AndroidUtils.hasFlag(sides, 8)) {
            canvas.drawRect(inset, getHeight() - strokeWidth, getWidth() - inset, getHeight(), paint);
        }
    }

    /**
     * Shorthand for a stroke with zero inset; arguments are unscaled and the colour is ARGB.
     */
    public void setStroke(int color, int strokeWidth, int sides) {
        setStrokeWithInset(color, strokeWidth, 0, sides);
    }

    public void setStrokeWithInset(int color, int strokeWidth, int inset, int sides) {
        strokeColor = color;
        this.strokeWidth = strokeWidth;
        this.inset = inset;
        this.sides = sides;
        invalidate();
    }

    /**
     * Zeroes every value so that no side matches a flag.
     */
    public void clearStroke() {
        setStrokeWithInset(0, 0, 0, 0);
    }
}
