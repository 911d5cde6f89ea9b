// Stand-in for the ad SDK's playback event hooks (an ad service, not rebuilt): writes each event to the log.
package adsdk.core.lib.interaction;

import adsdk.core.lib.util.LogUtils;

public class PlaybackEvents {
    public static void onPlayerState(String extra) {
        LogUtils.debug("player state " + extra);
    }

    public static void onPlayToggle(String extra) {
        LogUtils.debug("play toggle " + extra);
    }
}
