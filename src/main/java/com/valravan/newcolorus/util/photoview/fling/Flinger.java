/*
 * Hides which fling scroller the platform offers so the fling code runs unchanged: getFlinger
 * picks one of three subclasses by SDK level (below Gingerbread, below Ice Cream Sandwich, and
 * newer), and callers then drive it through fling, computeScrollOffset and the position getters.
 */
package com.valravan.newcolorus.util.photoview.fling;

import android.content.Context;
import android.os.Build;

/**
 * A scroller that runs a fling: the newest kind the platform has.
 */
public abstract class Flinger {

  public static Flinger getFlinger(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
      return new ScrollerFlinger(context);
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return new OverScrollerFlinger(context);
    } else {
      return new ModernOverScrollerFlinger(context);
    }
  }

  public abstract boolean computeScrollOffset();

  public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);

  public abstract void forceFinished(boolean finished);

  public abstract boolean isFinished();

  public abstract int getCurrX();

  public abstract int getCurrY();
}
