// Stand-in for the ad SDK's reward video ad (an ad service, not rebuilt): only the listener that the player screen calls.
package adsdk.core.lib.api.ad.reward;

import android.os.Bundle;

public class RewardVideoAd {
    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkipVideo();

        void onRewardArrived(boolean rewarded, Bundle extra);
    }
}
