/*
 * View pager that, when given an AT_MOST height, shrinks to the height of its first child. It
 * measures normally, then measures child 0 at the pager's measured width with the measured height
 * as a cap. It then remeasures itself with that child's height as an exact spec.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valravan.newcolorus.common.basic.BasicViewPager;

public class HeightWrappingViewPager extends BasicViewPager {

  public HeightWrappingViewPager(Context context) {
    this(context, null);
  }

  public HeightWrappingViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // EXACTLY and UNSPECIFIED heights keep the first measurement as it is.
    boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;

    if(wrapHeight)
    {
      int width = getMeasuredWidth();
      int height  = getMeasuredHeight();

      int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

      // Restrict maximum to our size
      if (getChildCount() > 0) {

        // Example: with a 300px cap and a first child needing 120px, the pager ends 120px tall.
        // With no children, the second pass reuses the first pass's height exactly.
        View child = getChildAt(0);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        height = child.getMeasuredHeight();
      }

      // Measure again with the first child's height
      super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }
}
