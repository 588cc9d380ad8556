/*
 * Makes the loaded image a square whose side is the smaller of the view's height and its width
 * minus a screen-scaled allowance, recalculated on every measure pass. It also reports the inner
 * image view's bounds for callers that need them.
 */
package com.valravan.newcolorus.widget.result;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;

/**
 * 결과 이미지 불러오는 이미지뷰
 */
public class ResultLoadImageView extends LoadImageView {

    public ResultLoadImageView(Context context) {
        this(context, null);
    }

    public ResultLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Example, taking the scaled 76 as 76 px: in a 1080 by 1200 space, widthValue is 1004 and
        // the image becomes 1004 square; at height 800 it becomes 800 square.
        int widthValue = width - ScreenScaler.getInstance().scaleHeight(76);
        if (height > widthValue) {
            options.size(widthValue, widthValue);
        } else {
            options.size(height, height);
        }

        // Layout params are refreshed before super.onMeasure, so the new square size is used in
        // this same pass.
        updateLayoutParams();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The bounds come from the image view's position within its parent, so they are only
     * meaningful after layout; before layout all four values are 0.
     */
    public Rect getImageViewRect(){
        Rect r = new Rect();

        r.left = imageView.getLeft();
        r.top = imageView.getTop();
        r.right = imageView.getRight();
        r.bottom = imageView.getBottom();

        return r;
    }

}
