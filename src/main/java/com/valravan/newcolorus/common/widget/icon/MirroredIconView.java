/*
 * An IconView that can flip its drawn content horizontally. setMirrored stores the flag and
 * invalidates, and dispatchDraw applies the flip before the normal drawing.
 */
package com.valravan.newcolorus.common.widget.icon;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 이미지를 대칭적으로 반전할 수 있는 IconView
 */

public class MirroredIconView extends IconView {

  //Member Variables
  private boolean mirrored;

  //Constructors
  public MirroredIconView (Context context) {
    this(context, null);
  }

  public MirroredIconView (Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  //Override Methods
  @Override
  protected void dispatchDraw (Canvas canvas) {
    if(this.mirrored == true) {
      // Translate then scale by -1 maps x to width minus x. In a 100-wide view, a pixel at 10
      // lands at 90.
      canvas.translate(getWidth(), 0);
      canvas.scale(-1, 1);
    }
    super.dispatchDraw(canvas);
  }

  //Getters & Setters
  public void setMirrored(boolean enabled) {
    this.mirrored = enabled;
    invalidate();
  }
}
