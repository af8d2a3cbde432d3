/*
 * Robolectric tests of the shake detector and the running-colours particle bursts. A fake
 * accelerometer is added before each test. Readings are pushed to whatever listeners MainActivity
 * registered, so the start and stop of flashing is seen directly. Particle views are caught as
 * they are added to the decor view. Each particle's colour is read by drawing it onto a canvas
 * that records the paint colour of drawCircle.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShakeTest extends AppTestBase {

    private SensorManager sensorManager;
    private Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before each test so it exists when the activity registers for it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    private void reading(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    /**
     * A resting reading followed by a jump on x; the tests use this pair as one shake.
     */
    private void shake() {
        reading(0, 0, 9.8f);
        reading(12, 0, 9.8f);
    }

    /** The colour each particle draws itself in. */
    private static List<Integer> colours(List<View> particles) {
        final List<Integer> colours = new ArrayList<>();
        // This Canvas records each circle's paint colour instead of drawing. A particle that draws
        // no circle adds nothing to the list.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colours.add(paint.getColor());
            }
        };
        for (View particle : particles) {
            particle.draw(canvas);
        }
        return colours;
    }

    @Test
    public void shakingStartsAndStopsTheLightsWhileTheScreenIsInFront() {
        // Clears the first-start flag and builds the activity directly rather than through launch,
        // so the controller is kept for pause and resume.
        new AppSettings(RuntimeEnvironment.getApplication()).setFirstStart(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shadowOf(sensorManager).hasListener(activity.shakeDetector, accelerometer));

        shake();
        assertTrue(activity.isFlashing());
        shake();
        assertFalse(activity.isFlashing());

        // After the pager moves to item 11, shakes no longer toggle the lights.
        activity.pager.setCurrentItem(11);
        idle();
        shake();
        assertFalse(activity.isFlashing());

        // Pausing removes the detector as a listener, so shakes are ignored until resume registers
        // it again.
        controller.pause();
        assertFalse(shadowOf(sensorManager).hasListener(activity.shakeDetector));
        shake();
        assertFalse(activity.isFlashing());
        controller.resume();
        assertTrue(shadowOf(sensorManager).hasListener(activity.shakeDetector, accelerometer));
    }

    @Test
    public void runningColoursBurstBallsInThePageColoursOncePerCycle() {
        MainActivity activity = launch();
        final List<View> particles = new ArrayList<>();
        ((ViewGroup) activity.getWindow().getDecorView()).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        particles.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });

        activity.speedBar.setProgress(0);
        // The test takes 6 × 1020 ms as one colour cycle with the speed bar at 0.
        final int cycle = 6 * 1020;
        activity.startButton.performClick();
        idle();
        assertTrue(activity.isAnimating());
        // The first burst adds 100 particles, all in one colour, and that colour is one of the
        // page colours.
        waitFor(() -> particles.size() >= 100);
        settle();
        final int colour = colours(particles).get(0);
        assertEquals(Collections.nCopies(100, colour), colours(particles));
        assertTrue(Arrays.stream(activity.colors).anyMatch(c -> c == colour));

        // One more cycle plus 500 ms brings exactly one more burst of 100.
        idleFor(cycle + 500);
        waitFor(() -> particles.size() >= 200);
        settle();
        assertEquals(200, particles.size());

        // Once stopped, two more cycles add no particles.
        activity.startButton.performClick();
        assertFalse(activity.isAnimating());
        idleFor(2 * cycle);
        settle();
        settle();
        assertEquals(200, particles.size());
    }

    @Test
    public void onlyTwoBigJumpsWithinHalfASecondCountAsAShake() throws InterruptedException {
        MainActivity activity = launch();

        // These three readings on z alone do not count as a shake.
        reading(0, 0, 10);
        reading(0, 0, 15);
        reading(0, 0, 5);
        assertFalse(activity.isFlashing());

        // After 600 ms, past half a second, a single large reading still starts nothing; the
        // following shake() does.
        Thread.sleep(600);
        reading(0, 0, 30);
        assertFalse(activity.isFlashing());

        shake();
        assertTrue(activity.isFlashing());
    }
}
