/*
 * Single-method contract that BridgeWebView uses to pass string answers between the app and the
 * page.
 */
package com.zj.web.jsbridge;

/** Receives an answer across the JS bridge. */
public interface CallBackFunction {
    void onCallBack(String data);
}
