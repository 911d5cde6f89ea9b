// Stand-in for the ad SDK's reward callback (an ad service, not rebuilt).
package adsdk.core.lib.callback;

public interface RewardCallback {
    void onResult(boolean isReward, String errorMessage);
}
