// Stand-in for the ad SDK's log (an ad service, not rebuilt): writes to the Android log.
package adsdk.core.lib.util;

import android.util.Log;

public class LogUtils extends adsdk.core.common.utils.LogUtils {
    public static void info(String message) {
        Log.i(TAG, message);
    }
}
