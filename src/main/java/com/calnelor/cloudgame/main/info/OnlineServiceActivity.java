/*
 * Hosts a customer-service web page, passed in params_url, and answers the page's file-input
 * requests with a camera photo, a recorded video, an album item or any openable file.
 * onShowFileChooser stores the WebView's callback and sets mediaType from the first accepted MIME
 * type. Permission checks then lead to a capture-or-album dialog, or straight to a document
 * picker, each started for a result. onActivityResult passes the chosen URI back through the
 * stored callback, and every failure, cancel or denial path answers it with null through
 * clearFilePathCallback. The mediaType, pendingMediaType and filePathCallback fields carry this
 * state across the dialog, permission and activity-result steps.
 */
package com.calnelor.cloudgame.main.info;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.kad.sdk.DensityUtil;
import app.kad.sdk.JsCallback;
import app.kad.sdk.JsHandler;
import app.kad.sdk.PermissionCallbacks;
import app.kad.sdk.PermissionDialog;
import app.kad.sdk.PermissionRequester;
import app.kad.sdk.PermissionResultListener;
import app.kad.sdk.PermissionUtil;
import app.kad.sdk.ResUtil;
import app.kad.sdk.WebViewHelper;

import com.calnelor.cloudgame.BaseActivity;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.main.info.jsBridge.InfoBridgeWebView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 在线客服
 */
