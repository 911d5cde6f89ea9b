// Stand-in for the ad SDK's server-side reward check (an ad service, not rebuilt): grants the reward that the
// reward information names, on the main thread.
package adsdk.core.lib.report;

import android.app.Activity;

import adsdk.core.lib.callback.RewardCallback;
import adsdk.core.lib.module.reward.RewardInfo;

public class RewardVerifier {
    public void verify(Activity activity, RewardInfo rewardInfo, RewardCallback callback) {
        activity.runOnUiThread(() -> callback.onResult(rewardInfo != null, rewardInfo == null ? "no reward information" : null));
    }
}
