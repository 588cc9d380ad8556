/*
 * Turns a single-pointer touch stream into drag and fling callbacks on the listener. ACTION_DOWN
 * records the start point and obtains a VelocityTracker; ACTION_MOVE reports deltas once the
 * travel from the last point reaches the touch slop; ACTION_UP turns the tracked velocity into a
 * fling if it is fast enough. The tracker is recycled on up or cancel. Coordinates are read
 * through getActiveX and getActiveY, which a subclass can override to follow a chosen pointer. A
 * listener must be set before the first drag, since onDrag and onFling are called on it without a
 * null check.
 */
package com.valravan.newcolorus.util.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.valravan.newcolorus.util.photoview.logging.PhotoViewLogger;

public class CupcakeGestureDetector implements GestureDetector {

  @Override
  public void setOnGestureListener(OnGestureListener listener) {
    this.listener = listener;
  }

  private VelocityTracker velocityTracker;
  private boolean isDragging;

  /**
   * Point of the last reported drag; each onDrag delta is measured from here, and subclasses reset
   * it when the tracked pointer changes.
   */
  float lastX;
  float lastY;

  /**
   * Scaled distance in pixels a pointer must travel from the last point before movement counts as
   * a drag.
   */
  final float touchSlop;
  /**
   * Scaled speed in pixels per second that either axis must reach on release to produce a fling.
   */
  final float minFlingVelocity;

  protected OnGestureListener listener;

  public CupcakeGestureDetector(Context context) {
    final ViewConfiguration configuration = ViewConfiguration
        .get(context);
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    touchSlop = configuration.getScaledTouchSlop();
  }

  float getActiveX(MotionEvent ev) {
    return ev.getX();
  }

  float getActiveY(MotionEvent ev) {
    return ev.getY();
  }

  @Override
  public boolean isScaling() {
    return false;
  }

  @Override
  public boolean isDragging() {
    return isDragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        velocityTracker = VelocityTracker.obtain();
        if (null != velocityTracker) {
          velocityTracker.addMovement(ev);
        } else {
          PhotoViewLogger.getLogger().info("CupcakeGestureDetector", "Velocity tracker is null");
        }

        lastX = getActiveX(ev);
        lastY = getActiveY(ev);
        isDragging = false;
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        final float x = getActiveX(ev);
        final float y = getActiveY(ev);
        final float dx = x - lastX;
        final float dy = y - lastY;

        if (!isDragging) {
          // Use Pythagoras to see if drag length is larger than
          // touch slop
          isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
        }

        if (isDragging) {
          // lastX and lastY move only while dragging. Example with a slop of 8: a move of 3,4 from
          // the down point (length 5) is ignored, then a move to 6,8 (length 10) starts the drag
          // and reports the full 6,8.
          listener.onDrag(dx, dy);
          lastX = x;
          lastY = y;

          if (null != velocityTracker) {
            velocityTracker.addMovement(ev);
          }
        }
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        if (null != velocityTracker) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      }

      case MotionEvent.ACTION_UP: {
        if (isDragging) {
          if (null != velocityTracker) {
            lastX = getActiveX(ev);
            lastY = getActiveY(ev);

            // Compute velocity in pixels per second
            velocityTracker.addMovement(ev);
            velocityTracker.computeCurrentVelocity(1000);

            final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                .getYVelocity();

            // If the velocity reaches minVelocity, perform a fling
            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
              // The velocities are passed negated; a finger moving right at 1500 px/s gives
              // velocityX of -1500.
              listener.onFling(lastX, lastY, -vX, -vY);
            }
          }
        }

        // Recycle Velocity Tracker
        if (null != velocityTracker) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        break;
      }
    }

    // Every action, handled or not, is reported as consumed.
    return true;
  }
}
