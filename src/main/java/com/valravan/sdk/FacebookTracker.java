/*
 * Starts the Facebook SDK, follows any deferred app link it reports, and logs purchases as
 * Facebook app events. initFacebook stores its context in a static field that logPurchase later
 * uses, so initFacebook must run before any purchase is logged.
 */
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
		com.facebook.FacebookSdk.sdkInitialize(context); // 페이스북 sdk 초기화
		com.facebook.FacebookSdk.setIsDebugEnabled(false);
		// deep link 로깅
		com.facebook.applinks.AppLinkData.fetchDeferredAppLinkData(context, new com.facebook.applinks.AppLinkData.CompletionHandler() {

			@Override
			public void onDeferredAppLinkDataFetched(com.facebook.applinks.AppLinkData appLinkData) {
				Logger.log("appLinkData : " + appLinkData);
				if (appLinkData != null) {
					// The native URL from the link's arguments is passed to referral tracking and,
					// when present, opened with a browsable view intent. The link's target URI is
					// also forwarded to the analytics session library.
					String targetUrl = appLinkData.getArgumentBundle().getString("com.facebook.platform.APPLINK_NATIVE_URL");
					IgawCommon.setReferralUrlForFacebook(context, targetUrl); // facebook
																				// referral
					if (targetUrl != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(targetUrl));
						context.startActivity(intent); // 실행
					}

					com.pridalio.android.analytics.session.Analytics.setFacebookDeeplinkInfo(context, String.valueOf(appLinkData.getTargetUri())); // 토스트 로그
				}

			}
		});

		AppEventsLogger.activateApp(context, MetaDataReader.readMetaData(context, "com.facebook.sdk.ApplicationId"));

	}
	public static void logPurchase(String amount) {
		AppEventsLogger.activateApp(context, MetaDataReader.readMetaData(context, "com.facebook.sdk.ApplicationId"));
		AppEventsLogger logger = AppEventsLogger.newLogger(context, MetaDataReader.readMetaData(context, "com.facebook.sdk.ApplicationId"));
		try {
			// The amount must be a whole number: "1500" logs 1500 KRW, while "15.5" or an empty
			// string throws NumberFormatException and nothing is logged.
			logger.logPurchase(BigDecimal.valueOf(Long.parseLong(amount)), Currency.getInstance("KRW"));
		} catch (NumberFormatException e) {
			
		}
		
	}
}
