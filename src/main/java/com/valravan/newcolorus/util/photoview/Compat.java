package com.valravan.newcolorus.util.photoview;

import android.view.MotionEvent;

public class Compat {

  /**
   * The index of the pointer that an ACTION_POINTER_DOWN/UP action is about.
   */
  public static int getPointerIndex(int action) {
    // Example: action 0x0105 (ACTION_POINTER_DOWN of the second pointer) gives (0x0100) >> 8 = 1.
    return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
  }
}
