/*
 * Makes a WorkView square by measuring with the width spec in both directions.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquareWorkView extends WorkView{
    public SquareWorkView(Context context) {
        this(context, null);
    }

    public SquareWorkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // 정사각형 뷰
        setSizeByWidth(width);

        // Passing the width spec as the height spec as well makes the measured height follow the
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
