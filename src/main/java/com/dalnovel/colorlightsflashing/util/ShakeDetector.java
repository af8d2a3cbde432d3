/*
 * Turns sensor events into shake callbacks. An event counts as a jolt when the sum of its three
 * axis values differs from the stored baseline sum by more than 5. Two jolts within 500 ms of the
 * first fire onShake and reset the state, while a jolt arriving 500 ms or more after the previous
 * one only resets. setListener must be called before events arrive, because onShake is called on
 * the stored listener.
 */
package com.dalnovel.colorlightsflashing.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    /**
     * A start time of 0 means no shake sequence is in progress.
     */
    private long shakeStartTime = 0;
    private int shakeCount = 0;
    private long lastShakeTime;
    private ShakeListener listener;

    // Record previous data.
    protected float lastX = 0;
    protected float lastY = 0;
    protected float lastZ = 0;

    private void resetShake() {
        shakeStartTime = 0;
        shakeCount = 0;
        lastShakeTime = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        System.out.println("estable x: " + x +
                " y: " + y +
                " z: " + z);

        // lastX/lastY/lastZ form the baseline and change only on accepted jolts. For example, a
        // baseline sum of 9.8 against a reading of 3+9+4=16 differs by 6.2, which is over 5. Since
        // only sums are compared, opposite changes on two axes cancel out. After a reset the
        // baseline is 0, so a resting reading whose axes sum above 5 counts as a new first jolt.
        if (Math.abs(x + y + z - lastX - lastY - lastZ) > 5) {
            long curTime = System.currentTimeMillis();
            // The first jolt sets both times to now, so the gap check below sees 0 and passes, and
            // shakeCount becomes 1.
            if (shakeStartTime == 0) {
                shakeStartTime = curTime;
                lastShakeTime = curTime;
            }

            if (curTime - lastShakeTime < 500) {
                lastShakeTime = curTime;
                shakeCount++;
                lastX = x;
                lastY = y;
                lastZ = z;

                // For example, jolts at t=0 and t=300 ms give a count of 2 with 300 < 500, so
                // onShake fires.
                if (shakeCount >= 2 && (curTime - shakeStartTime) < 500) {
                    listener.onShake();
                    resetShake();
                }
            } else {
                // A second jolt at t=600 ms is 600 ms after the first, which is not under 500, so
                // the sequence resets instead of firing.
                resetShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public interface ShakeListener {
        public void onShake();
    }
}
