/*
 * Reads the accelerometer while a nonzero mode is set and sends each reading to the player as one
 * gamepad input. The tilt fills either the left or the right stick, and the other stick stays
 * centered. setMode starts or stops sensing, and release stops it.
 */
package app.kad.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import com.calnelor.yokaplayer.YokaCapturePlayer;

/**
 * Motion control: the phone's tilt as a gamepad stick.
 */
public class SomatosensoryController implements SensorEventListener {
    /** Tilt (m/s²) that moves a stick all the way. */
    public static final float FULL_TILT = 5f;
    private final SensorManager sensorManager;
    private final YokaCapturePlayer player;
    private int mode;

    public SomatosensoryController(Context context, YokaCapturePlayer player) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.player = player;
    }

    /** 0 off, 1 the phone's tilt moves the left stick, 2 the right stick. */
    public void setMode(int mode) {
        this.mode = mode;
        // Unregistering first means a mode switch never leaves two registrations, and mode 0 stays
        // unregistered.
        sensorManager.unregisterListener(this);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mode != 0 && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Sensor axis 1 drives stick x and the negated axis 0 drives stick y. For example,
        // values[1] = 2.5 m/s² gives x = 0.5 × 32766 = 16383.
        short x = axis(event.values[1]), y = axis(-event.values[0]);
        player.sendControllerInput(true, (short) 1, (short) 0, (short) 0, (byte) 0, (byte) 0,
                mode == 1 ? x : 0, mode == 1 ? y : 0, mode == 2 ? x : 0, mode == 2 ? y : 0, GamepadKind.X360);
    }

    private static short axis(float tilt) {
        // Tilt is clamped to ±FULL_TILT, so any reading of 5 m/s² or more gives ±32766.
        return (short) (Math.max(-1f, Math.min(1f, tilt / FULL_TILT)) * 32766);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        sensorManager.unregisterListener(this);
    }
}
