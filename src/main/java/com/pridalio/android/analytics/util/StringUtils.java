/*
 * Two static string helpers: a null-or-empty test, and Base64 of a string's UTF-8 bytes as one
 * unbroken line.
 */
package com.pridalio.android.analytics.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 요청 본문을 UTF-8 바이트의 Base64 문자열(줄바꿈 없음)로 만든다.
	 */
	public static String encode(String data) throws UnsupportedEncodingException {
		return Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
