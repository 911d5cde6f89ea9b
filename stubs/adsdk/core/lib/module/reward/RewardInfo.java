// Stand-in for the ad SDK's reward information (an ad service, not rebuilt): the slot and the second the reward is due.
package adsdk.core.lib.module.reward;

public class RewardInfo {
    public String slotId;
    public int rewardTime;

    public String getSlotId() {
        return slotId;
    }

    public int getRewardTime() {
        return rewardTime;
    }
}
