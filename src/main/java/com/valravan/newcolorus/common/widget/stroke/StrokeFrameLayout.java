/*
 * Frame layout that draws straight stroke bars along chosen edges, over its children, each bar
 * optionally shortened by an inset at both ends. readAttributes takes the colour, width, inset and
 * side mask from the BasicStroke styleable. The three setters replace them at runtime through
 * setStrokeWithInset, which invalidates, and dispatchDraw paints one rectangle per flagged side
 * after the children.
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
import com.valravan.newcolorus.common.basic.BaseFrameLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class StrokeFrameLayout extends BaseFrameLayout {

    /**
     * ARGB stroke colour; attribute default is transparent.
     */
    private int strokeColor;
    private float strokeWidth;
    private int inset;
    /**
     * Side mask using 1 left, 2 top, 4 right, 8 bottom; the attribute default 15 draws all four.
     */
    private int sides;

    public StrokeFrameLayout(Context context) {
        this(context, null);
    }

    public StrokeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // Without attributes, the mask stays 0 and no bar is drawn.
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
     * Bars are painted after super.dispatchDraw, so they sit on top of the children. With a 200 x
     * 100 view, width 2 and inset 10, the left bar spans x 0..2 and y 10..90, and the top bar
     * spans x 10..190 and y 0..2.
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
     * Values are used as given, without scaling, and color must already be an ARGB value.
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
     * A zero mask means no side is flagged, so nothing is drawn.
     */
    public void clearStroke() {
        setStrokeWithInset(0, 0, 0, 0);
    }
}
