/*
 * Extends the single-pointer detector to follow one chosen pointer during multi-touch. Before
 * passing each event to the parent, onTouchEvent updates the active pointer id from down, up,
 * cancel and pointer-up actions, then resolves that id to an index. getActiveX and getActiveY read
 * that index and fall back to the primary coordinates if the indexed read throws.
 */
package com.valravan.newcolorus.util.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.valravan.newcolorus.util.photoview.Compat;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerGestureDetector extends CupcakeGestureDetector {

  private static final int INVALID_POINTER_ID = -1;

  private int activePointerId = INVALID_POINTER_ID;
  private int activePointerIndex = 0;

  public MultiPointerGestureDetector(Context context) {
    super(context);
  }

  @Override
  float getActiveX(MotionEvent ev) {
    try {
      return ev.getX(activePointerIndex);
    } catch (Exception e) {
      return ev.getX();
    }
  }

  @Override
  float getActiveY(MotionEvent ev) {
    try {
      return ev.getY(activePointerIndex);
    } catch (Exception e) {
      return ev.getY();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {

    int action = ev.getAction();
    // Masking drops the pointer index bits from the action, so ACTION_POINTER_UP matches whichever
    // pointer lifted.
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        activePointerId = ev.getPointerId(0);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        activePointerId = INVALID_POINTER_ID;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        final int pointerIndex = Compat.getPointerIndex(ev.getAction());
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == activePointerId) {
          // This was our active pointer going up. Choose a new
          // active pointer and adjust accordingly.
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          activePointerId = ev.getPointerId(newPointerIndex);
          lastX = ev.getX(newPointerIndex);
          lastY = ev.getY(newPointerIndex);
        }
        break;
    }

    // With no active pointer, id 0 is looked up instead; the index is refreshed on every event,
    // since indices can shift as pointers come and go.
    activePointerIndex = ev.findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId : 0);

    return super.onTouchEvent(ev);
  }
}
