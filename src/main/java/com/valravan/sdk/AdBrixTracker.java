package com.valravan.sdk;

import android.content.Context;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

/**
 * Static wrappers around adbrix tracking calls.
 */
public class AdBrixTracker {

	/**
	 * adbrix 초기화
	 * @param context
	 */
	public static void initAdBrix(Context context) {
		Logger.log("initADBrix");
		// Takes the user id from SessionState, which starts out empty, so set it before calling.
		IgawCommon.setUserId(context, SessionState.getUserId());
		IgawAdbrix.firstTimeExperience("LoginSuccess");
	}

	/**
	 * ADBrix 결제로그 기록
	 * @param context 
	 * @param purchase_price 가격
	 * @param purchase_name 상품명
	 * @param order_no 주문번호
	 * @param product_id 상품아이디
	 */
	public static void trackPurchase(Context context, String purchase_price,String purchase_name, String order_no, String product_id) {
		// purchase_price must parse as a double or NumberFormatException reaches the caller. It is
		// recorded as quantity 1, zero discount, in KRW.
		Logger.log(purchase_price+"_"+purchase_name+"_"+order_no+"_"+product_id);
		IgawAdbrix.purchase(context, 
				order_no, 
				IgawCommerceProductModel.create(purchase_name, 
				product_id,
				Double.valueOf(Double.parseDouble(purchase_price)),
				(double) 0, 
				(int) 1, 
				IgawCommerce.Currency.KR_KRW, null, null), 
				IgawCommerce.IgawPaymentMethod.MobilePayment);
	}
	/**
	 * adbrix 첫 경험 및 리텐션 기록
	 * @param retentionName
	 */
	public static void trackRetention(String retentionName) {
		// Records the first-time experience and the retention under the same name.
		IgawAdbrix.firstTimeExperience(retentionName);
		IgawAdbrix.retention(retentionName);
	}

}
