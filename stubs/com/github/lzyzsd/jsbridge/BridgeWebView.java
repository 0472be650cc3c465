// Small working replacement of the JsBridge library's BridgeWebView (not served in a usable build):
// a WebView that shows the pages the app loads.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.webkit.WebView;

public class BridgeWebView extends WebView {
    public BridgeWebView(Context context) {
        super(context);
    }
}
