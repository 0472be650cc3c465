package com.zalvotec.who.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zalvotec.who.R;

/**
 * A web page screen: the subclass sets the layout, the web view and jmpUrl in initViews, then
 * the toolbar and title; the page then loads, with its progress shown in web_progress.
 */
public abstract class BaseWebViewActivity extends BaseActivity {
    protected BridgeWebView webView;
    protected String jmpUrl;

    protected abstract void initViews();

    protected abstract void setupToolbar();

    protected abstract void initTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initToolbar();
        setupToolbar();
        initTitle();
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onPageProgress(view, newProgress);
            }
        });
        webView.loadUrl(jmpUrl);
    }

    protected void onPageProgress(WebView view, int newProgress) {
        ProgressBar progress = (ProgressBar) findViewById(R.id.web_progress);
        if (progress != null) {
            progress.setProgress(newProgress);
            progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
