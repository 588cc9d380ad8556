/*
 * Drives a fling with the OverScroller it inherits, reusing the parent's fling, stop and position
 * calls, and overrides only the per-frame step so each call advances that scroller exactly once.
 */
package com.valravan.newcolorus.util.photoview.fling;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ModernOverScrollerFlinger extends OverScrollerFlinger {

  public ModernOverScrollerFlinger(Context context) {
    super(context);
  }

  /*
   * Steps the scroller directly, without the parent's pending-start step.
   */
  @Override
  public boolean computeScrollOffset() {
    return scroller.computeScrollOffset();
  }

}
