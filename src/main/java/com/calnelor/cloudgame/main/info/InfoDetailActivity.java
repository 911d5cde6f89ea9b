/*
 * Shows a web page, passed in the params_url extra, in a bridge-enabled WebView with a close
 * button and an optional title bar. initWebView wires everything up from onCreate: the default
 * bridge handler, a script object named androidBridge backed by this activity's annotated methods,
 * back-key navigation, and a WebViewClient. That client sends certain app-scheme links to other
 * apps and reloads https links with a Referer header. The goingBack flag is shared between the key
 * listener and the WebViewClient, and pageUrl is written by onPageStarted and read by getToken.
 * Methods called from page script post their UI work to the main looper before showing dialogs or
 * starting activities.
 */
package com.calnelor.cloudgame.main.info;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.kad.sdk.DensityUtil;
import org.greenrobot.eventbus.EventBus;
import app.kad.sdk.JsCallback;
import app.kad.sdk.JsHandler;
import app.kad.sdk.LogUtil;
import app.kad.sdk.PrefsUtil;
import app.kad.sdk.ShareDialog;
import app.kad.sdk.WebViewHelper;

import com.nirvana.tools.core.AppUtils;
import com.calnelor.cloudgame.BaseActivity;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.main.info.jsBridge.InfoBridgeWebView;

