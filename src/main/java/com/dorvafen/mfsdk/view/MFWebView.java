/*
 * Every navigation the page starts is loaded into this same view, because shouldOverrideUrlLoading
 * calls loadUrl itself and then returns true. Links with schemes other than the web's are handled
 * in the same way.
 */
package com.dorvafen.mfsdk.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript on that opens followed links in itself instead of the browser.
 */
public class MFWebView extends WebView {

    public MFWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
