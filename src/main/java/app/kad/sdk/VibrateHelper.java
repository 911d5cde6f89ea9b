/*
 * Plays one-shot vibrations on the phone's vibrator.
 */
package app.kad.sdk;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Phone vibration in place of gamepad rumble.
 */
public class VibrateHelper {
    private final Vibrator vibrator;

    public VibrateHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** amplitude 1-255. */
    public void vibrate(long millis, int amplitude) {
        // Amplitude is clamped to 1..255, the range createOneShot accepts: 0 becomes 1 and 300
        // becomes 255.
        vibrator.vibrate(VibrationEffect.createOneShot(millis, Math.max(1, Math.min(255, amplitude))));
    }
}
