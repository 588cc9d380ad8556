package com.valravan.sdk;

import android.app.Activity;
import android.content.Context;

public class ToastTracker {

	/**
	 * Toast 초기화 및 toast유저 아이디 셋팅
	 * @param context
	 */
	public static void initToast(Context context) {
		com.pridalio.android.analytics.session.Analytics.setMonitoringActivity(false);
		com.pridalio.android.analytics.session.Analytics.initialize(context, MetaDataReader.readMetaData(context, "com.pridalio.android.analytics.key"), "YOUR_TOAST_ID", "1.0", true);
		// The user id is read once here, so set it in SessionState beforehand.
		com.pridalio.android.analytics.session.Analytics.setUserId(SessionState.getUserId(),true);
		// context must be an Activity, or the cast throws ClassCastException.
		com.pridalio.android.analytics.session.Analytics.traceActivation((Activity) context); // 토스트
	}

	/**
	 * 토스트 결제로그
	 * @param context
	 * @param purchase_price 가격
	 * @param purchase_name 상품명
	 * @param order_no 주문번호
	 * @param product_id 상품아이디
	 */
	public static void logToastPurchase(Context context, String purchase_price, String purchase_name, String order_no, String product_id) {
		// The price is passed as both amounts. A non-numeric price throws NumberFormatException.
		// The name and order number are not used.
		com.pridalio.android.analytics.session.Analytics.tracePurchase(product_id, Float.parseFloat(purchase_price), Float.parseFloat(purchase_price), "KRW", 1);
	}
}
