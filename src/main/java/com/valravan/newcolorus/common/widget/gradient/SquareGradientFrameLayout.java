package com.valravan.newcolorus.common.widget.gradient;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GradientFrameLayout 으로부터 확장된 클래스로서, 정방향 크기를 가진다.
 */

public class SquareGradientFrameLayout extends GradientFrameLayout {

  //Constructors
  public SquareGradientFrameLayout(Context context) { this(context, null);}
  public SquareGradientFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    // The width spec is passed for both dimensions, so the height always follows the width and the
    // view stays square.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    //notice : 항상 width 가 default 가 된다.
  }
}
