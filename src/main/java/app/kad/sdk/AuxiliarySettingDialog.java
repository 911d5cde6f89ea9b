/*
 * Builds the in-game settings panel in code, as a vertical list of label and control rows. Each
 * control loads its starting value from preferences or from the session. Motion mode, vibration
 * and keyboard vibration are written back to preferences when changed. The keyboard button and
 * mouse sensitivity go to the game screen through GamePlayCallback.
 */
package app.kad.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.widget.DigitalAdjustmentView;
import java.util.function.Consumer;

/**
 * The auxiliary settings of the game screen.
 */
public class AuxiliarySettingDialog extends Dialog {
    private final Context context;
    private final GamePlayCallback callback;
    private final LinearLayout content;
    public Switch keyboardSwitch;

    /**
     * Motion control (off, left stick, right stick), simulated gamepad vibration (off or 1-10), the on-screen
     * keyboard button and its vibration, and mouse sensitivity (1-10).
     */
    public AuxiliarySettingDialog(Context context, GameSession session) {
        super(context);
        this.context = context;
        // The context must implement GamePlayCallback; any other context makes this cast throw.
        this.callback = (GamePlayCallback) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xEE1B2430);
        content.setPadding(24, 24, 24, 24);
        setContentView(content);
        RadioGroup motion = new RadioGroup(context);
        motion.setOrientation(LinearLayout.HORIZONTAL);
        String[] modes = context.getResources().getStringArray(R.array.somatosensory_modes);
        for (int i = 0; i < modes.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(modes[i]);
            button.setTextColor(Color.WHITE);
            motion.addView(button);
            // The stored index, default 0, picks which mode starts checked. This runs before the
            // change listener is attached, so setting up the panel does not report a change.
            if (i == PrefsUtil.getInt(context, "somatosensory_assistance", 0)) {
                button.setChecked(true);
            }
        }
        motion.setOnCheckedChangeListener((group, id) -> {
            // The mode is the checked button's position in the group, matching the order of the
            // string array.
            int mode = group.indexOfChild(group.findViewById(id));
            PrefsUtil.putInt(context, "somatosensory_assistance", mode);
            callback.setSomatosensoryMode(mode);
        });
        addRow(R.string.somatosensory, motion);
        // A stored 0 means vibration is off; 1 to 10 is the level.
        int vibration = PrefsUtil.getInt(context, "simulate_handle_vibrator", 0);
        DigitalAdjustmentView level = new DigitalAdjustmentView(context, null);
        // The level control never shows 0: with vibration off it shows 1, ready for when the
        // switch is turned on.
        level.setCurValue(Math.max(1, vibration));
        // Turning the switch on stores the level currently shown, and turning it off stores 0. For
        // example, if the stored value was 0, switching on stores 1.
        Switch vibrate = newSwitch(vibration > 0, on -> PrefsUtil.putInt(context, "simulate_handle_vibrator", on ? level.curValue : 0));
        // Level changes are saved only while vibration is on, so moving the level with the switch
        // off does not turn vibration back on.
        level.setChangeListener(value -> {
            if (vibrate.isChecked()) {
                PrefsUtil.putInt(context, "simulate_handle_vibrator", value);
            }
        });
        addRow(R.string.simulate_vibration, vibrate);
        addRow(R.string.vibration_level, level);
        // This switch hands its state to the game screen and does not write preferences itself.
        keyboardSwitch = newSwitch(PrefsUtil.getBoolean(context, "keyboard_switch", true), callback::setKeyboardSwitch);
        addRow(R.string.keyboard_button, keyboardSwitch);
        addRow(R.string.keyboard_vibration, newSwitch(PrefsUtil.getBoolean(context, "keyboard_vibrator_switch", true),
                on -> PrefsUtil.putBoolean(context, "keyboard_vibrator_switch", on)));
        DigitalAdjustmentView sensitivity = new DigitalAdjustmentView(context, null);
        // Sensitivity is shown as 5 times the session's value, rounded and clamped to 1-10. For
        // example, 1.0 shows 5, 0.1 shows 1 and 3.0 shows 10.
        sensitivity.setCurValue(Math.max(1, Math.min(10, Math.round(session.getMouseSensitivity() * 5))));
        // This reverses the scaling above, so a shown 10 sends 2.0 and a shown 1 sends 0.2.
        sensitivity.setChangeListener(value -> callback.changeMouseSensitivity(value / 5f));
        addRow(R.string.mouse_sensitivity, sensitivity);
    }

    private Switch newSwitch(boolean on, Consumer<Boolean> onChange) {
        Switch view = new Switch(context);
        view.setChecked(on);
        // The listener also fires on programmatic setChecked calls, not only on user taps.
        view.setOnCheckedChangeListener((button, checked) -> onChange.accept(checked));
        return view;
    }

    private void addRow(int label, View control) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setMinWidth(DensityUtil.dp2px(context, 120));
        row.addView(text);
        row.addView(control);
        content.addView(row);
    }

    /** The keyboard button was switched elsewhere. */
    public void refreshState(boolean state) {
        // Through the listener from newSwitch, this also calls callback.setKeyboardSwitch with the
        // same state.
        keyboardSwitch.setChecked(state);
    }
}
