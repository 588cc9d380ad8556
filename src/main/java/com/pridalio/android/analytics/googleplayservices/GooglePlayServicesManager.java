/*
 * Reads the Google Play advertising ID and its limit-ad-tracking flag and saves both through
 * AnalyticsSettings, which the getters read later. initialize keeps the application context in a
 * static field. The callback overload then reads the ID on a new thread, since fetchAdvertisingId
 * blocks. getTrackId and isTrackEnabled read only AnalyticsSettings and do not use their context
 * argument.
 */
package com.pridalio.android.analytics.googleplayservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pridalio.android.analytics.settings.AnalyticsSettings;
import com.pridalio.android.analytics.util.AnalyticsLog;
import com.pridalio.android.analytics.util.InformationUtil;

/**
 * Google Play 서비스의 광고 ID를 얻어 AnalyticsSettings에 저장한다.
 */
public class GooglePlayServicesManager {
	static GooglePlayServicesManager instance = new GooglePlayServicesManager();
	static Context appContext;

	private GooglePlayServicesManager() {
	}

	public static GooglePlayServicesManager getInstance() {
		return instance;
	}

	/**
	 * 광고 ID를 읽을 context를 저장한다. context가 없으면 false.
	 */
	public static boolean initialize(Context context) {
		if (context == null) {
			return false;
		}
		// Keeping the application context rather than the given one stops the static field from
		// holding on to an Activity.
		appContext = context.getApplicationContext();
		return true;
	}

	/**
	 * 백그라운드에서 광고 ID를 읽어 저장한 뒤 callback을 호출한다.
	 */
	public static boolean initialize(Context context, final InformationUtil.InitCallback callback) {
		if (initialize(context) == false) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				getInstance().fetchAdvertisingId(appContext);
				// The callback runs on the background thread, not the main thread. It is also
				// called after a failed fetch, when the saved ID may be an older value or none.
				if (callback != null) {
					callback.onInitialized();
				}
			}
		}).start();
		return true;
	}

	/**
	 * 메인 스레드에서 호출하면 안 된다. 실패하면 저장된 값을 돌려준다.
	 */
	public String fetchAdvertisingId(Context context) {
		AnalyticsSettings settings = AnalyticsSettings.getInstance();
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			settings.saveAdvertisingId(context, info.getId(), info.isLimitAdTrackingEnabled());
		} catch (Exception e) {
			AnalyticsLog.error("GooglePlayServicesManager", e.getMessage());
		}
		return settings.getAdvertisingId();
	}

	public String getTrackId(Context context) {
		return AnalyticsSettings.getInstance().getAdvertisingId();
	}

	public boolean isTrackEnabled(Context context) {
		return !AnalyticsSettings.getInstance().isPromotionLimited();
	}
}
