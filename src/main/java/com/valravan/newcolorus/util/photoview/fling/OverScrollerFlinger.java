/*
 * Adapts an OverScroller to the Flinger contract so a caller can start a fling with overscroll
 * margins, step it once per frame through computeScrollOffset, and read the current position.
 * Every call forwards to the one scroller built in the constructor, and subclasses reach that same
 * scroller through the protected field.
 */
package com.valravan.newcolorus.util.photoview.fling;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerFlinger extends Flinger {

  private boolean isStartPending = false;
  protected final OverScroller scroller;

  public OverScrollerFlinger(Context context) {
    scroller = new OverScroller(context);
  }

  @Override
  public boolean computeScrollOffset() {
    // A pending start is advanced once before the actual step
    if (isStartPending) {
      scroller.computeScrollOffset();
      isStartPending = false;
    }

    return scroller.computeScrollOffset();
  }

  @Override
  public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
    // overX and overY are passed through, so the OverScroller may carry the position past the min
    // and max bounds by up to those distances.
    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
  }

  @Override
  public void forceFinished(boolean finished) {
    scroller.forceFinished(finished);
  }

  @Override
  public boolean isFinished() {
    return scroller.isFinished();
  }

  @Override
  public int getCurrX() {
    return scroller.getCurrX();
  }

  @Override
  public int getCurrY() {
    return scroller.getCurrY();
  }

}
