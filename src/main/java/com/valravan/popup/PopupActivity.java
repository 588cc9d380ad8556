/*
 * Shows a web page in a full-screen dialog through the static show method, which keeps the latest
 * dialog in a shared field that its close listener dismisses. The activity itself only starts and
 * ends an external tracking session on resume and pause.
 */
package com.valravan.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.igaworks.IgawCommon;

public class PopupActivity extends Activity {
	private static WebViewDialog dialog;
	private static Context appContext;
	
	@Override
	protected void onResume() {
		super.onResume();
		IgawCommon.startSession(this);   //IGAWORKS
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IgawCommon.endSession();   //IGAWORKS
	}
	
	public static void show(Context context, String url) {
		if ( null != context ) {
			appContext = context;
			dialog = new WebViewDialog(appContext);
			dialog.setOnCloseListener(new CloseListener() {
				@Override
				public void onClose(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
			dialog.loadUrl(url);
		}
	}
}
