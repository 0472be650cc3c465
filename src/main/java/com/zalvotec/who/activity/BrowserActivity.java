/*
 * Fills in BaseWebViewActivity's steps for a plain browser: the layout, a BridgeWebView built in
 * code and added to web_view_layout to fill it, the URL from the "jmpUrl" extra, a back arrow, and
 * the title from the "title" extra.
 */
package com.zalvotec.who.activity;

import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zalvotec.who.R;

/**
 * Shows the web page of the "jmpUrl" extra under the "title" extra.
 */
public class BrowserActivity extends BaseWebViewActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_browser);
        jmpUrl = getIntent().getStringExtra("jmpUrl");
        // Both jmpUrl and webView must be set here, because the base onCreate loads jmpUrl into
        // webView right after initViews returns.
        webView = new BridgeWebView(this);
        ((LinearLayout) findViewById(R.id.web_view_layout)).addView(webView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setupToolbar() {
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
    }

    @Override
    protected void initTitle() {
        setTitle(getIntent().getStringExtra("title"));
    }
}