public class OnlineServiceActivity extends BaseActivity implements View.OnClickListener {
    private InfoBridgeWebView webView;
    private TextView titleText;
    private String url;
    /**
     * Callback of the page's current file-input request. It must receive one value, a URI array or
     * null, before the page can ask again, so every path ends by answering it and setting it to
     * null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Content URI handed to the camera as its output target; it is read back for request code 1
     * because the camera writes to it instead of returning data.
     */
    private Uri photoUri;
    private int mediaType;// 1 image 2 video 3 file 4 从相册中选择
    /**
     * Holds the original type, 1 for image or 2 for video, while mediaType is switched to 4 for an
     * album pick.
     */
    private int pendingMediaType;
    /**
     * Kept so that a repeat request with the same permission code reuses the dialog; a different
     * code builds a new one.
     */
    private PermissionDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtil.setStatusBarColor(this, true,
                R.color.c_ffffff);
        setContentView(R.layout.activity_info_delail_view);
        initWebView();
    }

    private void initWebView() {

        url = getIntent().getStringExtra("params_url");
        findViewById(R.id.id_back).setOnClickListener(this);
        titleText = findViewById(R.id.id_page_text);
        titleText.setText("详情");
        webView = findViewById(R.id.web_view);
        webView.setDefaultHandler(new JsMessageHandler());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // An accept list is needed to choose a route; without one the request is declined
                // at once.
                if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    // A previous request that never got an answer is closed with null before the
                    // new callback replaces it.
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                    filePathCallback = valueCallback;
                    if (fileChooserParams.getAcceptTypes()[0].equals("image/*")) {
                        // 处理图片
                        mediaType = 1;
                        requestCameraForImage();
                    } else if (fileChooserParams.getAcceptTypes()[0].equals("video/*")) {
                        // 处理视频
                        mediaType = 2;
                        requestCameraForVideo();
                    } else {
                        // 处理文件
                        mediaType = 3;
                        checkFilePermission();
                    }
                } else {
                    // Answers any earlier stored callback and then the new one with null, so
                    // neither request is left waiting.
                    clearFilePathCallback();
                    valueCallback.onReceiveValue(null);
                }
                // Returning true tells the WebView that this activity owns the chooser and will
                // answer valueCallback.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of leaving for an external
                // browser.
                webView.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets an https page also load http resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        WebViewHelper.setup(webView, url);
        webView.loadPage(url);
        webView.setOnKeyListener((view, keyCode, event) -> onWebKeyDown(view, keyCode, event));
    }

    private boolean onWebKeyDown(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Acts only on key-down, so one press steps back one page; with no history, returning
            // false lets the activity close.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * 需要从相册中选张图片
     */
    private void pickImage() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 4 marks an album image; onActivityResult checks the result intent for a URI
        // before delivering it.
        startActivityForResult(pickIntent, 4);
    }

    /**
     * 需要录制一段视频
     */
    private void captureVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no camera app can handle the intent, the request is answered with null instead of
        // being left waiting.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, 2);
        } else {
            clearFilePathCallback();
        }
    }

    /**
     * 需要从相册中选一段视频
     */
    private void pickVideo() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Shares request code 2 with video capture, because both return the picked URI in the
        // result intent.
        startActivityForResult(pickIntent, 2);
    }

    /**
     * 文件选择
     */
    private void checkFilePermission() {
        // The document picker opens straight away when storage reads are already granted;
        // otherwise the permission dialog runs, and onGranted opens the picker for mediaType 3.
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openFileChooser();
        } else {
            requestPermission(7);
        }
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type, limited to items that can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the camera or a picker answers the page with null, so its file input is
        // released.
        if (resultCode != Activity.RESULT_OK) {
            clearFilePathCallback();
            return;
        }
        switch (requestCode) {
            // For request code 1 the photo is at photoUri, as set in captureImage.
            case 1:
                // 拍照结果已处理 uri = photoUri
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{photoUri});
                    filePathCallback = null;
                }
                break;
            case 2:
            case 3:
                if (filePathCallback != null) {
                    // Video capture, video pick and file pick all read the URI from the result
                    // intent.
                    filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                    filePathCallback = null;
                }
                break;
            case 4:
                // An album pick with no URI in the result is treated like a cancel.
                if (data != null && data.getData() != null) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(new Uri[]{data.getData()});
                        filePathCallback = null;
                    }
                } else {
                    clearFilePathCallback();
                }
                break;
        }
    }

    /**
     * 从拍照的方式获取图片
     */
    private void captureImage() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to a new file in app storage exposed through FileProvider; if no camera
        // app exists or the file cannot be created, the request is answered with null.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ignored) {
            }
            if (photoFile != null) {
                // getUriForFile needs the authority of a FileProvider configured for this file's
                // directory; the content URI it returns lets the camera app write the file.
                photoUri = FileProvider.getUriForFile(this, "cn.lingwoyun.finger.fileProvider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, 1);
                return;
            }
        }
        clearFilePathCallback();
    }

    private File createImageFile()
            throws IOException {
        String imageFileName =
                "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                        + "_";
        // The app-specific pictures directory, which needs no storage permission.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * The single place that answers the pending request with null and drops it, so it is never
     * answered twice.
     */
    private void clearFilePathCallback() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void requestPermission(int permissionCode) {
        if (permissionDialog == null || permissionDialog.permissionCode != permissionCode) {
            permissionDialog = new PermissionDialog(this, permissionCode);
        }
        // The listener is set again on every call, so it uses this call's permission code.
        permissionDialog.setListener(new PermissionCallbacks.Listener() {
            @Override
            public void onConfirm() {
                permissionDialog.dismiss();
                PermissionRequester.request(OnlineServiceActivity.this, permissionCode, new PermissionResultListener() {
                    @Override
                    public void onGranted(List<String> allPermissions, boolean isAll) {
                        // mediaType decides what follows a grant: 1 or 2 show the capture-or-album
                        // dialog, 3 opens the file picker, and 4 resumes the album pick saved in
                        // pendingMediaType.
                        if (mediaType == 1 || mediaType == 2) {
                            showChooserDialog();
                        } else if (mediaType == 3) {
                            openFileChooser();
                        } else if (mediaType == 4) {
                            pickPendingMedia();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions, boolean hasAlways) {
                        // A hint toast appears only when the denial is permanent, and a 4 in
                        // mediaType selects the storage message because it was an album pick.
                        // Either way the request is then answered with null.
                        if (hasAlways) {
                            if (mediaType == 1 || mediaType == 2) {
                                Toast.makeText(OnlineServiceActivity.this, ResUtil.getString(R.string.setting_request_camera), Toast.LENGTH_LONG).show();
                            } else if (mediaType == 3 || mediaType == 4) {
                                Toast.makeText(OnlineServiceActivity.this, ResUtil.getString(R.string.setting_request_storage), Toast.LENGTH_LONG).show();
                            }
                        }
                        clearFilePathCallback();
                    }
                });
            }

            @Override
            public void onCancel() {
                // Declining the explanation dialog also ends the request with null.
                permissionDialog.dismiss();
                clearFilePathCallback();
            }
        });
        permissionDialog.show();
    }

    private void requestCameraForImage() {
        // Image and video share the same camera check; mediaType, set before this call, is what
        // later tells them apart.
        if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            showChooserDialog();
        } else {
            requestPermission(3);
        }
    }

    private void requestCameraForVideo() {
        if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            showChooserDialog();
        } else {
            requestPermission(3);
        }
    }

    private void pickMediaWithPermission() {
        if (PermissionUtil.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            pickPendingMedia();
        } else {
            requestPermission(7);
        }
    }

    private void pickPendingMedia() {
        // pendingMediaType is 1 or 2 here, copied from mediaType when the album item was chosen.
        if (pendingMediaType == 1) {
            pickImage();
        } else if (pendingMediaType == 2) {
            pickVideo();
        }
    }

    private void showChooserDialog() {
        // Index 0 captures with the camera and index 1 picks from the album; cancelling the dialog
        // with back or an outside tap answers null.
        String[] mediaTypes = {"拍摄", "从相册中选择"};
        new AlertDialog.Builder(this)
                .setOnCancelListener(dialog -> onChooserCancel(dialog))
                .setItems(mediaTypes, (dialog, which) -> onChooserItemSelected(dialog, which))
                .show();
    }

    private void onChooserCancel(DialogInterface dialog) {
        clearFilePathCallback();
    }

    private void onChooserItemSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                if (mediaType == 1) {
                    captureImage();
                } else if (mediaType == 2) {
                    captureVideo();
                }
                break;
            case 1:
                // Example: for an image request (mediaType 1) where the album is chosen,
                // pendingMediaType becomes 1 and mediaType 4, so a storage grant calls
                // pickPendingMedia and then pickImage.
                pendingMediaType = mediaType;
                mediaType = 4;
                pickMediaWithPermission();
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back:
                // Unlike the close button of the detail screen, this steps back through web
                // history before leaving.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Default handler for bridge messages. It replies only to the onPageFinished and getNewData
     * messages, each with a fixed string; other messages, or a null callback, get no reply.
     */
    public static class JsMessageHandler implements JsHandler {
        @Override
        public void handle(String data, JsCallback callback) {
            Log.i("OnlineServiceActivity", "接收html发送给Java的消息（通过data的值区分是哪个消息）：" + data);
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
        if (webView != null) {
            // The page is blanked and its history cleared, then the view is detached from its
            // parent before destroy, so no layout still holds a destroyed WebView.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the URL and loads it in the existing WebView, keeping the settings and clients
        // set up in initWebView.
        url = intent.getStringExtra("params_url");
        webView.loadPage(url);
    }
}
