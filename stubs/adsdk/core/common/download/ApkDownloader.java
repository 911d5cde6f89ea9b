// Stand-in for the ad SDK's APK downloader (an ad service, not rebuilt): hands the download to the system's DownloadManager.
package adsdk.core.common.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class ApkDownloader {
    public static long start(Activity activity, String packageName, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(packageName)
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, packageName + ".apk");
        return ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
