/*
 * Callbacks a detector sends: drag deltas, scale factors about a focus point, and fling starts
 * with velocities.
 */
package com.valravan.newcolorus.util.photoview.gesture;

public interface OnGestureListener {

  void onDrag(float dx, float dy);

  void onScale(float scaleFactor, float focusX, float focusY);

  void onFling(float startX, float startY, float velocityX, float velocityY);
}
