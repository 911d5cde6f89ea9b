// Stand-in for the ad SDK's event statistics (an ad service, not rebuilt): writes each event to the log.
package adsdk.core.lib.stats;

import android.content.Context;

import adsdk.core.lib.api.request.AdSlot;
import adsdk.core.lib.util.LogUtils;

public class EventReporter {
    public static void reportShow(Context context, AdSlot slot, String extra) {
        LogUtils.info("report show " + slot);
    }

    public static void reportClick(Context context, AdSlot slot, String extra) {
        LogUtils.info("report click " + slot);
    }
}
