/*
 * Compares the app's installed version code with the latest one published on the partner server.
 * When the published code is newer, it shows a non-cancelable dialog whose button opens the app's
 * store page. checkForUpdate posts cp_id, cp_key and cp_os, and expects the response body to be a
 * bare integer. The two static fields hold the most recently compared values and are overwritten
 * on each response.
 */
package com.valravan.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class UpdateChecker {

	static int currentVersionCode;
	static int latestVersionCode;

	/**
	 * 업데이트 내역을 확인하고 업데이트 버튼을 생성
	 * @param context
	 */
	public static void checkForUpdate(final Context context) {

		if (context != null) {
			Volley.newRequestQueue(context).add(
					new StringRequest(Request.Method.POST, "http://api.partner.example/mobile/api/get_versioncode.php", new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							Logger.log(result);
							try {
								// The body is trimmed before parsing, so 42 followed by a newline
								// reads as 42. Any body that is not an integer is logged and ends
								// the check without a dialog.
								latestVersionCode = Integer.parseInt(result.trim());
							} catch (NumberFormatException e) {
								Logger.log("" + e);
								return;
							}
							currentVersionCode = 0;
							try {
								currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								// If the package lookup fails, the current code is 0, so any
								// positive latest code will show the dialog.
								currentVersionCode = 0;
							}
							Logger.log("nowAppVersionCode : " + currentVersionCode + "/" + "updateVersionCode : " + latestVersionCode);
							// A latest code of 0 never prompts. With a current code of 10, a
							// latest code of 12 shows the dialog and a latest code of 10 does not.
							if (latestVersionCode != 0 && latestVersionCode > currentVersionCode) {
								final Dialog updateDialog = new Dialog(context);
								updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								updateDialog.setContentView(context.getResources().getIdentifier("aupdate", "layout", context.getPackageName()));
								// Back and outside taps cannot dismiss the dialog, and tapping the
								// button opens the store without closing it.
								updateDialog.setCancelable(false);
								((Button) updateDialog.findViewById(context.getResources().getIdentifier("btnAUpdate", "id", context.getPackageName())))
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
												context.startActivity(intent);
											}
										});
								updateDialog.show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.log("" + error);
						}
					}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("cp_id", MetaDataReader.readMetaData(context, "com.valravan.cp_id"));
							params.put("cp_key", MetaDataReader.readMetaData(context, "com.valravan.cp_key"));
							params.put("cp_os", MetaDataReader.readMetaData(context, "com.valravan.cp_os"));
							return params;
						}
					});

		}

	}
}
