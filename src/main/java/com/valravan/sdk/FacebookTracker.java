package com.valravan.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookTracker {
	static Context context;

	public static void initFacebook(final Context context) {
		Logger.log("initFacebook");
		FacebookTracker.context = context;
		com.facebook.f.a(context); // 페이스북 sdk 초기화
		com.facebook.f.a(false);
		// deep link 로깅
		com.facebook.applinks.a_2.a(context, new com.facebook.applinks.a_2.a_3() {

			@Override
			public void a(com.facebook.applinks.a_2 appLinkData) {
				Logger.log("appLinkData : " + appLinkData);
				if (appLinkData != null) {
					String targetUrl = appLinkData.b().getString("com.facebook.platform.APPLINK_NATIVE_URL");
					IgawCommon.setReferralUrlForFacebook(context, targetUrl); // facebook
																				// referral
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(targetUrl));
					context.startActivity(intent); // 실행

					com.pridalio.android.analytics.session.Analytics.setFacebookDeeplinkInfo(context, String.valueOf(appLinkData.a())); // 토스트 로그
				}

			}
		});

		AppEventsLogger.a(context, MetaDataReader.readMetaData(context, "com.facebook.sdk.ApplicationId"));

	}
	public static void logPurchase(String amount) {
		AppEventsLogger.a(context, MetaDataReader.readMetaData(context, "com.facebook.sdk.ApplicationId"));
		AppEventsLogger logger = AppEventsLogger.c(context, MetaDataReader.readMetaData(context, "com.facebook.sdk.ApplicationId"));
		try {
			logger.a(BigDecimal.valueOf(Long.parseLong(amount)), Currency.getInstance("KRW"));
		} catch (NumberFormatException e) {
			
		}
		
	}
}
