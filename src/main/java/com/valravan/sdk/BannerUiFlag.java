/*
 * Asks the partner server whether banners should be shown, records the answer in SessionState, and
 * can show banners through BannerManager. fetchUiFlag posts the app's cp_id, cp_key, cp_os and
 * locale, then sets the banner-visible flag from the reply. showBanner passes the context to
 * BannerManager without checking that flag itself. Both methods do nothing when given a null
 * context.
 */
package com.valravan.sdk;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valravan.banner.BannerManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerUiFlag {

	/**
	 * 배너 보여주기
	 * 
	 * @param context
	 */
	public static void showBanner(Context context) {
		if (context != null) {
			BannerManager.showBanner(context);
		}
	}

	/**
	 * 배너 온오프 확인
	 * 
	 * @param context
	 */
	public static void fetchUiFlag(final Context context) {
		if (context != null) {
			Volley.newRequestQueue(context).add(
					new StringRequest(Request.Method.POST, "http://api.partner.example/mobile/api/banner_ui_flag.php?version=2", new Response.Listener<String>() {

						@Override
						public void onResponse(String result) {
							try {
								JSONObject jsonResult = new JSONObject(result);
								// A UI_FLAG of exactly "1" turns banners on, and any other value
								// turns them off. A missing UI_FLAG or a non-JSON body throws
								// before either branch, so the flag keeps its previous value,
								// which is true by default.
								if (jsonResult.getString("UI_FLAG").equals("1")) {
									SessionState.setBannerVisible(true);
								} else {
									SessionState.setBannerVisible(false);
								}
								Logger.log("banner_ui_flag :" + result);
							} catch (JSONException e) {
								Logger.log("banner_ui_flag error" + e);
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
							params.put("locale", LocaleReader.getLocale(context));

							return params;
						}
					});
		}
	}

}
