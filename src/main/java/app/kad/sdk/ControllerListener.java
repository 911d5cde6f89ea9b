package app.kad.sdk;

/**
 * Key events of an on-screen key view.
 */
public interface ControllerListener {
    void onKeyEvent(boolean pressed, int keyCode);
}
