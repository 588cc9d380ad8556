package com.valravan.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.valravan.sdk.Logger;

/**
 * GCM 메시지(com.google.android.c2dm.intent.RECEIVE)를 받아 wake lock을 잡은 채로 GcmIntentService에 넘긴다.
 * GcmIntentService가 처리를 마치면 completeWakefulIntent로 wake lock을 푼다.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("GcmBroadcastReceiver onReceive : " + intent);
		// The explicit component sends this same intent to GcmIntentService in this app's package.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		// Tells the sender of the ordered broadcast that it was handled.
		setResultCode(Activity.RESULT_OK);
	}
}
