/*
 * Draws flat colored bars along chosen edges of a relative layout, painted after the children so
 * the bars sit on top of them. Color, thickness, end inset and a side bitmask come from the
 * BasicStroke styleable attributes at inflation, with thickness and inset passed through
 * ScreenScaler, or from setStroke at runtime, which also requests a redraw. dispatchDraw reads the
 * four fields on every pass, so a change shows on the next frame.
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
import com.valravan.newcolorus.common.basic.BaseRelativeLayout;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;

public class StrokeRelativeLayout extends BaseRelativeLayout {
    private int strokeColor;
    private float strokeWidth;
    /**
     * Inset in pixels cut from both ends of each bar along its edge, so a positive value keeps the
     * bars off the corners.
     */
    private int strokeOffset;
    private int strokeSides;

    public StrokeRelativeLayout(Context context) {
        this(context, null);
    }

    public StrokeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        if (ObjectUtils.isNull(attrs)) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.BasicStroke);
        // Missing attributes fall back to a transparent color, zero width and offset, and sides
        // 15, which is 1|2|4|8, so every side is enabled but nothing visible is painted until a
        // color and width are given.
        int colorResId = a.getResourceId(0, R.color.transparent);
        int strokeWidthSource = a.getInt(2, 0);
        int strokeOffsetSource = a.getInt(1, 0);
        int strokeSidesSource = a.getInt(3, 15);
        a.recycle();

        this.strokeColor = ContextCompat.getColor(getContext(), colorResId);
        this.strokeWidth = (float) ScreenScaler.getInstance().scaleHeight(strokeWidthSource);
        this.strokeOffset = ScreenScaler.getInstance().scaleHeight(strokeOffsetSource);
        this.strokeSides = strokeSidesSource;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.strokeColor);
        // side flags: 1 left, 2 top, 4 right, 8 bottom
        if (AndroidUtils.hasFlag(this.strokeSides, 1)) {
            // Left bar spans x 0..width and is inset vertically: height 100, offset 10 and width 2
            // give the rect (0, 10, 2, 90).
            canvas.drawRect(0, this.strokeOffset, this.strokeWidth, (float) (this.getHeight() - this.strokeOffset), paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 2)) {
            canvas.drawRect(this.strokeOffset, 0, (float) (this.getWidth() - this.strokeOffset), this.strokeWidth, paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 4)) {
            canvas.drawRect((float) (this.getWidth() - this.strokeWidth), this.strokeOffset, (float) (this.getWidth()), (float) (this.getHeight() - this.strokeOffset), paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 8)) {
            canvas.drawRect(this.strokeOffset, (float) (this.getHeight() - this.strokeWidth), (float) (this.getWidth() - this.strokeOffset), (float) (this.getHeight()), paint);
        }
    }

    /**
     * Values are stored as given, in pixels, without the ScreenScaler step used for XML
     * attributes; direction uses the same 1/2/4/8 side mask.
     */
    public void setStroke(int color, int width, int offset, int direction) {
        this.strokeColor = color;
        this.strokeWidth = (float) width;
        this.strokeOffset = offset;
        this.strokeSides = direction;
        this.invalidate();
    }

    public void clearStroke() {
        // All zeroes clear the side mask too, so no bar is drawn at all.
        setStroke(0, 0, 0, 0);
    }

}
