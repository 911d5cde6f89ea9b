package com.calnelor.cloudgame.main.info.jsBridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import app.kad.sdk.JsHandler;

/**
 * A WebView with a message bridge: the page calls {@code jsBridge.send(data, callbackId)}, the default
 * handler gets the data on the main thread, and its answer comes back into the page as
 * {@code jsBridge.onResponse(callbackId, answer)}.
 */
public class InfoBridgeWebView extends WebView {
    public static final String BRIDGE_NAME = "jsBridge";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JsHandler defaultHandler;

    public InfoBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public void setDefaultHandler(JsHandler handler) {
        this.defaultHandler = handler;
    }

    public void loadPage(String url) {
        if (url != null) {
            loadUrl(url);
        }
    }

    @JavascriptInterface
    public void send(String data, String callbackId) {
        mainHandler.post(() -> {
            if (defaultHandler != null) {
                defaultHandler.handle(data, answer -> evaluateJavascript("window." + BRIDGE_NAME + ".onResponse && window."
                        + BRIDGE_NAME + ".onResponse(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null));
            }
        });
    }
}
