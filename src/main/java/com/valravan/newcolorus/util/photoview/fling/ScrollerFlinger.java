/*
 * Adapts the plain Scroller to the Flinger contract, forwarding fling, stop, stepping and position
 * reads to the one scroller built in the constructor.
 */
package com.valravan.newcolorus.util.photoview.fling;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerFlinger extends Flinger {

  private final Scroller scroller;

  public ScrollerFlinger(Context context) {
    scroller = new Scroller(context);
  }

  @Override
  public boolean computeScrollOffset() {
    return scroller.computeScrollOffset();
  }

  @Override
  public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
    // Scroller has no overscroll, so overX and overY are dropped and the fling is held within the
    // min and max bounds.
    scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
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
