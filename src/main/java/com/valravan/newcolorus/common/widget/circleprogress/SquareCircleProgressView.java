/*
 * Measures with the width spec for both dimensions, so the view comes out square at the width's
 * size and the ring can fill all of it.
 */
package com.valravan.newcolorus.common.widget.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

public class SquareCircleProgressView extends CircleProgressView {

    public SquareCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 너비 기준으로 정사각형 크기를 측정
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