import java.util.HashMap;
import java.util.Map;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Custom WebView that also carries the bridge handler and loadPage; it is released and set to
     * null in onDestroy.
     */
    private InfoBridgeWebView webView;
    private TextView titleText;
    /**
     * Set when the back key steps back in history, so the next intercepted app-scheme load can be
     * skipped instead of reopening the external app; it is cleared on the next intercepted load.
     */
    private boolean goingBack;
    /**
     * The URL this screen was opened with; getToken compares page hosts against its host, and
     * onNewIntent replaces it.
     */
    private String url;
    /**
     * Address of the page now loading, written on the UI thread in onPageStarted and read from the
     * thread that runs JavaScript interface calls, hence volatile.
     */
    private volatile String pageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.setStatusBarColor(this,true,R.color.c_ffffff);
        setContentView(R.layout.activity_info_delail_view);
        initWebView();
    }

    private void initWebView(){

        // May be null if the extra is missing; getToken then returns an empty string.
        url = getIntent().getStringExtra("params_url");

        LogUtil.log("webview",url);
        TextView backView = findViewById(R.id.id_back);
        backView.setOnClickListener(this);
        // Removes the back icon so the button shows only a plain text close label.
        backView.setCompoundDrawables(null,null,null,null);
        backView.setText("关闭");
        titleText = findViewById(R.id.id_page_text);
        titleText.setText("");
        // The title bar stays visible unless the caller explicitly passes false for is_show_title.
        if (!getIntent().getBooleanExtra("is_show_title",true)){
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
        webView = findViewById(R.id.web_view);
        webView.setDefaultHandler(new JsMessageHandler());
        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page script as the androidBridge object; only the methods
        // marked JavascriptInterface below can be reached from it.
        webView.addJavascriptInterface(InfoDetailActivity.this,"androidBridge");
        WebViewHelper.setup(webView,url);
        webView.loadPage(url);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down, so one press steps back one page; returning false when
                // there is no history lets the activity handle back and close.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
                        goingBack = true;
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogUtil.log("InfoDetailActivity",url);
                // The WebView cannot load links with these app-scheme prefixes, so they are handed
                // to the system as a VIEW intent.
                if (url.startsWith("weixin://wap/pay?")||
                        url.startsWith("alipay") ||
                        url.startsWith("mqqwpa://im/chat?")
                ) {
                    // When the user pressed back, the history entry that redirected to an app
                    // scheme is skipped by stepping back once more, rather than launching the
                    // external app again.
                    if(goingBack) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        }
                        goingBack = false;
                        return true;
                    }
                    // Any failure, such as no installed app for the scheme, is only logged; true
                    // is still returned so the WebView does not try to load the scheme itself.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                goingBack = false;
                // Every https link is reloaded by hand with an extra Referer header; returning
                // true stops the WebView's own load so the page is not requested twice.
                if (url.startsWith("https")){
                    Map<String,String> map = new HashMap<>();
                    map.put("Referer","http://www.shandw.com");
                    webView.loadUrl(url,map);
                    return true;
                }
                // Other schemes, such as plain http, get the default behaviour, which lets the
                // WebView load them as-is.
                return super.shouldOverrideUrlLoading(view,request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the page runs script, so getToken checks the host of the page
                // that is actually loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * Callable from page script; finishing the activity ends this screen and runs the onDestroy
     * cleanup.
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void back(){
        finish();
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public String getToken(){
        // Only a page on the host that this screen was opened with gets the token.
        String host = url == null ? null : Uri.parse(url).getHost();
        // For example, if the screen was opened on host A and a redirect moved the view to host B,
        // the hosts differ and an empty string comes back. A null url, a page URL not yet
        // recorded, or a URL without a host gives the same empty result.
        if (host == null || pageUrl == null || !host.equals(Uri.parse(pageUrl).getHost())) {
            return "";
        }
        // Reads the stored token, with an empty string as the default when none is saved.
        return PrefsUtil.getString(this,"user_flutter_token","");
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public String getVersionCode(){
        // Returns whatever AppUtils.getVersionName reports, the version name rather than a numeric
        // code.
        return AppUtils.getVersionName(this);
    }

    /**
     * 分享弹窗
     * @param webpageUrl
     * @param title
     * @param description
     * @param thumbnail
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void openShareDialog(String webpageUrl,String title,String description,String thumbnail){
        // JavaScript interface methods are not called on the main thread, so the dialog is built
        // on the main looper.
        new Handler(Looper.getMainLooper()).post(()->{
            showShareDialog(webpageUrl,title,description,thumbnail);
        });
    }

    private void showShareDialog(String webpageUrl,String title,String description,String thumbnail){
        Map<String,String> params = new HashMap<>();
        params.put("webpageUrl",webpageUrl);
        params.put("title",title);
        params.put("description",description);
        params.put("thumbnail",thumbnail);
        // The thumbnail is passed under both the thumbnail and imgUrl keys, so ShareDialog can
        // read either one.
        params.put("imgUrl",thumbnail);
        new ShareDialog(this,params).show();
    }

    /**
     * 打开外部（系统内部浏览器）
     * @param url
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void openExternalWeb(String url){
        // Posted to the main looper, like the share dialog, because this is called from the
        // JavaScript thread.
        new Handler(Looper.getMainLooper()).post(()->{
            openExternal(url);
        });
    }
    private void openExternal(String url){
        // Only ActivityNotFoundException is caught, so a URL that no app can open is just logged.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close view is handled; it closes the screen outright rather than stepping back
        // in web history.
        switch (v.getId()){
            case R.id.id_back:
                finish();
                break;
        }
    }

    /**
     * Default handler for bridge messages. It answers only the onPageFinished and getNewData
     * messages, each with a fixed string; other messages, or a null callback, get no reply.
     */
    public static class JsMessageHandler implements JsHandler {
        @Override
        public void handle(String data, JsCallback callback) {
            Log.i("InfoDetailActivity", "接收html发送给Java的消息（通过data的值区分是哪个消息）：" + data);
            if (data.equals("onPageFinished")) {
                if (callback != null) {
                    callback.call("这个是onPageFinished方法执行后js发送给java消息后，java回调给js的初始值");
                }
            } else if (data.equals("getNewData")) {
                if (callback != null) {
                    callback.call("这个是js发送给java消息后返回的数据");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null){
            // The page is blanked and its history cleared, then the view is detached from its
            // parent before destroy, so no layout still holds a destroyed WebView.
            webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            webView.clearHistory();

            ((ViewGroup)webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the existing WebView: the new URL replaces the field, which also changes the host
        // that getToken accepts, and loads in place of the current page.
        url = intent.getStringExtra("params_url");
        webView.loadPage(url);
    }
}
