/*
 * Checks which input devices are attached by testing their source bits. A single shared instance
 * holds no state, so its answers reflect the devices attached at the moment of each call.
 */
package app.kad.sdk;

import android.view.InputDevice;

/**
 * The input devices attached to the phone.
 */
public final class InputDeviceManager {
    private static final InputDeviceManager INSTANCE = new InputDeviceManager();

    public static InputDeviceManager getInstance() {
        return INSTANCE;
    }

    public boolean hasSource(int sources, int source) {
        // All bits of the wanted source must be present, not just any one of them.
        return (sources & source) == source;
    }

    public boolean hasDeviceWithSource(int source) {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // Virtual devices are skipped, so only real hardware counts as connected.
            if (device != null && !device.isVirtual() && hasSource(device.getSources(), source)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMouseConnected() {
        return hasDeviceWithSource(InputDevice.SOURCE_MOUSE);
    }

    public boolean isGamepadConnected() {
        return hasDeviceWithSource(InputDevice.SOURCE_GAMEPAD);
    }
}
