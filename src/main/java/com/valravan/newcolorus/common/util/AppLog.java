/*
 * Provides info, debug and error logging calls whose bodies are empty, so every message passed in
 * is discarded.
 */
package com.valravan.newcolorus.common.util;

public class AppLog {
    public static void info(String message) {
    }

    public static void debug(String message) {
    }

    public static void error(String message) {
    }
}
