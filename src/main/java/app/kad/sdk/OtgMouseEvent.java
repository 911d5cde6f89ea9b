package app.kad.sdk;

/**
 * A mouse was plugged in over OTG.
 */
public class OtgMouseEvent {
}
