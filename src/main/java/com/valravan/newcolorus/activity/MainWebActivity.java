/*
 * Shows one web page in a WebView under a title bar with a close icon. The title and URL come from
 * the "title" and "url" intent extras. initActivity uses the title, url, titleText and webView
 * fields after super.initActivity() returns, so setupContent and setupData must have filled them
 * by then. Every link the page follows loads inside the same WebView, and the close icon finishes
 * the activity.
 */
package com.valravan.newcolorus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.manager.SoundManager;

public class MainWebActivity extends MoveTrackingActivity implements View.OnClickListener {

    private String title;
    private String url;
    private FrameLayout naviPanel;
    private IconView closeIcon;
    private ResizeTextView titleText;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initActivity();
    }

    @Override
    public void setupContent() {
        super.setupContent();
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
    }

    @Override
    public void initActivity() {
        super.initActivity();
        // Settings and the client are applied before loadUrl so the first page already loads with
        // them.
        setupWebView();
        titleText.setText(title);
        webView.loadUrl(url);
    }

    @Override
    public void setupData() {
        super.setupData();
        naviPanel = (FrameLayout) findViewById(R.id.web_framelayout_navi_panel);
        closeIcon = (IconView) findViewById(R.id.web_iconview_close);
        titleText = (ResizeTextView) findViewById(R.id.web_resizetextview_title);
        webView = (WebView) findViewById(R.id.web_webview);
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        // View sizes are applied here, in setupListeners, while the click listener is attached in
        // setupAppearance.
        ScreenScaler.getInstance().setViewSizeScaledHeight(naviPanel, -1, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeIcon, 116, -1);
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();

        closeIcon.setOnClickListener(this);
    }

    @Override
    public void releaseMemory() {
        super.releaseMemory();
    }

    @Override
    public void onClick(View view) {
        // The tap sound plays before the id switch, so it sounds for any view routed to this
        // handler.
        SoundManager.getInstance().playButtonTap();
        switch (view.getId()) {

            case R.id.web_iconview_close :
                finish();
                break;
        }
    }

    private void setupWebView() {
        // JavaScript and DOM storage are on for pages that need them. Zoom works by pinch through
        // the built-in controls while their on-screen buttons stay hidden. A wide viewport lets
        // pages size themselves from their viewport meta tag.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebClient());
    }

    /**
     * Installed as the WebView's client so that navigations are handled here instead of by the
     * system.
     */
    class WebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }
}
