package com.zj.utils;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Applies the SDK's web view settings and client without loading anything; callers such as
 * WebDialog call loadUrl afterwards.
 */
public class WebViewLoader {

    /** Readies a web view for an SDK page: JavaScript and DOM storage on, links open in the view. */
    public static void load(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // The url parameter only reaches the log, and only when SdkConfig.getDebug() is true.
        if (SdkConfig.getDebug()) {
            Log.i("WebViewLoader", url);
        }
    }
}
