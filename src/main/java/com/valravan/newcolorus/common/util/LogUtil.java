package com.valravan.newcolorus.common.util;

/**
 * Log calls of the in-app billing code, handed on to AppLog.
 */
public class LogUtil {
    /**
     * A pure pass-through; any level filtering is done by AppLog.
     */
    public static void debug(String message) {
        AppLog.debug(message);
    }

    public static void info(String message) {
        AppLog.info(message);
    }
}
