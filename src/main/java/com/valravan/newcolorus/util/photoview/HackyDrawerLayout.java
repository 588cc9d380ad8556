package com.valravan.newcolorus.util.photoview;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valravan.newcolorus.util.photoview.logging.PhotoViewLogger;

/**
 * A DrawerLayout that survives the pointer-index errors a zoomed child's multi-touch can raise
 * while the drawer intercepts touches.
 */
public class HackyDrawerLayout extends DrawerLayout {

  public HackyDrawerLayout(Context context) {
    super(context);
  }

  public HackyDrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Only IllegalArgumentException is caught. Any other exception still propagates.
    try {
      return super.onInterceptTouchEvent(ev);
    } catch (IllegalArgumentException e) {
      PhotoViewLogger.getLogger().debug("HackyDrawerLayout", "onInterceptTouchEvent: " + e.getMessage());
      // The event counts as not intercepted, so the child keeps the gesture instead of the app
      // crashing.
      return false;
    }
  }
}
