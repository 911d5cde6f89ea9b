// Stand-in for the ad SDK's configuration holder (an ad service, not rebuilt): the configuration the host set.
package adsdk.core.lib.manager;

import adsdk.core.lib.config.SdkConfig;

public class ConfigManager {
    private static SdkConfig config;

    public static SdkConfig getConfig() {
        return config;
    }

    public static void setConfig(SdkConfig sdkConfig) {
        config = sdkConfig;
    }
}
