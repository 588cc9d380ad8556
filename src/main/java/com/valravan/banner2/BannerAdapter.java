/*
 * Renders each banner JSON object as one image row and routes taps on it. getView picks a portrait
 * or landscape row layout by the current orientation and loads the object's SMALL_IMAGE_URL into
 * the row's image view. It then installs a click listener that reads TARGET to choose between an
 * in-app web popup, an external browser with the session user id appended, or a larger banner
 * shown through BannerManager. Layouts and view ids are looked up by resource name at run time, so
 * the host app must supply them under those names.
 */
package com.valravan.banner2;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.valravan.banner.BannerManager;
import com.valravan.popup.PopupActivity;
import com.valravan.sdk.SessionState;
import com.loopj.android.image.SmartImageView;

import java.util.List;

import org.json.JSONObject;

public class BannerAdapter extends ArrayAdapter<JSONObject> {
	/**
	 * Caches the row's image view in the row's tag so that recycled rows skip the findViewById
	 * lookup.
	 */
	private class ViewHolder {
		SmartImageView image;
	}
	private Context context;
	private Intent intent;
	public BannerAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Check if an existing view is being reused, otherwise inflate the view
		ViewHolder viewHolder;
		if (convertView == null) {
			// Orientation is read only when a new row is inflated; a recycled row keeps the layout
			// it was first created with.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			convertView = View.inflate(getContext(), context.getResources().getIdentifier("anotice_item", "layout", context.getPackageName()), null);
			else
			convertView = View.inflate(getContext(), context.getResources().getIdentifier("anotice_landscape_item", "layout", context.getPackageName()), null);

			viewHolder = new ViewHolder();
			viewHolder.image = (SmartImageView) convertView.findViewById(context.getResources().getIdentifier("ivAnoticeBanner", "id", context.getPackageName()));
			viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Populate the data into the template view using the data object
		viewHolder.image.setImageUrl(getItem(position).optString("SMALL_IMAGE_URL"));
		// A new listener replaces the old one on every bind, so a recycled row acts on its current
		// position rather than the one it first showed.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getItem(position).optString("TARGET").equals("webview")){
					PopupActivity.show(context, getItem(position).optString("TARGET2"));
				}else if(getItem(position).optString("TARGET").equals("browser")){
					// Appends the user id as a query parameter. If the URL already contains a '?',
					// it is joined with '&', so page?a=1 becomes page?a=1&… with the id. Without a
					// '?', a placeholder k=1 is added first so the id still follows a '?'.
					String tempUrl = getItem(position).optString("TARGET2");
					String regex = ".*\\?.*";
					if(tempUrl.matches(regex)){
						tempUrl += "&kakao_id="+SessionState.getUserId();
					}else{
						tempUrl += "?k=1&kakao_id="+SessionState.getUserId();
					}
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempUrl));
					context.startActivity(intent);
				}else{
					// Any other TARGET value opens BannerManager's banner only when IMAGE_URL is
					// non-empty. Because optString gives an empty string for a missing key, rows
					// without an IMAGE_URL do nothing on tap.
					if(!getItem(position).optString("IMAGE_URL").isEmpty()){
						BannerManager.showBanner(context,getItem(position).optString("IMAGE_URL"),getItem(position).optString("TARGET"),getItem(position).optString("TARGET2"),getItem(position).optString("TARGET3"));
					}
				}
					
			}
		});

		
		// Return the completed view to render on screen
		return convertView;
	}

}
