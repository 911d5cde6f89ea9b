package app.kad.sdk;

/**
 * Button presses of an on-screen gamepad (button flags; 4369 and 8738 are the triggers).
 */
public interface HandleListener {
    void onGamepadKey(boolean isDown, int keyCode);
}
