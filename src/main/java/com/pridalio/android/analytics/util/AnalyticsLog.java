/*
 * Thin wrapper over android.util.Log that prefixes each tag with "Analytics:"; debug, info and
 * error write only while InformationUtil.isLoggingEnabled() returns true, and infoUnchecked always
 * writes.
 */
package com.pridalio.android.analytics.util;

import android.util.Log;

public class AnalyticsLog {

	/**
	 * Output depends on InformationUtil.isLoggingEnabled(); when it is false nothing is written.
	 */
	public static void debug(final String tag, final String message) {
		if (InformationUtil.isLoggingEnabled()) {
			Log.d("Analytics:" + tag, message);
		}
	}

	public static void info(final String tag, final String message) {
		if (InformationUtil.isLoggingEnabled()) {
			Log.i("Analytics:" + tag, message);
		}
	}
	
	public static void error(final String tag, final String message) {
		
		if (InformationUtil.isLoggingEnabled()) {
			StringBuffer buf = new StringBuffer();
			// Error text gets an "error => " prefix and a trailing newline, so "timeout" logs as
			// "error => timeout\n".
			buf.append("error => ").append(message).append("\n");
			Log.e("Analytics:" + tag, buf.toString());
		}

	}
	
	/**
	 * Skips the logging gate, so this line appears even when the checked methods stay silent.
	 */
	public static void infoUnchecked(final String tag, final String message) {
		Log.i("Analytics:" + tag, message);
	}
	
	

}
