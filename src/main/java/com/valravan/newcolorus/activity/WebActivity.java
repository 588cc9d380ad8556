/*
 * Opens the page given by the "url" extra in a WebView under a title bar showing the "title"
 * extra. setupContent reads both extras, and initActivity configures the WebView before loading
 * the page. The close button finishes the activity. JavaScript and DOM storage are on, and
 * UrlWebViewClient loads each link the page follows inside this same WebView.
 */
package com.valravan.newcolorus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.manager.SoundManager;

public class WebActivity extends BasicActivity implements View.OnClickListener
{
    private ResizeTextView titleView;
    private WebView webView;
    private FrameLayout naviPanel;
    private IconView closeButton;

    private String pageTitle;
    private String pageUrl;

    /**
     *  =======================================================================================
     *  LifeCycle (BasicActivity)
     *  =======================================================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        initActivity();
    }


    /**
     *  =======================================================================================
     *  Override methods (BasicActivity)
     *  =======================================================================================
     */

    @Override
    public void setupContent()
    {
        super.setupContent();

        Intent intent = getIntent();
        // Either extra may be absent; nothing here supplies a default.
        pageTitle = intent.getStringExtra("title");
        pageUrl = intent.getStringExtra("url");
    }

    @Override
    public void initActivity()
    {
        super.initActivity();

        // Settings and the client are applied before loadUrl, so the first page and its links
        // already use them.
        setupWebView();
        titleView.setText(pageTitle);
        webView.loadUrl(pageUrl);
    }

    @Override
    public void setupData()
    {
        super.setupData();

        naviPanel = (FrameLayout) findViewById(R.id.web_framelayout_navi_panel);
        closeButton = (IconView) findViewById(R.id.web_iconview_close);
        titleView = (ResizeTextView) findViewById(R.id.web_resizetextview_title);
        webView = (WebView) findViewById(R.id.web_webview);
    }

    @Override
    public void setupListeners()
    {
        super.setupListeners();

        ScreenScaler.getInstance().setViewSizeScaledHeight(naviPanel, -1, 116);
        // The bar is 116 scaled units tall, and the close button gets 116 as its first size
        // argument.
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton, 116, -1);
    }

    @Override
    public void setupAppearance()
    {
        super.setupAppearance();

        closeButton.setOnClickListener(this);
    }

    @Override
    public void releaseMemory()
    {
        super.releaseMemory();
    }


    /**
     *  =======================================================================================
     *  Override methods (View.OnClickListener)
     *  =======================================================================================
     */

    @Override
    public void onClick(View v)
    {
        // The tap sound plays before any button is handled.
        SoundManager.getInstance().playButtonTap();

        switch (v.getId())
        {
        case R.id.web_iconview_close:
            finish();
            break;
        }
    }

    /**
     *  =======================================================================================
     *  Inner methods
     *  =======================================================================================
     */

    private void setupWebView()
    {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Without this client, links would follow WebView's default handling instead of the
        // override below.
        webView.setWebViewClient(new UrlWebViewClient());
    }

    /**
     *  =======================================================================================
     *  Inner classes
     *  =======================================================================================
     */

    class UrlWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the URL here and returning true keeps every navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
        }
    }
}
