/*
 * Carries a physical gamepad's input to the stream and the stream's rumble back to the phone's
 * gamepads. Key and motion events update one shared ControllerState, and every accepted event then
 * sends that whole state through the player, so each send also repeats the buttons, sticks and
 * triggers not touched by this event. Buttons are kept as bits in buttonFlags, sticks as signed
 * shorts, and triggers as bytes. release() only zeroes the local state and sends nothing.
 */
package app.kad.sdk;

import android.content.Context;
import android.os.VibrationEffect;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.calnelor.yokaplayer.YokaCapturePlayer;

/**
 * A physical gamepad's buttons, sticks and triggers to the stream, and the stream's rumble back to it.
 */
public class GamepadInputHandler {
    private final Context context;
    private final YokaCapturePlayer player;
    public final ControllerState state = new ControllerState();

    public GamepadInputHandler(Context context, YokaCapturePlayer player) {
        this.context = context;
        this.player = player;
        // Sets bit 0 of the active mask so that sends report one active controller.
        state.activeMask = 1;
    }

    /** The X360 button flag of a gamepad key, or 0. */
    public static int buttonOf(int keyCode) {
        // Each key maps to one bit, so several held buttons OR together in buttonFlags; a key not
        // listed gives 0, which onKey treats as not a gamepad button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return 0x0001;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 0x0002;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 0x0004;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 0x0008;
            case KeyEvent.KEYCODE_BUTTON_START: return 0x0010;
            case KeyEvent.KEYCODE_BUTTON_SELECT: return 0x0020;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: return 0x0040;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: return 0x0080;
            case KeyEvent.KEYCODE_BUTTON_L1: return 0x0100;
            case KeyEvent.KEYCODE_BUTTON_R1: return 0x0200;
            case KeyEvent.KEYCODE_BUTTON_A: return 0x1000;
            case KeyEvent.KEYCODE_BUTTON_B: return 0x2000;
            case KeyEvent.KEYCODE_BUTTON_X: return 0x4000;
            case KeyEvent.KEYCODE_BUTTON_Y: return 0x8000;
            default: return 0;
        }
    }

    public boolean onKeyDown(KeyEvent event) {
        return onKey(event, true);
    }

    public boolean onKeyUp(KeyEvent event) {
        return onKey(event, false);
    }

    /**
     * Returns true when the event was used and sent, or false so the caller can handle the key
     * another way.
     */
    private boolean onKey(KeyEvent event, boolean down) {
        int code = event.getKeyCode();
        // Digital L2/R2 presses become fully pressed (255) or released (0) triggers and are sent
        // without the gamepad-source check that the other buttons need.
        if (code == KeyEvent.KEYCODE_BUTTON_L2 || code == KeyEvent.KEYCODE_BUTTON_R2) {
            byte value = (byte) (down ? 255 : 0);
            if (code == KeyEvent.KEYCODE_BUTTON_L2) {
                state.leftTrigger = value;
            } else {
                state.rightTrigger = value;
            }
        } else {
            int flag = buttonOf(code);
            if (flag == 0 || !InputDeviceManager.getInstance().hasSource(event.getSource(), InputDevice.SOURCE_GAMEPAD)) {
                return false;
            }
            // Press sets the bit and release clears it; for example, holding A (0x1000) and then
            // pressing B (0x2000) gives 0x3000. The short cast keeps the low 16 bits, where 0x8000
            // for Y becomes the sign bit.
            state.buttonFlags = (short) (down ? state.buttonFlags | flag : state.buttonFlags & ~flag);
        }
        send();
        return true;
    }

    /** Sticks and triggers of a gamepad's motion event. */
    public boolean handleMotionEvent(MotionEvent event) {
        if (!InputDeviceManager.getInstance().hasSource(event.getSource(), InputDevice.SOURCE_JOYSTICK)) {
            return false;
        }
        state.leftStickX = stick(event.getAxisValue(MotionEvent.AXIS_X));
        // Android reports Y as positive downward, so it is negated to make up positive.
        state.leftStickY = stick(-event.getAxisValue(MotionEvent.AXIS_Y));
        state.rightStickX = stick(event.getAxisValue(MotionEvent.AXIS_Z));
        state.rightStickY = stick(-event.getAxisValue(MotionEvent.AXIS_RZ));
        // A trigger axis from 0 to 1 becomes 0 to 255; 1.0 gives 255, which is stored as the byte
        // bit pattern 0xFF.
        state.leftTrigger = (byte) (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) * 255);
        state.rightTrigger = (byte) (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) * 255);
        send();
        return true;
    }

    private static short stick(float value) {
        // Scales a -1 to 1 axis to -32766 to 32766; for example, 0.5 gives 16383.
        return (short) (value * 32766);
    }

    private void send() {
        player.sendControllerInput(true, state.activeMask, state.controllerIndex, state.buttonFlags, state.leftTrigger,
                state.rightTrigger, state.leftStickX, state.leftStickY, state.rightStickX, state.rightStickY, GamepadKind.X360);
    }

    /** Passes the remote side's rumble to the attached gamepads' motors. */
    public void rumble(short controller, short lowFreq, short highFreq) {
        // Both motor speeds are read as unsigned 16-bit values, and the stronger one is shifted
        // down to 0 to 255; for example, 0xFFFF gives 255 and 0x00FF gives 0.
        int amplitude = Math.max(lowFreq & 0xFFFF, highFreq & 0xFFFF) >> 8;
        // Every attached device that is a gamepad and has a vibrator gets the same rumble,
        // whatever controller index the stream asked for.
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (device != null && InputDeviceManager.getInstance().hasSource(device.getSources(), InputDevice.SOURCE_GAMEPAD)
                    && device.getVibrator().hasVibrator()) {
                if (amplitude == 0) {
                    device.getVibrator().cancel();
                } else {
                    // Each call starts a new 500 ms pulse, so a steady rumble lasts only while the
                    // stream keeps sending it. Capping the amplitude keeps it within the 1 to 255
                    // range that createOneShot accepts.
                    device.getVibrator().vibrate(VibrationEffect.createOneShot(500, Math.min(255, amplitude)));
                }
            }
        }
        LogUtil.d("GamepadInputHandler", "rumble " + controller + " " + amplitude);
    }

    public void release() {
        state.buttonFlags = 0;
        state.leftTrigger = 0;
        state.rightTrigger = 0;
        state.leftStickX = state.leftStickY = state.rightStickX = state.rightStickY = 0;
    }
}
