package app.kad.sdk;

/**
 * The gamepad type the stream emulates.
 */
public enum GamepadKind {
    X360
}
