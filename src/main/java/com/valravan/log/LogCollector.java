package com.valravan.log;

import android.app.Activity;

import com.valravan.sdk.Logger;

import java.util.Arrays;

import org.json.JSONArray;

public class LogCollector {

	/**
	 * 통계 로그 한 건을 기록한다.
	 * values[0] 유저 아이디, values[1] 로그 타입("1" 유저 상태, "2" 인디위디드, "3" 재화 증감, "4" 재화 교환, "8" 로그아웃), 나머지는 타입별 항목
	 * @param activity 현재 화면 (없으면 "")
	 * @param values 로그 항목
	 */
	public static void collectLog(Activity activity, String... values) {
		String screen = activity != null ? activity.getClass().getSimpleName() : "";
		// Here the entry only goes to Logger, as a JSON array such as ["u1","8"].
		Logger.log("collectLog " + screen + " : " + new JSONArray(Arrays.asList(values)));
	}
}
