/*
 * A BaseWebViewActivity that takes its URL from the jmpUrl extra into the inherited jmpUrl field.
 * initViews creates a BridgeWebView in code and adds it to web_view_layout, filling it.
 * setupToolbar and initTitle give a white toolbar with back navigation and a fixed title.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zalvotec.who.R;

/**
 * @class 仆人更多页面
 */
public class SlaveMoreActivity  extends BaseWebViewActivity {


    @Override
    public void initViews() {
        setContentView(R.layout.activity_slave_more);
        // Sets the inherited jmpUrl field from the intent; it is null if the extra is absent.
        readJmpUrl();
        LinearLayout webViewLayout = (LinearLayout) findViewById(R.id.web_view_layout);
        // Built from the application context rather than the activity, and attached in code
        // instead of declared in the layout.
        webView = new BridgeWebView(getApplicationContext());
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webViewLayout.addView(webView);
    }


    private void readJmpUrl(){
        Intent in = getIntent();
        jmpUrl = in.getStringExtra("jmpUrl");
    }

    @Override
    public void setupToolbar(){
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void initTitle() {
        setTitle(getResources().getString(R.string.str_more));
    }

    /**
     * Empty override: page load progress is not shown.
     */
    @Override
    protected void onPageProgress(WebView view, int newProgress){

    }
}
