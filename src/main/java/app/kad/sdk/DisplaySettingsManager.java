package app.kad.sdk;

import com.calnelor.cloudgame.bean.GamePlayConfigBean;
import com.calnelor.cloudgame.bean.RefreshRateBean;

/**
 * The resolution and refresh rate the stream was last set to.
 */
public final class DisplaySettingsManager {
    private static final DisplaySettingsManager INSTANCE = new DisplaySettingsManager();
    private String resolution;
    private RefreshRateBean refreshRate;

    public static DisplaySettingsManager getInstance() {
        return INSTANCE;
    }

    /** The resolution a session plays at: the stored one. */
    public String resolutionOf(GamePlayConfigBean config) {
        return PlaySettingsStore.getInstance().getResolution();
    }

    public void applyResolution(String resolution) {
        this.resolution = resolution;
    }

    public void applyRefreshRate(RefreshRateBean refreshRate) {
        this.refreshRate = refreshRate;
    }

    public String getResolution() {
        return resolution;
    }

    public RefreshRateBean getRefreshRate() {
        return refreshRate;
    }
}
