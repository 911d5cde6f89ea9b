// Stand-in for the ad SDK's log (an ad service, not rebuilt): writes to the Android log.
package adsdk.core.common.utils;

import android.util.Log;

public class LogUtils {
    protected static final String TAG = "AdSdk";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
