/*
 * Returns the host app's string resource named locale, which the banner and flag requests send as
 * their locale field.
 */
package com.valravan.sdk;

import android.annotation.TargetApi;
import android.content.Context;

public class LocaleReader {
	
	/**
	 * 스트링 id값으로 로케일 읽기
	 * @param context
	 */
	@TargetApi(23)
	public static String getLocale(Context context) {
		String locale = context.getString(context.getResources().getIdentifier("locale","string",context.getPackageName()));
		return locale;
	}

}
