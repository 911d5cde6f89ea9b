/*
 * Shows a web page whose address comes from the "web_url" intent extra, inside a full-screen
 * activity with a title bar, a loading overlay and an error overlay. onCreate runs initViews, then
 * loadPage, then bindListeners. That order matters because the later two use views that initViews
 * looks up, and any throw on the way closes the activity. The shared WebViewClient switches the
 * overlays as pages start, finish or fail, and routes every link: .apk links go to ApkDownloader,
 * http(s) links stay in this WebView, and other schemes are handed to an installed app. finish
 * tears down the WebView and clears the url.
 */
package com.bririvan.sdk.ads.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bririvan.sdk.common.base.BaseActivity;

import adsdk.core.common.download.ApkDownloader;
import adsdk.core.common.utils.ViewClickListener;
import adsdk.core.common.utils.ImageLoader;
import adsdk.core.common.utils.ResourceUtils;
import adsdk.core.common.utils.LogUtils;
import adsdk.core.common.utils.ViewUtils;

public class WebViewActivity extends BaseActivity {

    public LinearLayout webViewLayout;
    public ImageView backIcon;

    // 页面标题
    public TextView titleView;

    // 当前加载的链接
    public String url;

    public WebView webView;

    public LinearLayout loadingLayout;

    public ImageView loadingImage;

    public LinearLayout errorLayout;

    public ImageView errorImage;

    public TextView errorText;

    public Button errorBackButton;

    public Button retryButton;

    /**
     * 初始化控件
     */
    public final void initViews() {
        // Resources are resolved by name at runtime through ResourceUtils, which needs context and
        // ResourceUtils.init from BaseActivity.onCreate, so this must run after super.onCreate.
        // Each id string here must match the layout's id name exactly as spelled.
        setContentView(ResourceUtils.getLayoutId(context, "dm_ads_webview"));

        // webView的布局
        webViewLayout = findViewById(ResourceUtils.getId("dm_ads_webveiw_layout"));
        // 返回按钮
        backIcon = findViewById(ResourceUtils.getId(("dm_ads_webveiw_back")));
        ViewUtils.initBackIcon(backIcon);
        // 标题
        titleView = findViewById(ResourceUtils.getId(("dm_ads_webveiw_title")));

        webView = findViewById(ResourceUtils.getId("dm_ads_web_view"));

        // 加载中的布局控件
        loadingLayout = findViewById(ResourceUtils.getId("dm_ads_webview_loading_layout"));

        loadingImage = findViewById(ResourceUtils.getId("dm_ads_webview_loading_img"));
        // The loading image is loaded once here; afterwards only loadingLayout is shown and hidden
        // around each page load.
        ImageLoader.load(context, ResourceUtils.getDrawableId("dm_sdk_common_webview_loading"), loadingImage);

        // 错误页面的布局控件
        errorLayout = findViewById(ResourceUtils.getId("dm_ads_webview_error_layout"));

        errorImage = findViewById(ResourceUtils.getId("dm_ads_webview_error_img"));

        errorText = findViewById(ResourceUtils.getId("dm_ads_webview_error_text"));

        errorBackButton = findViewById(ResourceUtils.getId("dm_ads_webview_error_back"));

        retryButton = findViewById(ResourceUtils.getId("dm_ads_webview_error_retry"));
    }

    /**
     * 加载页面
     */
    public final void loadPage() {
        Intent intent = getIntent();
        // Without the extra the activity closes at once, so url stays null and the retry button
        // later does nothing.
        if (intent == null || !intent.hasExtra("web_url")) {
            finish();
            return;
        }
        // Kept in a field so the retry button can reload the same address; finish clears it.
        url = intent.getStringExtra("web_url");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//设置JS可交互
        webView.setHorizontalScrollBarEnabled(false);//隐藏webView水平滚动条
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存的使用模式
        settings.setDomStorageEnabled(true);//开启DOM存储
        settings.setDatabaseEnabled(true);//开启本地DB存储功能
        // Fixed at 100 so the system font scale does not resize the page text.
        settings.setTextZoom(100);//设置页面字体的缩放百分比
        // Together with wide viewport, pages laid out for a wider screen start zoomed out to fit
        // the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Set before loadUrl so the first load and all its redirects already pass through the
        // client's callbacks.
        webView.setWebViewClient(webViewClient);

        webView.loadUrl(url);
    }

