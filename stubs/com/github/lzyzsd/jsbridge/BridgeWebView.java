// Small replacement for the JsBridge library's BridgeWebView (not served as a jar): a WebView
// with JavaScript on, as the library sets it up for its page-to-app bridge. Only the members the
// app calls.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.WebView;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
