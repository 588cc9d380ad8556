/*
 * Draws the same edge bars as the stroke layout on a square image-loading view: after the normal
 * drawing, dispatchDraw paints one filled rect for each side enabled in a bitmask. The settings
 * come only from the BasicStroke attributes read at inflation, and there is no runtime setter. A
 * view built without attributes therefore keeps zero width and a transparent color and shows no
 * bars.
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
import com.valravan.newcolorus.common.widget.loadimage.SquareLoadImageView;

public class StrokeSquareLoadImageView extends SquareLoadImageView {
    private int strokeColor;
    private float strokeWidth;
    private int strokeOffset;
    private int strokeSides;

    public StrokeSquareLoadImageView(Context context) {
        this(context, null);
    }

    public StrokeSquareLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initStyle() {
        super.initStyle();
    }

    @Override
    public void readAttributes(AttributeSet attrs) {
        super.readAttributes(attrs);
        // Without attributes the fields keep their zero defaults; color 0 is fully transparent, so
        // nothing shows.
        if (ObjectUtils.isNull(attrs)) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.BasicStroke);
        int colorResId = a.getResourceId(0, R.color.transparent);
        int strokeWidthSource = a.getInt(2, 0);
        int strokeOffsetSource = a.getInt(1, 0);
        int strokeSidesSource = a.getInt(3, 15);
        a.recycle();

        this.strokeColor = ContextCompat.getColor(getContext(), colorResId);
        // Thickness and inset from XML go through the shared ScreenScaler height scaling before
        // being stored as pixels.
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
            canvas.drawRect(this.strokeOffset, 0, (float) (this.getWidth() - this.strokeOffset), this.strokeWidth, paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 4)) {
            // Right bar starts strokeWidth pixels in from the right edge: view width 200 and
            // stroke 3 give x 197..200, inset vertically by the offset like the left bar.
            canvas.drawRect((float) (this.getWidth() - this.strokeWidth), this.strokeOffset, (float) (this.getWidth()), (float) (this.getHeight() - this.strokeOffset), paint);
        }
        if (AndroidUtils.hasFlag(this.strokeSides, 8)) {
            canvas.drawRect(this.strokeOffset, (float) (this.getHeight() - this.strokeWidth), (float) (this.getWidth() - this.strokeOffset), (float) (this.getHeight()), paint);
        }
    }
}
