/*
 * Callback contract through which the stream player reports to the game screen: status changes
 * with user info, on-screen keyboard show and hide, statistics messages, latency, rumble, video
 * and network figures. Each kind of event arrives through its own method.
 */
package app.kad.sdk;

import com.calnelor.yokaplayer.PlayerUserInfo;
import com.calnelor.yokaplayer.video.VideoStats;
import org.json.JSONObject;

/**
 * The stream player's events.
 */
public interface PlayerEventListener {
    void onYokaPlayerStatusChanged(PlayerStatus status, PlayerUserInfo info);
    void onYokaPlayerKeyboardEvent(KeyboardEventType type, boolean show);
    void onYokaPlayerStatisticsMsg(StatisticsType type, JSONObject message);
    void onLatencyChanged(int latency);
    void onPlayerEvent(long status, StatusDetail detail);
    void onYokaPlayerRumbleEvent(int controllerNumber, int lowFreq, int highFreq);
    void onVideoStats(VideoStats stats);
    void onNetworkStats(long time, int first, int second);
    void onPcConfigChanged(int value);
    void onResolutionRefresh(long bitrate);
}
