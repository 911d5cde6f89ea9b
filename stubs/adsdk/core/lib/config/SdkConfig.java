// Stand-in for the ad SDK's configuration (an ad service, not rebuilt): the slot settings.
package adsdk.core.lib.config;

import adsdk.core.lib.module.response.ConfigResponse;

import java.util.List;

public class SdkConfig {
    public List<ConfigResponse.SlotConfig> slotConfigs;

    public List<ConfigResponse.SlotConfig> getSlotConfigs() {
        return slotConfigs;
    }
}
