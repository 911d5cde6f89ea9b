/*
 * Robolectric tests for InfoDetailActivity and OnlineServiceActivity. open() starts either one
 * with the params_url and is_show_title extras, and web() returns the ShadowWebView used for
 * assertions. The tests call the WebViewClient, WebChromeClient and JavaScript bridge objects
 * directly and then idle the main looper before they check results. For file inputs, chooseFile
 * passes a recording callback to onShowFileChooser. answerPermission then confirms the app's
 * permission dialog and replies to the pending permission request with a result intent.
 */
package com.calnelor.cloudgame.main.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.main.info.jsBridge.InfoBridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.kad.sdk.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The token test depends on this host: a page started on it receives the stored token, while a
     * page on localhost receives an empty one.
     */
    static final String URL = "https://127.0.0.1/page";

    static <T extends Activity> ActivityController<T> open(Class<T> cls, boolean showTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("params_url", URL)
                .putExtra("is_show_title", showTitle);
        // setup() runs the activity through create, start and resume, so the first page load has
        // already happened when open returns.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view));
    }

    static void idle() {
        // Bridge and chooser calls are followed by this so that any work they queued on the main
        // looper has run before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void infoPageOpensWithTitleBarAndCloses() {
        InfoDetailActivity a = open(InfoDetailActivity.class, true).get();
        assertEquals(URL, web(a).getLastLoadedUrl());
        assertEquals("关闭", ((TextView) a.findViewById(R.id.id_back)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_title).getVisibility());
        a.findViewById(R.id.id_back).performClick();
        assertTrue(a.isFinishing());
        // Without is_show_title, the title bar is hidden.
        assertEquals(View.GONE, open(InfoDetailActivity.class, false).get().findViewById(R.id.rl_title).getVisibility());
    }

    @Test
    public void infoBridgeAnswersThePage() {
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "user_flutter_token", "tok");
        InfoDetailActivity a = open(InfoDetailActivity.class, true).get();
        // The object registered as androidBridge is cast to InfoDetailActivity, so the activity
        // itself serves as the bridge.
        InfoDetailActivity bridge = (InfoDetailActivity) web(a).getJavascriptInterface("androidBridge");
        WebView page = a.findViewById(R.id.web_view);
        // onPageStarted is called directly so the bridge records which page is current before
        // getToken is called.
        web(a).getWebViewClient().onPageStarted(page, URL, null);
        assertEquals("tok", bridge.getToken());
        // a page on another host gets no token
        web(a).getWebViewClient().onPageStarted(page, "https://localhost/other", null);
        assertEquals("", bridge.getToken());
        assertEquals("1.0.0", bridge.getVersionCode());

        bridge.openShareDialog("https://x/s", "T", "D", "https://x/t.png");
        idle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals("T", ((TextView) share.findViewById(R.id.tv_share_title)).getText().toString());
        // System share starts a chooser that wraps an ACTION_SEND. Its text is the description, a
        // newline and the link, and its subject is the title.
        share.findViewById(R.id.tv_share_system).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("D\nhttps://x/s", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));

        bridge.openExternalWeb("https://x/out");
        idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://x/out", view.getDataString());
        // a link that no app opens is dropped, the page stays
        shadowOf(a.getApplication()).checkActivities(true);
        bridge.openExternalWeb("nothing://x");
        idle();
        bridge.back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgeCarriesMessagesToTheHandlerAndAnswersBack() {
        InfoDetailActivity a = open(InfoDetailActivity.class, true).get();
        InfoBridgeWebView view = a.findViewById(R.id.web_view);
        ((InfoBridgeWebView) web(a).getJavascriptInterface(InfoBridgeWebView.BRIDGE_NAME)).send("getNewData", "cb1");
        idle();
        String js = web(a).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("onResponse(\"cb1\",\"这个是js发送给java消息后返回的数据\")"));
        view.send("other", "cb2");
        idle();
        // A message to a handler name it does not know produces no script containing that callback
        // id.
        assertFalse(web(a).getLastEvaluatedJavascript().contains("cb2"));
    }

    @Test
    public void infoNavigationRules() throws Exception {
        ActivityController<InfoDetailActivity> c = open(InfoDetailActivity.class, true);
        InfoDetailActivity a = c.get();
        WebView view = a.findViewById(R.id.web_view);
        // A weixin link is taken away from the WebView and handed to an outside activity with the
        // same data string.
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://wap/pay?id=1")));
        assertEquals("weixin://wap/pay?id=1", shadowOf(a).getNextStartedActivity().getDataString());

        // loaded once, with the header
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view, request("https://127.0.0.1/next")));
        assertEquals("https://127.0.0.1/next", web(a).getLastLoadedUrl());
        // The Referer header is sent with the loaded page, and the header map checked is the one
        // from the last load.
        assertEquals("http://www.shandw.com", web(a).getLastAdditionalHttpHeaders().get("Referer"));

        // both pages are singleTop, so a start while one is on top reaches onNewIntent
        for (Class<?> page : new Class<?>[]{InfoDetailActivity.class, OnlineServiceActivity.class}) {
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, a.getPackageManager().getActivityInfo(new ComponentName(a, page), 0).launchMode);
        }
        // newIntent goes straight to the activity that is already open, and the new URL replaces
        // the old one in the WebView.
        c.newIntent(new Intent().putExtra("params_url", "https://127.0.0.1/new"));
        assertEquals("https://127.0.0.1/new", web(a).getLastLoadedUrl());

        web(a).pushEntryToHistory("https://127.0.0.1/a");
        web(a).pushEntryToHistory("https://127.0.0.1/b");
        // The key listener set on the WebView is private to View, so it is read through reflection
        // on getListenerInfo.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(view, "getListenerInfo"), "mOnKeyListener");
        // With two history entries, back is consumed and causes exactly one goBack.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web(a).getGoBackInvocations());
    }

    static WebResourceRequest request(String url) {
        // A minimal main-frame GET request made by a user gesture; getRequestHeaders returns null.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Hands the page's file input to the screen; what reaches the page's callback lands in results. */
    static void chooseFile(Activity a, String accept, List<Object> results) {
        WebView view = a.findViewById(R.id.web_view);
        // Only the first Uri is recorded. A null answer is stored as the string "null", so each
        // call adds one entry and results can be read by call index.
        ValueCallback<Uri[]> callback = value -> results.add(value == null ? "null" : value[0]);
        web(a).getWebChromeClient().onShowFileChooser(view, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        idle();
    }

    /** Confirms the permission dialog and answers the system's permission screen. */
    static void answerPermission(Activity a, boolean grant) {
        // The app's own permission dialog has to be confirmed before the request exists to be
        // read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        if (grant) {
            // Permissions are granted in the shadow application before the reply is sent, so
            // checks made after the reply see them as granted.
            shadowOf(a.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The reply goes to the intent started for a result and carries the permission names with
        // one matching result for each name.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void imageCaptureAsksForTheCameraThenHandsThePhotoToThePage() {
        // A camera app is registered so that capture resolves, which gives a chooser with 2 items.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ShadowResolveInfo.newResolveInfo("camera", "com.cam", "com.cam.Capture"));
        OnlineServiceActivity a = open(OnlineServiceActivity.class, true).get();
        assertEquals(URL, web(a).getLastLoadedUrl());
        List<Object> results = new ArrayList<>();
        chooseFile(a, "image/*", results);
        answerPermission(a, true);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo Uri passed as EXTRA_OUTPUT must come from the file provider authority
        // asserted.
        assertEquals("cn.lingwoyun.finger.fileProvider", photo.getAuthority());
        // The capture reply has no data, so the page receives the output Uri that was passed in,
        // not a Uri from the result.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(photo, results.get(0));
    }

    @Test
    public void refusalsCancelsAndPicksReachTheFileCallback() {
        OnlineServiceActivity a = open(OnlineServiceActivity.class, true).get();
        List<Object> results = new ArrayList<>();
        // refused, may ask again: no hint
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        chooseFile(a, "video/*", results);
        answerPermission(a, false);
        assertEquals("null", results.get(0));
        assertNull(ShadowToast.getTextOfLatestToast());
        // refused always: the settings hint
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        chooseFile(a, "image/*", results);
        answerPermission(a, false);
        assertEquals("null", results.get(1));
        assertEquals(a.getString(R.string.setting_request_camera), ShadowToast.getTextOfLatestToast());
        // the permission dialog cancelled
        chooseFile(a, "image/*", results);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertEquals("null", results.get(2));
        // camera granted: video chooser, from album asks for storage, the picked video reaches the page
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chooseFile(a, "video/*", results);
        // Item 1 picks from the album. That asks for storage with permission_storage_reason before
        // the video picker opens.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(a.getString(R.string.permission_storage_reason),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_permission_text)).getText().toString());
        answerPermission(a, true);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The Uri of the picked video is handed to the page as it is.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://m/v1")));
        assertEquals(Uri.parse("content://m/v1"), results.get(3));
        // any other type: the file chooser; a cancelled pick hands null
        chooseFile(a, "application/pdf", results);
        ShadowActivity.IntentForResult file = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, file.intent.getAction());
        shadowOf(a).receiveResult(file.intent, Activity.RESULT_CANCELED, null);
        assertEquals("null", results.get(4));
        // the chooser dialog closed
        chooseFile(a, "image/*", results);
        // Cancelling the chooser still answers the page, with null.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("null", results.get(5));
    }

    @Test
    public void onlineServiceBackGoesThroughHistoryThenCloses() {
        OnlineServiceActivity a = open(OnlineServiceActivity.class, true).get();
        web(a).pushEntryToHistory("https://127.0.0.1/a");
        web(a).pushEntryToHistory("https://127.0.0.1/b");
        // With history left, the first back only goes back and keeps the activity open. The second
        // press finishes it.
        a.findViewById(R.id.id_back).performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.id_back).performClick();
        assertTrue(a.isFinishing());
    }
}
