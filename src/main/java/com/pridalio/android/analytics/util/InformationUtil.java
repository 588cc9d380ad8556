/*
 * Holds device, network and locale facts for analytics in static fields shared by the whole
 * process. Some getters fill their field lazily from Build or Calendar on first call and reuse it
 * afterwards. Others return only what a setter or initialize(Context) stored, so they give null
 * until initialize has run. User ids and the device UUID are read through the AnalyticsSettings
 * singleton rather than cached here, except the UUID, which is kept after its first lookup.
 */
package com.pridalio.android.analytics.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridalio.android.analytics.googleplayservices.GooglePlayServicesManager;
import com.pridalio.android.analytics.settings.AnalyticsSettings;

import java.util.Calendar;
import java.util.Locale;

public class InformationUtil {

	/**
	 * Null means not yet computed or set; the lazy getters test for null, so once a value is
	 * stored it is never recomputed.
	 */
	static String deviceModel;
	static String carrierName;
	static String osName;
	static String osVersion;
	static String ipAddress;
	static String timeZoneId;
	static String countryCode;
	static String language;
	static String locale;
	static String appKey;
	static String uuid;
	public static boolean enabled;

	public static String getAnalyticsUserId() {
		return AnalyticsSettings.getInstance().getAdvertisingId();
	}

	public static boolean isLoggingEnabled() {
		// Logging is gated on the settings' isPromotionLimited flag; every checked AnalyticsLog
		// call consults it at call time.
		return AnalyticsSettings.getInstance().isPromotionLimited();
	}

	public static String getDeviceModel() {
		if (deviceModel == null) {
			// For example, manufacturer "Google" and model "Pixel" give "Google-Pixel".
			deviceModel = Build.MANUFACTURER + "-" + Build.MODEL;
		}

		return deviceModel;
	}

	public static String getCarrierName() {
		return carrierName;
	}

	public static void setCarrierName(String carrierName) {
		InformationUtil.carrierName = carrierName;
	}

	public static String getOsName() {
		if (osName == null) {
			osName = "Android";
		}

		return osName;
	}

	public static String getOsVersion() {
		if (osVersion == null) {
			osVersion = Build.VERSION.RELEASE;
		}

		return osVersion;
	}

	public static String getIpAddress() {
		return ipAddress;
	}

	public static void setIpAddress(String ipAddress) {
		InformationUtil.ipAddress = ipAddress;
	}

	public static String getTimeZoneId() {
		if (timeZoneId == null) {
			// The zone id is captured once, so a later change of the device time zone is not seen
			// by this getter.
			timeZoneId = Calendar.getInstance().getTimeZone().getID();
		}

		return timeZoneId;
	}

	public static String getCountryCode() {
		return countryCode;
	}

	public static void setCountryCode(String countryCode) {
		InformationUtil.countryCode = countryCode;
	}

	public static void setLanguage(String language) {
		InformationUtil.language = language;
	}

	public static String getLocale() {
		return locale;
	}

	public static void setLocale(String locale) {
		InformationUtil.locale = locale;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static long getTimestamp() {
		// Integer division truncates to whole seconds since the epoch, e.g. 1500 ms becomes 1.
		return System.currentTimeMillis() / 1000L; // 초 단위
	}

	public static String getLoggingUserId() {

		// Only the exact value "N" selects the advertising id; any other value, including "n",
		// returns the stored logging id instead.
		if (AnalyticsSettings.getInstance().getValue("useLoggingUserId").equals("N")) {
			// default
			return getAnalyticsUserId();
		} else {
			String userId = AnalyticsSettings.getInstance().getValue("logging_userId");

			// An id that StringUtils.isEmpty reports as empty is returned as "", so callers on
			// this branch get no null.
			if (StringUtils.isEmpty(userId)) {
				userId = "";
			}

			return userId;
		}

	}

	/**
	 * 주입된 userId 값을 설정에 저장한다.
	 */
	public static void setLoggingUserId(String userId) {
		AnalyticsSettings.getInstance().putValue("logging_userId", userId);
	}

	public static String getUuid() {
		// A non-empty cached UUID returns at once; the settings lookup runs only while the field
		// is null, so a cached empty string is returned without a new lookup.
		if (!StringUtils.isEmpty(uuid)) {
			return uuid;
		}

		if (uuid == null) {
			uuid = AnalyticsSettings.getInstance().getDeviceUuid();
			AnalyticsLog.debug("InformationUtil", "UUID (using UUID) : " + uuid);
		}

		return uuid;
	}
	

	static volatile boolean initialized = false;

	public static void markInitialized() {
		initialized = true;
	}
	
	public static void initialize(Context context) {
		Locale currentLocale = context.getResources().getConfiguration().locale;
		StringBuffer sb = new StringBuffer();
		// Builds "language_COUNTRY", e.g. "en" and "US" give "en_US"; a locale with no country
		// gives "en_".
		sb.append(currentLocale.getLanguage()).append("_").append(currentLocale.getCountry());
		String localeString = sb.toString();
		setLocale(localeString);

		String tmp = currentLocale.getLanguage();
		if (StringUtils.isEmpty(tmp)) {
			tmp = "";
		}
		setLanguage(tmp);

		// 중국어 locale은 간체/번체 표기로 변환한다.
		if (localeString.equalsIgnoreCase("zh_CN")) {
			setLocale("zh-Hans_CN");
			setLanguage("zh-Hans");
		} else if (localeString.equalsIgnoreCase("zh_TW")) {
			setLocale("zh-Hant_TW");
			setLanguage("zh-Hant");
		}

		String carrierName = "";
		String countryCode = "";

		// Telephony access may throw; the finally block still stores a carrier ("" when empty) and
		// an uppercased country, falling back to the default locale's country, e.g. "kr" becomes
		// "KR".
		try {
			// Default Carrier Name
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			carrierName = telManager.getNetworkOperatorName();
			countryCode = telManager.getNetworkCountryIso();

		} catch (Exception e) {
			AnalyticsLog.error("InformationUtil", "TelephonyManager Exception => " + e.getMessage());
		} finally {
			setCarrierName(StringUtils.isEmpty(carrierName) ? "" : carrierName);

			if (!StringUtils.isEmpty(countryCode))
				setCountryCode(countryCode.toUpperCase());
			else
				setCountryCode(Locale.getDefault().getCountry().toUpperCase());
		}

		// NetworkUtil.getIpAddress is static, so this does not need NetworkUtil.init to have run.
		setIpAddress(NetworkUtil.getIpAddress());

		
	}

	static public void initializeGooglePlay(Context context, final InitCallback callback) {
		GooglePlayServicesManager.initialize(context, callback);
	}
	
	public interface InitCallback {
		public void onInitialized();
	}
	
	
}
