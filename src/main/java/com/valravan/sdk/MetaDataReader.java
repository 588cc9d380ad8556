/*
 * Reads a string value from the host app's manifest meta-data. Returns null when there is no
 * meta-data bundle, when the key is absent, or when the lookup throws.
 */
package com.valravan.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataReader {
	/**
	 * 메타 데이터 읽어오는 메소드
	 * @param context
	 * @param key
	 * @return 메타 데이터값 (String)
	 */
	public static String readMetaData(Context context, String key) {
		String value = null;
		try {
			String packageName = context.getPackageName();
			ApplicationInfo info;
			info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				
			Bundle metaDataBundle = info.metaData;
			
			if (metaDataBundle != null)
				value = metaDataBundle.getString(key);
		} catch (Exception e) {
		}

		return value;
	}
}
