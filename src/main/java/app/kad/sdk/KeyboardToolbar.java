/*
 * Builds an on-screen keyboard in code, adds it to the container's parent, and keeps it hidden
 * until a tap on the container toggles it. Each key turns its Android key code into a scan code
 * through KeyCodeMapper once, when it is built. A touch then either sends the key to the hosting
 * activity or, while a picker is set, hands it to that picker.
 */
package app.kad.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calnelor.cloudgame.R;

/**
 * The on-screen PC keyboard: letters, digits and a few control keys, sent as scan codes.
 */
public class KeyboardToolbar {
    /**
     * Each string becomes one row, in order, and each character becomes one key.
     */
    private static final String[] ROWS = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
    private final Activity activity;
    private final View.OnClickListener onClose;
    public final LinearLayout keyboardView;
    public boolean showing;
    /** While set, a tap on a key picks it for the layout editor instead of sending it. */
    public KeyPickListener picker;

    public interface KeyPickListener {
        void onKeyPicked(String text, int scanCode);
    }

    public KeyboardToolbar(Activity activity, View container, View.OnClickListener onClose) {
        this.activity = activity;
        this.onClose = onClose;
        keyboardView = new LinearLayout(activity);
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        keyboardView.setBackgroundColor(0xCC000000);
        for (String row : ROWS) {
            LinearLayout line = newRow();
            for (char c : row.toCharArray()) {
                // Digits sort below letters, so c <= '9' separates them; for example, '7' gives
                // KEYCODE_0 + 7 and 'C' gives KEYCODE_A + 2.
                addKey(line, String.valueOf(c), c <= '9' ? KeyEvent.KEYCODE_0 + c - '0' : KeyEvent.KEYCODE_A + c - 'A');
            }
        }
        LinearLayout last = newRow();
        addKey(last, "Esc", KeyEvent.KEYCODE_ESCAPE);
        addKey(last, "Space", KeyEvent.KEYCODE_SPACE);
        addKey(last, "Enter", KeyEvent.KEYCODE_ENTER);
        addKey(last, "Del", KeyEvent.KEYCODE_DEL);
        TextView close = key(activity.getString(R.string.close));
        close.setOnClickListener(onClose);
        last.addView(close);
        keyboardView.setVisibility(View.GONE);
        // Taps on the container show or hide the keyboard, using the showing flag as the current
        // state.
        container.setOnClickListener(v -> setKeyboardShown(!showing));
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        keyboardView.addView(row);
        return row;
    }

    private TextView key(String text) {
        TextView key = new TextView(activity);
        key.setText(text);
        key.setTextColor(Color.WHITE);
        key.setGravity(Gravity.CENTER);
        key.setMinWidth(DensityUtil.dp2px(activity, 36));
        key.setPadding(8, 12, 8, 12);
        return key;
    }

    /** A key sends its scan code down on touch and up on release (or, while picking, is picked on release). */
    private void addKey(LinearLayout row, String text, int keyCode) {
        TextView key = key(text);
        int code = KeyCodeMapper.scanCodeOf(keyCode);
        key.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                // The hosting activity must implement KeyboardListener, or the cast fails on the
                // first touch.
                if (picker == null) {
                    ((KeyboardListener) activity).inputKeyboard(event.getAction() == MotionEvent.ACTION_DOWN, code);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // While picking, a press sends nothing to the stream, and only the release
                    // picks the key, so each tap picks it once.
                    picker.onKeyPicked(text, code);
                }
                v.setBackgroundColor(event.getAction() == MotionEvent.ACTION_DOWN ? 0xFF2BABE7 : Color.TRANSPARENT);
            }
            // Every touch on a key is consumed, so the key never gets click events.
            return true;
        });
        row.addView(key);
    }

    /** Puts the keyboard at the bottom of its container. */
    public void attach(View container) {
        // Adding only while the keyboard has no parent makes repeated calls harmless. The
        // container's parent must be a ViewGroup, and it should lay out children like a
        // FrameLayout for the bottom gravity to apply.
        if (keyboardView.getParent() == null) {
            ((ViewGroup) container.getParent()).addView(keyboardView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setKeyboardShown(boolean shown) {
        showing = shown;
        keyboardView.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            // Brought to the front each time it is shown, so views added to the same parent later
            // do not cover it.
            keyboardView.bringToFront();
        }
    }
}
