/*
 * Full-screen, untitled dialog with a transparent background that hosts a WebViewLayout. The
 * layout is built in the constructor, so the close listener and the URL can be handed to it before
 * or after the dialog is shown.
 */
package com.valravan.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valravan.sdk.SessionState;

public class WebViewDialog extends Dialog {
	private WebViewLayout content = null;
	
	public WebViewDialog(Context context) {
		super(context);
		content = new WebViewLayout(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(content);
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
 
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	void setOnCloseListener( CloseListener listener ) {
		content.setOnClickListener(listener);
	}
	
	void loadUrl( String url ) {
		String uid = SessionState.getUserId();
		// The user id is appended with "&", so the given URL is expected to already carry a query
		// string; a null id is appended as the text "null".
		content.loadUrl(url+"&kakao_id="+uid);
	}
}
