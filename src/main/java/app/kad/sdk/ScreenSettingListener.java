package app.kad.sdk;

/**
 * The picture settings\u2019 handlers.
 */
public interface ScreenSettingListener {
    void changeScaleMode(int mode);
    void justQualityFps();
    void showAdjustScreen();
}
