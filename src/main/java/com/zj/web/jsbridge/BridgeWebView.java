/*
 * Extends WebView with a two-way string bridge. registerHandler stores app handlers by name, and
 * the page reaches them through the ZJBridge object that init installs. callHandler runs a named
 * function on the page. Page calls arrive off the main thread and are posted to the main looper,
 * where the handler map is read and answers go back through evaluateJavascript. The handler map is
 * the only shared state, and a page call naming a handler that is not yet registered is dropped,
 * so handlers must be registered before the page uses them.
 */
package com.zj.web.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a small JS bridge (no injected script; works with any WebViewClient).
 * <p>
 * Page to app: the page calls {@code ZJBridge.callHandler(handlerName, data, callbackId)}, e.g.
 * {@code ZJBridge.callHandler('JsHandlerApp', JSON.stringify({handler:'J11',params:{}}), 'cb1')}.
 * The handler registered under that name runs on the main thread (unknown names are ignored); its
 * answer comes back as {@code window.ZJBridgeCallback(callbackId, answer)}, both strings.
 * <p>
 * App to page: {@code callHandler(name, data, cb)} runs {@code window[name](data)} on the page
 * (data a string, e.g. {@code window.AppHandlerJs = function(data){...}}); the function's return
 * value, as evaluateJavascript gives it (JSON text), goes to cb.
 */
public class BridgeWebView extends WebView {

    /**
     * Keyed by handler name, so a later registerHandler with the same name replaces the earlier
     * handler; it is read inside JsInterface's main-looper runnable.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        // JavaScript must be enabled, or neither the ZJBridge object nor the evaluateJavascript
        // calls have any effect.
        getSettings().setJavaScriptEnabled(true);
        // Exposes a JsInterface instance as window.ZJBridge; the page can call only its
        // @JavascriptInterface methods.
        addJavascriptInterface(new JsInterface(), "ZJBridge");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, final CallBackFunction function) {
        // The window.name guard makes the expression evaluate to false, instead of throwing, when
        // the page defines no such function. quote wraps data in double quotes and escapes it, so
        // quotes or backslashes in data stay inside the string argument.
        evaluateJavascript("window." + name + " && " + name + "(" + JSONObject.quote(data) + ")",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // function must be non-null; it gets the page function's return value
                        // serialized as JSON text, so a returned string arrives still quoted.
                        function.onCallBack(value);
                    }
                });
    }

    /** The object the page sees as window.ZJBridge. */
    public class JsInterface {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            // WebView calls this method on a background thread, so the lookup, the handler and any
            // answer's evaluateJavascript are moved to the main looper, where WebView methods must
            // run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    // A call naming no registered handler gets no answer, so the page's callback
                    // for callbackId never fires.
                    if (handler == null) return;
                    handler.handle(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String answer) {
                            // callbackId and answer are both quoted as string literals, so the
                            // page receives them as strings; the guard skips the call when the
                            // page defines no ZJBridgeCallback.
                            evaluateJavascript("window.ZJBridgeCallback && ZJBridgeCallback("
                                    + JSONObject.quote(callbackId) + ", " + JSONObject.quote(answer) + ")", null);
                        }
                    });
                }
            });
        }
    }
}
