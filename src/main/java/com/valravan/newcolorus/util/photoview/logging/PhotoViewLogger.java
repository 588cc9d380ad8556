package com.valravan.newcolorus.util.photoview.logging;

/**
 * Holds the shared Logger, a logcat logger set when the class loads, used by the gesture
 * detectors.
 */
public final class PhotoViewLogger {

  private static Logger logger = new LogcatLogger();

  public static Logger getLogger() {
    return logger;
  }
}
