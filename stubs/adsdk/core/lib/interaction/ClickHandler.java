// Stand-in for the ad SDK's click handling (an ad service, not rebuilt): records touch points, opens the deeplink,
// the landing page (in WebViewActivity) or the APK download.
package adsdk.core.lib.interaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.bririvan.sdk.ads.ui.WebViewActivity;

import adsdk.core.common.download.ApkDownloader;
import adsdk.core.lib.download.DownloadListener;
import adsdk.core.lib.module.response.AdResponse;
import adsdk.core.lib.track.ClickTrackInfo;
import adsdk.core.lib.util.LogUtils;

public class ClickHandler {
    public static void onTouchDown(Context context, ClickTrackInfo info, MotionEvent event) {
        if (info != null) {
            info.downX = event.getX();
            info.downY = event.getY();
        }
    }

    public static void onTouchUp(Context context, ClickTrackInfo info, MotionEvent event, AdResponse.SeatBid.Bid bid,
                                 boolean byShake, String extra) {
        if (info != null) {
            info.upX = event.getX();
            info.upY = event.getY();
        }
    }

    /** Opens the ad's deeplink: 0 when an app took it, 1 when nothing could. */
    public static int openDeeplink(Activity activity, AdResponse.SeatBid.Bid bid) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bid.getDeeplink()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            LogUtils.error("deeplink not handled: " + bid.getDeeplink());
            return 1;
        }
        activity.startActivity(intent);
        return 0;
    }

    public static void openLandingPage(Activity activity, AdResponse.SeatBid.Bid bid) {
        String url = TextUtils.isEmpty(bid.getLandingPageUrl()) ? bid.getClickUrl() : bid.getLandingPageUrl();
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("web_url", url));
    }

    public static void openWithDownload(Activity activity, AdResponse.SeatBid.Bid bid, DownloadListener listener) {
        if (!TextUtils.isEmpty(bid.getDeeplink()) && openDeeplink(activity, bid) == 0) {
            return;
        }
        String url = bid.getLandingPageUrl();
        if (url != null && url.endsWith(".apk")) {
            ApkDownloader.start(activity, Uri.parse(url).getLastPathSegment().replace(".apk", ""), url);
            listener.onStart();
        } else {
            openLandingPage(activity, bid);
        }
    }
}
