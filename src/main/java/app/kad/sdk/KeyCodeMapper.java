/*
 * Translates Android key codes to the PC scan codes the stream uses. A static table is filled
 * once, when the class loads, from the letter order of a QWERTY keyboard, from the digit and
 * function-key runs, and from explicit pairs. Lookups of keys not in the table give 0.
 */
package app.kad.sdk;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * Maps a physical keyboard's keys to the stream's PC scan codes.
 */
public final class KeyCodeMapper {
    private static final SparseIntArray CODES = new SparseIntArray();

    static {
        // Letters are listed in keyboard row order because their scan codes run along the rows;
        // for example, Q (index 0) gets 16 and A (index 10) gets 30.
        String letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
        int[] letterCodes = {16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 30, 31, 32, 33, 34, 35, 36, 37, 38, 44, 45, 46, 47, 48, 49, 50};
        for (int i = 0; i < letters.length(); i++) {
            // Android letter key codes are consecutive from KEYCODE_A, so the offset of the letter
            // from 'A' gives its key code.
            CODES.put(KeyEvent.KEYCODE_A + letters.charAt(i) - 'A', letterCodes[i]);
        }
        for (int i = 1; i <= 9; i++) {
            // Digits 1 to 9 get scan codes 2 to 10, and 0 comes last in the row with 11.
            CODES.put(KeyEvent.KEYCODE_0 + i, i + 1);
        }
        CODES.put(KeyEvent.KEYCODE_0, 11);
        for (int i = 0; i < 10; i++) {
            // F1 to F10 get 59 to 68, but F11 and F12 do not continue that run, so they are set
            // separately.
            CODES.put(KeyEvent.KEYCODE_F1 + i, 59 + i);
        }
        CODES.put(KeyEvent.KEYCODE_F11, 87);
        CODES.put(KeyEvent.KEYCODE_F12, 88);
        int[][] pairs = {{KeyEvent.KEYCODE_ESCAPE, 1}, {KeyEvent.KEYCODE_MINUS, 12}, {KeyEvent.KEYCODE_EQUALS, 13},
                {KeyEvent.KEYCODE_DEL, 14}, {KeyEvent.KEYCODE_TAB, 15}, {KeyEvent.KEYCODE_LEFT_BRACKET, 26},
                {KeyEvent.KEYCODE_RIGHT_BRACKET, 27}, {KeyEvent.KEYCODE_ENTER, 28}, {KeyEvent.KEYCODE_CTRL_LEFT, 29},
                {KeyEvent.KEYCODE_SEMICOLON, 39}, {KeyEvent.KEYCODE_APOSTROPHE, 40}, {KeyEvent.KEYCODE_GRAVE, 41},
                {KeyEvent.KEYCODE_SHIFT_LEFT, 42}, {KeyEvent.KEYCODE_BACKSLASH, 43}, {KeyEvent.KEYCODE_COMMA, 51},
                {KeyEvent.KEYCODE_PERIOD, 52}, {KeyEvent.KEYCODE_SLASH, 53}, {KeyEvent.KEYCODE_SHIFT_RIGHT, 54},
                {KeyEvent.KEYCODE_ALT_LEFT, 56}, {KeyEvent.KEYCODE_SPACE, 57}, {KeyEvent.KEYCODE_CAPS_LOCK, 58},
                {KeyEvent.KEYCODE_CTRL_RIGHT, 97}, {KeyEvent.KEYCODE_ALT_RIGHT, 100}, {KeyEvent.KEYCODE_MOVE_HOME, 102},
                {KeyEvent.KEYCODE_DPAD_UP, 103}, {KeyEvent.KEYCODE_PAGE_UP, 104}, {KeyEvent.KEYCODE_DPAD_LEFT, 105},
                {KeyEvent.KEYCODE_DPAD_RIGHT, 106}, {KeyEvent.KEYCODE_MOVE_END, 107}, {KeyEvent.KEYCODE_DPAD_DOWN, 108},
                {KeyEvent.KEYCODE_PAGE_DOWN, 109}, {KeyEvent.KEYCODE_INSERT, 110}, {KeyEvent.KEYCODE_FORWARD_DEL, 111},
                {KeyEvent.KEYCODE_META_LEFT, 125}};
        for (int[] p : pairs) {
            CODES.put(p[0], p[1]);
        }
    }

    private KeyCodeMapper() {
    }

    /** Keys the phone keeps: volume, power, home, back and app switch. */
    public static boolean isReservedKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_APP_SWITCH:
                return true;
            default:
                return false;
        }
    }

    /** The PC scan code the stream expects (Linux input codes), or 0 for a key it does not know or a gamepad's button. */
    public static int toYokaKeyCode(KeyEvent event) {
        if (KeyEvent.isGamepadButton(event.getKeyCode())) {
            return 0;
        }
        // A scan code reported by the device is used as it is; the table fills in only for events
        // without one, such as those injected by software.
        return event.getScanCode() != 0 ? event.getScanCode() : CODES.get(event.getKeyCode(), 0);
    }

    /** The scan code of an Android key code, or 0. */
    public static int scanCodeOf(int keyCode) {
        return CODES.get(keyCode, 0);
    }
}
