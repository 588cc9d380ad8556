package com.valravan.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.valravan.sdk.MetaDataReader;
import com.valravan.sdk.Logger;
import com.valravan.sdk.SessionState;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Static helper for storing the GCM registration id, kept per cp_id and per app versionCode.
 */
public class GcmRegistrar extends Activity {

	private static final String PROPERTY_REG_ID_TEMPLATE = "registration_id_";
	private static final String PROPERTY_APP_VERSION_TEMPLATE = "appVersion_";
	private static final String SENDER_ID_METANAME = "com.valravan.gcm.sender_id";

	private static Context appContext;
	private static GoogleCloudMessaging gcm;
	private static String registrationId;

	public static void init(Context context) {
		if ( null != context ) {
			Logger.log("STEP1 initGCM");
			appContext = context;
			gcm = GoogleCloudMessaging.getInstance(appContext);

			// A stored id is reused only when the versionCode it was saved under matches the
			// current one; otherwise "" forces a new registration.
			registrationId = getStoredRegistrationId(appContext);
			// Set even when empty, so the session id is "" until background registration finishes.
			SessionState.setSessionId(registrationId);

			// No valid device registration, so initialize a new one.
			if ( registrationId.isEmpty() ) registerInBackground();

			Logger.log( "initGCM ASettingManager.gcm_sender_id : " + MetaDataReader.readMetaData(context, "com.valravan.gcm.sender_id")  );
			Logger.log( "initGCM ASettingManager.gcm_regid : " + SessionState.getSessionId());
		}
	}
	
	private static String getStoredRegistrationId(Context context) {
		// Get the stored gcm registration ID.
		final SharedPreferences prefs = getGcmPreferences(context);
		// Keys are suffixed with the "com.valravan.cp_id" meta-data, so different cp_id values keep
		// separate ids in one preferences file.
		String registrationId = prefs.getString(PROPERTY_REG_ID_TEMPLATE + MetaDataReader.readMetaData(context, "com.valravan.cp_id"), "");
		if (registrationId.isEmpty()) {
			Logger.log("GCM Registration not found.");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID since the existing
		// regID is not guaranteed to work with the new app version.
		int registered_app_version = prefs.getInt(PROPERTY_APP_VERSION_TEMPLATE + MetaDataReader.readMetaData(context, "com.valravan.cp_id"), Integer.MIN_VALUE);
		int current_app_version = getAppVersion(context);
		if (registered_app_version != current_app_version) {
			Logger.log("GCM App version changed.");
			return "";
		}
		return registrationId;
	}

	//GCM서버에 등록요청을 하고 결과를 받아온다.
	private static void registerInBackground() {
		// Registration blocks on the network and so runs off the main thread; only IOException is
		// caught, other failures end the task.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// GCM에 등록요청을 하고 결과를 받아온다.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(appContext);
					}
					registrationId = gcm.register(MetaDataReader.readMetaData(appContext, SENDER_ID_METANAME));
					SessionState.setSessionId(registrationId);
					msg = "Device registered, registration ID="+ registrationId;
					// Persist the regID - no need to register again.
					storeRegistrationId(appContext, registrationId);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				logResult(msg);
			}

			protected void logResult(String msg) {
				Logger.log("GCM " + msg);
			}
		}.execute(null, null, null);
	}

	//GcmRegistrar를 통해 저장된 샤레드 프리너스를 가져온다.
	private static SharedPreferences getGcmPreferences(Context context) {
		// The file name comes from the class simple name; renaming the class loses stored ids.
		return context.getSharedPreferences(GcmRegistrar.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The running app's own package should always be found, so this is treated as fatal.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	//GCM regId를 App Version + cp_id 와 함께 Preference에 저장한다.
	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		final int appVersion = getAppVersion(context);
		Logger.log( "GCM Saving regId on app version " + appVersion );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID_TEMPLATE + MetaDataReader.readMetaData(context, "com.valravan.cp_id"), regId);
		editor.putInt(PROPERTY_APP_VERSION_TEMPLATE + MetaDataReader.readMetaData(context, "com.valravan.cp_id"), appVersion);
		// commit() writes synchronously, which is acceptable since this runs on the background
		// thread.
		editor.commit();
	}
}
