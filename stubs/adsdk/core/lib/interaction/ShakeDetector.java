// Stand-in for the ad SDK's shake detector (an ad service, not rebuilt): reports a shake when the accelerometer
// reads more than the sensitivity (m/s²).
package adsdk.core.lib.interaction;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private final SensorManager sensorManager;
    private final int sensitivity;
    private final OnShakeListener listener;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeDetector(Context context, int sensitivity, String extra, OnShakeListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensitivity = sensitivity;
        this.listener = listener;
        resume();
    }

    public void resume() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void pause() {
        sensorManager.unregisterListener(this);
    }

    public void release() {
        pause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) > sensitivity) {
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
