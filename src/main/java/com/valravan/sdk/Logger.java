package com.valravan.sdk;

import android.util.Log;

public class Logger {
	
	/**
	 * 기본 로그메소드
	 * @param msg
	 */
	public static void log(String msg) {
		// All SDK output goes to the debug log under the tag "PartnerSDK".
		Log.d("PartnerSDK", msg);
	}
}
