package app.kad.sdk;

/**
 * The whole state of one emulated gamepad, sent on every change.
 */
public class ControllerState {
    public short activeMask;
    public short controllerIndex;
    public short buttonFlags;
    public byte leftTrigger;
    public byte rightTrigger;
    public short leftStickX;
    public short leftStickY;
    public short rightStickX;
    public short rightStickY;
}
