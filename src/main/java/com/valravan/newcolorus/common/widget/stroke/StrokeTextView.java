/*
 * Adds edge bars to a resizing text view. The BasicStroke attributes give a color, a thickness and
 * an end inset (both scaled by ScreenScaler) and a side bitmask. dispatchDraw paints one filled
 * rectangle for each enabled side after the normal drawing. Only XML sets these values, once, when
 * readAttributes runs.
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
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;

public class StrokeTextView extends ResizeTextView {
    private int strokeColor;
    private float strokeWidth;
    private int strokeOffset;
    private int strokeSides;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // Returns before touching the styleable array when there are no attributes, as when built
        // from code, so the stroke fields keep zero.
        if (ObjectUtils.isNull(attrs)) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.BasicStroke);
        int colorResId = a.getResourceId(0, R.color.transparent);
        // Index 2 holds the width and index 1 the offset; the defaults 0 and 15 mean no thickness
        // but all four sides selected.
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
            canvas.drawRect(0, this.strokeOffset, this.strokeWidth, (float) (this.getHeight() - this.strokeOffset), paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 2)) {
            // Top bar runs along y 0..width and is shortened by the offset at both ends: view
            // width 300 and offset 20 give x 20..280.
            canvas.drawRect(this.strokeOffset, 0, (float) (this.getWidth() - this.strokeOffset), this.strokeWidth, paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 4)) {
            canvas.drawRect((float) (this.getWidth() - this.strokeWidth), this.strokeOffset, (float) (this.getWidth()), (float) (this.getHeight() - this.strokeOffset), paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 8)) {
            // Bottom bar ends at the view's full height, so it covers the last strokeWidth pixel
            // rows.
            canvas.drawRect(this.strokeOffset, (float) (this.getHeight() - this.strokeWidth), (float) (this.getWidth() - this.strokeOffset), (float) (this.getHeight()), paint);
        }
    }

}
