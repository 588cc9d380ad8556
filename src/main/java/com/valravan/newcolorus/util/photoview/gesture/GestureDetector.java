/*
 * Contract for touch detectors: each MotionEvent goes to onTouchEvent, and callbacks go to the set
 * listener.
 */
package com.valravan.newcolorus.util.photoview.gesture;

import android.view.MotionEvent;

public interface GestureDetector {

  public boolean onTouchEvent(MotionEvent ev);

  public boolean isScaling();

  public boolean isDragging();

  public void setOnGestureListener(OnGestureListener listener);

}
