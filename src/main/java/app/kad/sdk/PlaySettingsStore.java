/*
 * Stores the stream settings as preferences. Every read and write goes through the application
 * instance's context, so callers need no context of their own. Each getter gives a fixed default
 * until a value has been stored, and the resolution and frame rate defaults come from
 * ResolutionRefreshBean.getDefault().
 */
package app.kad.sdk;

import android.content.Context;
import com.calnelor.cloudgame.application.CloudGameApplication;
import com.calnelor.cloudgame.bean.ResolutionRefreshBean;

/**
 * The stored stream settings: resolution, quality, frame rate, scale mode and mouse sensitivity.
 */
public final class PlaySettingsStore {
    private static final PlaySettingsStore INSTANCE = new PlaySettingsStore();

    public static PlaySettingsStore getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return CloudGameApplication.getInstance();
    }

    public String getResolution() {
        return PrefsUtil.getString(context(), "play_resolution", ResolutionRefreshBean.getDefault().resolution);
    }

    public void setResolution(String resolution) {
        PrefsUtil.putString(context(), "play_resolution", resolution);
    }

    public String getQuality() {
        // The quality is kept as a ready-made query fragment, so callers can append it to a
        // request as it is.
        return PrefsUtil.getString(context(), "play_quality", "&q=8");
    }

    public void setQuality(String quality) {
        PrefsUtil.putString(context(), "play_quality", quality);
    }

    public int getFps() {
        return PrefsUtil.getInt(context(), "play_fps", ResolutionRefreshBean.getDefault().fps);
    }

    public void setFps(int fps) {
        PrefsUtil.putInt(context(), "play_fps", fps);
    }

    public int getScaleMode() {
        return PrefsUtil.getInt(context(), "play_scale_mode", 0);
    }

    public void setScaleMode(int mode) {
        PrefsUtil.putInt(context(), "play_scale_mode", mode);
    }

    public float getMouseSensitivity() {
        // Reads the preferences file directly, because only a float writer is used here, with 1 as
        // the default sensitivity.
        return context().getSharedPreferences(PrefsUtil.NAME, Context.MODE_PRIVATE).getFloat("MOUSE_SENSITIVITY_VALUE", 1f);
    }

    public void setMouseSensitivity(float sensitivity) {
        PrefsUtil.putFloat(context(), "MOUSE_SENSITIVITY_VALUE", sensitivity);
    }

    /**
     * Writes resolution and frame rate as two separate preferences, taken from the same bean.
     */
    public void setResolutionRefresh(ResolutionRefreshBean bean) {
        setResolution(bean.resolution);
        setFps(bean.fps);
    }
}
