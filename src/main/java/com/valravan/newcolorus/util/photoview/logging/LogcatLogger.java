/*
 * Logger that writes to Android logcat at debug and info levels, returning each Log call's result.
 */
package com.valravan.newcolorus.util.photoview.logging;

import android.util.Log;

public class LogcatLogger implements Logger {
  @Override
  public int debug(String tag, String message) {
    return Log.d(tag, message);
  }

  @Override
  public int info(String tag, String message) {
    return Log.i(tag, message);
  }
}
