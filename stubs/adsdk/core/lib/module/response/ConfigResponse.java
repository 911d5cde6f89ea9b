// Stand-in for the ad SDK's configuration response (an ad service, not rebuilt): one slot's settings.
package adsdk.core.lib.module.response;

public class ConfigResponse {
    public static class SlotConfig {
        public String slotId;
        public int adType;
        public boolean soundOn;
        public int rewardMode;

        public String getSlotId() {
            return slotId;
        }

        public int getAdType() {
            return adType;
        }

        public boolean isSoundOn() {
            return soundOn;
        }

        public int getRewardMode() {
            return rewardMode;
        }
    }
}
