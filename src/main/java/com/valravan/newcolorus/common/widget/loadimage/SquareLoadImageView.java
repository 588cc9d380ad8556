/*
 * Makes the image view square by measuring it with the width's measure spec in place of the
 * height's, so the height follows the width constraint.
 */
package com.valravan.newcolorus.common.widget.loadimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * LoadImageView to respect 1 to 1 ratio.
 */

public class SquareLoadImageView extends LoadImageView {
    public SquareLoadImageView(Context context) {
        this(context, null);
    }

    public SquareLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
