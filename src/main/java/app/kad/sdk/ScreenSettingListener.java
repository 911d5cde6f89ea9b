package app.kad.sdk;

/**
 * The picture settings' handlers.
 */
public interface ScreenSettingListener {
    void changeScaleMode(int mode);
    void justQualityFps();
    void showAdjustScreen();
}
