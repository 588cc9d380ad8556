/*
 * Inflates a web view and a close button from the host app's layouts, choosing the portrait or
 * landscape layout from the orientation at construction time. loadUrl configures the web view on
 * every call and then loads the page. The close button forwards its clicks to the listener set
 * through setOnClickListener.
 */
package com.valravan.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class WebViewLayout extends LinearLayout {

	private View rootView = null;
	private Context context;
	private WebView webView;
	private Button closeButton;
	private CloseListener closeListener;
	
	public WebViewLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	// The settings are reapplied on every call, so each load uses JavaScript, wide-viewport
	// fitting and no cache whatever the earlier state was.
	void loadUrl( String url ) {
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLightTouchEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes every load go to the network, so the page always reflects the
        // server's current content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        if (Build.VERSION.SDK_INT >= 8) {
        	settings.setPluginState(PluginState.ON);
        }
        
        // outlink URLs get no clients, so their links leave the WebView
        if (url.indexOf("outlink") < 0) {
	        webView.setWebChromeClient(new WebChromeClient());
	        webView.setWebViewClient(new WebViewClient());
        } else {
        	webView.setWebChromeClient(null);
	        webView.setWebViewClient(null);
        }
        
        webView.setVerticalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.WHITE);
		webView.loadUrl(url);
	}
	
	void setOnClickListener( CloseListener listener ) {
		closeListener = listener;
	}
	
	@SuppressLint("NewApi")
	private void initViews() {
		// Orientation is read only here, so rotating after construction does not swap the layout.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			rootView = inflate(context, context.getResources().getIdentifier("awebview", "layout", context.getPackageName()), this);
	    } else {
	    	rootView = inflate(context, context.getResources().getIdentifier("awebview_landscape", "layout", context.getPackageName()), this);
	    }
		
		// Resource ids are resolved by name at run time, so the layouts must contain views named
		// "AWebview" and "btnCloseAWebview".
		webView = (WebView)rootView.findViewById(context.getResources().getIdentifier("AWebview", "id", context.getPackageName()));
		closeButton = (Button)rootView.findViewById(context.getResources().getIdentifier("btnCloseAWebview", "id", context.getPackageName()));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may not have been set yet, so clicks before setOnClickListener are
				// ignored.
				if ( null != closeListener ) { closeListener.onClose(v); }
			}
		});
	}
}
