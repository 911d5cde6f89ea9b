package app.kad.sdk;

/**
 * Mouse settings and moves from the settings dialogs.
 */
public interface MouseModeListener {
    void changeMouseMode(int mode);
    void changeMouseSensitivity(float sensitivity);
    void sendMouseMove(int x, int y);
    void recapturePointer();
}
