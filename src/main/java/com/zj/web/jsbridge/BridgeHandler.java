/*
 * Contract for the named handlers that BridgeWebView runs when the page calls them.
 */
package com.zj.web.jsbridge;

/** A handler the page calls by name through BridgeWebView; answers through function. */
public interface BridgeHandler {
    void handle(String data, CallBackFunction function);
}
