/*
 * Grid view that replaces the parent's height spec with AT_MOST and a very large size, so its
 * height is set by its content rather than capped by the parent.
 */
package com.valravan.newcolorus.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valravan.newcolorus.common.basic.BaseGridView;

public class ExpandHeightGridView extends BaseGridView {

  public ExpandHeightGridView(Context context) {
    this(context, null);
  }

  public ExpandHeightGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(16777215, MeasureSpec.AT_MOST));
  }
}