    /**
     * Created as a field initializer before onCreate; its callbacks read the view fields only when
     * they fire, after initViews has filled them.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // 隐藏错误界面
            ViewUtils.hide(errorLayout);
            // 开始加载,显示loading界面
            ViewUtils.show(loadingLayout);
            // webViewLayout is shown again here because onReceivedError hides it, so a retry
            // brings the page back.
            ViewUtils.show(webViewLayout);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // 加载完成后,loading界面消失
            if (webView != null && titleView != null) {
                // 设置网页标题
                if (!TextUtils.isEmpty(webView.getTitle())) {
                    titleView.setText(webView.getTitle());
                }
            }
            // Runs after failed loads too, so the loading overlay goes away while the error
            // overlay stays until the next onPageStarted.
            ViewUtils.hide(loadingLayout);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // 重定向WebView打开方式 对于普通网页使用WebView打开，对于Apk或第三方进行相应的处理
                if (url.endsWith(".apk")) {
                    String packageName = "";
                    String[] strings = url.split("/");
                    if (strings != null && strings.length > 0) {
                        packageName = strings[strings.length - 1];
                        if (!TextUtils.isEmpty(packageName)) {
                            packageName = packageName.replace(".apk", "");
                        }
                    }
                    ApkDownloader.start(activity, packageName, url);
                } else if (url.startsWith("http://") ||
                        url.startsWith("https://")) {
                    // Loaded in the same WebView; since this method returns true, WebView does not
                    // also load it on its own.
                    view.loadUrl(url);
                } else {
                    LogUtils.debug("WebView打开三方应用 : " + url);
                    // Other schemes become a VIEW intent limited to browsable-link handlers, with
                    // component and selector cleared so only the URI picks the target app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // NEW_TASK is required because context is the application context, not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PackageManager pm = context.getPackageManager();
                    // If no installed app handles the scheme, the failure is only logged and the
                    // current page stays.
                    if (intent.resolveActivity(pm) != null) {
                        context.startActivity(intent);
                    } else {
                        LogUtils.error("WebView打开三方应用失败,该APP手机未安装");
                    }
                }
            } catch (Throwable e) {
                // Any failure, such as an unparsable URI, is only logged; the method still returns
                // true, so WebView never loads that url.
                LogUtils.error("WebView-重定向异常,url: " + url + " ,Exception: " +  e);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.error("onReceivedError 加载页面的服务器出现错误: " + errorCode + " ,description : " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only timeout, host lookup and connect failures swap in the network image and text;
            // other codes show the error layout with its existing content.
            if (errorImage != null) {
                // 网络不通、域名解析失败或连接超时
                if (errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT) {
                    ImageLoader.load(context, ResourceUtils.getDrawableId("dm_ads_image_network_error"), errorImage);
                    if (errorText != null) {
                        errorText.setText("网络连接失败，请检查网络后重试");
                    }
                }
            }
            ViewUtils.show(errorLayout);
            ViewUtils.hide(webViewLayout);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs first so context, activity and ResourceUtils are ready before initViews.
        super.onCreate(savedInstanceState);
        try {
            initViews();
            loadPage();
            bindListeners();
        } catch (Throwable e) {
            LogUtils.error("WebViewActivity 页面打开异常,直接关闭: " + e);
            finish();
        }
    }

    public final void bindListeners() {
        backIcon.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        errorBackButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        retryButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Reloads the originally requested url, not the page that failed; onPageStarted
                // then hides the error layout.
                if (webView != null && !TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history before leaving the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // The WebView is nulled after destroy, so a second finish call, or a later back or retry,
        // skips it through the null checks.
        super.finish();
        if (webView != null) {
            webView.stopLoading();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.destroy();
            webView = null;
        }
        if (!TextUtils.isEmpty(url)) {
            url = null;
        }
    }
}
