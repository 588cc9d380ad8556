/*
 * An IconView kept square by measuring its height with the width spec.
 */
package com.valravan.newcolorus.common.widget.icon;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 뷰의 크기를 정사각으로 유지하는 IconView
 */

public class SquareIconView extends IconView {

  //Constructors
  public SquareIconView (Context context) {
    this(context, null);
  }

  public SquareIconView (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  //Override Methods
  @Override
  protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    // Passing widthMeasureSpec twice ignores the parent's height constraint entirely.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
