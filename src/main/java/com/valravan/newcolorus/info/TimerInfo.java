package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.DeviceInfo;

public class TimerInfo {
	private static long startTime;
	private static String startDate;

	/**
	 * 로그인 날짜에 로그인 이후 기기에서 경과한 시간을 더해 현재 시각 문자열을 구합니다.
	 */
	public static String getElapsedTime() {
		try {
			// Uptime keeps counting when the device clock changes, so the result stays tied to the
			// login time.
			long elapsedTime = DeviceInfo.getUptimeMillis() - startTime;

			String currentTime = DateInfo.shiftDate(startDate, elapsedTime, DateInfo.TimeType.SEC2);
			return currentTime;

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// On any failure an empty string is returned, and getTodayDateString then reformats that
		// empty string.
		return "";
	}

	/**
	 * 현재 시각으로 날짜를 구하고, 나머지 문자열은 00:00:00으로 대체됩니다.
	 */
	public static String getTodayDateString() {
		try {
			return DateInfo.reformatDate(getElapsedTime(), "yyyy-MM-dd 00:00:00");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 받은 시각을 로그인 날짜로 저장하고, 기기 기준 로그인 시각과 함께 타이머 기준값으로 읽어 둡니다.
	 */
	public static void initTimer(String time) {
		AppPreferences.setLoginDate(time);
		AppPreferences.saveLoginLocalTime();
		startTime = AppPreferences.getLoginLocalTime();
		startDate = AppPreferences.getLoginDate();
	}
}
