package com.pridalio.android.analytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 
 * Manifest에서 설정된 값을 얻어오기 위한 유틸리티 메소드 클래스이다.
 * 
 */
public class MetaUtil {
	
	/**
	 * 메타 데이터그룹의 값을 읽어드린다. (string)
	 * @return 키에 해당하는 값 (string) 
	 */
	public static String getMetaDataString(Context context, final String key) {
		// Reads meta-data declared in the application's manifest.
		context = context.getApplicationContext();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// ai.metaData is null when the manifest declares no meta-data, which throws here.
			String value = ai.metaData.getString(key);
			AnalyticsLog.debug("MetaUtil", "Manifest MetatData - Key:" + key + " / Value:" + value);
			return value;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 메타 데이터그룹의 값을 읽어드린다. (boolean)
	 * @return 키에 해당하는 값 (boolean) 
	 */
	public static Boolean getMetaDataBoolean(Context context, String key) {
		context = context.getApplicationContext();
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getBoolean yields false for a missing key or one not stored as a boolean.
			Boolean value = ai.metaData.getBoolean(key);
			AnalyticsLog.debug("MetaUtil", "Manifest MetatData - Key:" + key + " / Value:" + value);
			return value;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The package lookup failing gives false, same as an absent key.
		return false;
	}
	
}
