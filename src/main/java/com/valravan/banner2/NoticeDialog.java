/*
 * Fetches a list of banners from the partner server and shows them in a full-screen, transparent,
 * title-less dialog of image rows. loadBanners posts the app's cp_id, cp_key, cp_os and locale. On
 * a STAT_CODE of 1, it keeps the IMAGE_VIEW entries that have a SMALL_IMAGE_URL, shows the dialog,
 * and then binds those entries to a ListView through BannerAdapter. onCreate, which show()
 * triggers, builds the window and wires the close button. Callers construct the dialog and call
 * loadBanners; the dialog appears only after a successful response.
 */
package com.valravan.banner2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valravan.sdk.LocaleReader;
import com.valravan.sdk.Logger;
import com.valravan.sdk.MetaDataReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialog extends Dialog {

	private BannerAdapter adapter;
	private Button closeButton;
	private Context context;
	private ListView listView;

	private JSONObject notice;
	private JSONArray imageArray = null;
	private ArrayList<JSONObject> notices;

	public NoticeDialog(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			setContentView(context.getResources().getIdentifier("anotice", "layout", context.getPackageName()));
		else
			setContentView(context.getResources().getIdentifier("anotice_landscape", "layout", context.getPackageName()));

		// Drops the dim layer and stretches the window to the full screen with a transparent
		// background, so only the layout's own views are visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		closeButton = (Button) findViewById(context.getResources().getIdentifier("btnCloseANotice", "id", context.getPackageName()));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}

		});
	}

	public void loadBanners() {
		Volley.newRequestQueue(context).add(
				new StringRequest(Request.Method.POST, "http://api.partner.example/mobile/api/get_images_banner.php?version=2", new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Logger.log(result);
						try {
							JSONObject resultObj = new JSONObject(result);
							// Any STAT_CODE other than 1 leaves the dialog hidden. A missing key
							// or a malformed body throws JSONException, which is dropped without
							// further action.
							if (resultObj.getString("STAT_CODE").equals("1")) {
								imageArray = resultObj.getJSONArray("IMAGE_VIEW");
								notices = new ArrayList<JSONObject>();
								notices.clear();
								for (int i = 0; i < imageArray.length(); i++) {
									// Entries with an empty or missing SMALL_IMAGE_URL are
									// skipped; for example, three entries with one blank image
									// yield two rows.
									if (!imageArray.optJSONObject(i).optString("SMALL_IMAGE_URL").isEmpty()) {
										notice = imageArray.optJSONObject(i);
										notices.add(notice);
									}
								}
								// show() runs first because it triggers onCreate, which sets the
								// content view; before that, findViewById would not find the list
								// view.
								show();
								adapter = new BannerAdapter(context, notices);
								listView = (ListView) findViewById(context.getResources().getIdentifier("aNoticelistView", "id", context.getPackageName()));
								listView.setAdapter(adapter);

								listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

							}
						} catch (JSONException e) {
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
						// The request body fields come from the host app's manifest meta-data and
						// its locale string resource. A missing meta-data key is sent as null.
						params.put("cp_id", MetaDataReader.readMetaData(context, "com.valravan.cp_id"));
						params.put("cp_key", MetaDataReader.readMetaData(context, "com.valravan.cp_key"));
						params.put("cp_os", MetaDataReader.readMetaData(context, "com.valravan.cp_os"));
						params.put("locale", LocaleReader.getLocale(context));

						return params;
					}
				});
	}
}
