// Stand-in for the ad SDK's third-party tracking (an ad service, not rebuilt): writes each report to the log.
package adsdk.core.lib.report;

import android.content.Context;

import adsdk.core.lib.module.response.AdResponse;
import adsdk.core.lib.track.ClickTrackInfo;
import adsdk.core.lib.util.LogUtils;

public class ThirdPartyTracker {
    public static void reportVideoStart(Context context, long startTime, AdResponse.SeatBid.Bid bid, String extra) {
        LogUtils.info("track video start " + (bid == null ? "" : bid.getTitle()));
    }

    public static void reportClick(Context context, AdResponse.SeatBid.Bid bid, ClickTrackInfo info, String extra) {
        LogUtils.info("track click " + (bid == null ? "" : bid.getTitle()) + " " + info);
    }
}
