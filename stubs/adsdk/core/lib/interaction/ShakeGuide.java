// Stand-in for the ad SDK's shake guide (an ad service, not rebuilt): keeps the close listener; shake clicks count.
package adsdk.core.lib.interaction;

import adsdk.core.lib.config.SdkConfig;
import adsdk.core.lib.util.LogUtils;

public class ShakeGuide {
    public static OnCloseListener closeListener;

    public interface OnCloseListener {
        void onClose();
    }

    public static void show(int placementId, SdkConfig config, ShakeDetector detector, int adType, String extra,
                            OnCloseListener listener) {
        closeListener = listener;
        LogUtils.debug("shake guide for placement " + placementId + " type " + adType);
    }

    public static boolean isClickAllowed(int placementId, int adType, String extra) {
        return true;
    }
}
