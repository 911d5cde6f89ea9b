package app.kad.sdk;

/**
 * Key presses of an on-screen keyboard (scan codes; 10000-10004 are mouse buttons and scroll).
 */
public interface KeyboardListener {
    void inputKeyboard(boolean isDown, int keycode);
}
