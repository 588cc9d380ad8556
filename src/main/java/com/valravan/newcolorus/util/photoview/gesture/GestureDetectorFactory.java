/*
 * Chooses a detector implementation by the running API level and attaches the listener before
 * returning it.
 */
package com.valravan.newcolorus.util.photoview.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

  public static GestureDetector createDetector(final Context context, final OnGestureListener listener) {

    GestureDetector detector;

    final int sdkVersion = Build.VERSION.SDK_INT;
    // Below Eclair the single-pointer detector is used, Eclair up to Froyo gets the multi-pointer
    // one, and Froyo and later get FroyoGestureDetector.
    if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
      detector = new CupcakeGestureDetector(context);
    } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
      detector = new MultiPointerGestureDetector(context);
    } else {
      detector = new FroyoGestureDetector(context);
    }

    detector.setOnGestureListener(listener);

    return detector;
  }

}
