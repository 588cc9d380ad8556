/*
 * Adds pinch zoom to the multi-pointer drag and fling detector by using the platform
 * ScaleGestureDetector. Each event goes to the scale detector before the superclass, so both see
 * the same stream and the superclass can ask isScaling while handling it.
 */
package com.valravan.newcolorus.util.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch zoom to the multi-pointer drags and flings.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class FroyoGestureDetector extends MultiPointerGestureDetector {

  protected final ScaleGestureDetector scaleDetector;

  public FroyoGestureDetector(Context context) {
    super(context);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // A NaN or infinite factor is not passed on; returning false makes the detector keep its
        // earlier span as the base for the next factor.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
          return false;
        }
        listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
      }
    });
  }

  @Override
  public boolean isScaling() {
    // PhotoZoomHelper uses this to ignore drags while a pinch is under way.
    return scaleDetector.isInProgress();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    scaleDetector.onTouchEvent(ev);
    return super.onTouchEvent(ev);
  }
}
