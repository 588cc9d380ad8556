/*
 * Keeps one integer per main tab in a static map shared across the app; reading a tab that was
 * never set returns 0.
 */
package com.valravan.newcolorus.info;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;

import java.util.HashMap;

public class TabInfo {
	public enum TabType {
		MY_WORK,
		CONTEST,
		GALLERY,
		SHOP;
	}

	private static HashMap<TabType, Integer> tabValues = new HashMap<>(); // 탭별 값이 들어갑니다.

	public static void resetTabs() {
		AppLog.error("여기를 들어옵니다 초기화.");
		tabValues = new HashMap<>();
	}

	public static void setTabValue(TabType tabType, int value) {
		// Rebuilds the map if it is null, so the put below never runs on a null map.
		if (ObjectUtils.isNull(tabValues)) resetTabs();

		tabValues.put(tabType, value);
	}

	public static int getTabValue(TabType tabType) {
		if (ObjectUtils.isNull(tabValues)) resetTabs();

		// get returns null for a tab never set, which must not be unboxed directly.
		Integer idInt = tabValues.get(tabType);

		if (!ObjectUtils.isNull(idInt)) return idInt;

		return 0;
	}

}
