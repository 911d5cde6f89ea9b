package app.kad.sdk;

/**
 * The remote side asks to show or hide the soft keyboard.
 */
public enum KeyboardEventType {
    SHOW, HIDE
}
