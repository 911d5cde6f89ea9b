package app.kad.sdk;

/**
 * The picture settings' handlers.
 */
public interface ScreenSettingListener {
    void changeScaleMode(int mode);
    void adjustQualityFps();
    void showAdjustScreen();
}
