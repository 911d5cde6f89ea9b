/*
 * Applies the app's shared WebView settings: scripts and DOM storage on, the page scaled to the
 * view width, and third-party cookies accepted for this view. The url is only logged, not loaded.
 */
package app.kad.sdk;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings that the app's web pages share.
 */
public final class WebViewHelper {
    private WebViewHelper() {
    }

    public static void setup(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        LogUtil.log("WebViewHelper", "setup " + url);
    }
}
