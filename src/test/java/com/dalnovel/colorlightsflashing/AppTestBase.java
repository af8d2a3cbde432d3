/*
 * Base for the app's Robolectric tests. Before each test it marks the premium purchase as not
 * owned, points the remote-config and storage system properties at a new empty temp file and
 * folder, resets AdManager's static limits and zeroes animator durations. Subclasses fill the
 * config with writeConfig before calling launch. They then drive the main looper with idle,
 * idleFor, settle or waitFor, which mix real sleeps for background threads with Robolectric's
 * paused main-looper clock.
 */
package com.dalnovel.colorlightsflashing;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalnovel.colorlightsflashing.myads.AdManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its host would, with the remote config and storage stand-ins pointed at a
 * fresh local file and folder, and nothing bought.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File config;
    protected File storage;

    @Before
    public void resetStandIns() throws IOException {
        BillingProcessor.setPurchasedForTest(MainActivity.PREMIUM_SKU, false);
        config = temp.newFile("config.properties");
        storage = temp.newFolder("storage");
        // These are set before any activity starts, so the app reads an empty config file unless
        // writeConfig fills it first.
        System.setProperty("colorlights.remoteconfig", config.getPath());
        System.setProperty("colorlights.storage", storage.getPath());
        // AdManager keeps its state in static fields, which outlive one test here
        AdManager.maxAds = 5;
        AdManager.displaySeconds = 10;
        AdManager.waitSeconds = 30;
        // Ball bursts start on a worker thread; running their animations at once keeps Robolectric
        // from moving the clock through them in the middle of a timed colour cycle.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, and
     * each call replaces the whole file.
     */
    protected void writeConfig(String... keysAndValues) throws IOException {
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(config)) {
            properties.store(out, null);
        }
    }

    /**
     * Launches MainActivity after its first start, so the welcome dialog stays closed.
     */
    protected MainActivity launch() {
        // Cleared before the build so onCreate already sees the flag off.
        new AppSettings(RuntimeEnvironment.getApplication()).setFirstStart(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs only the tasks already due on the paused main looper; the clock does not move.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets background work (remote config, downloads, image loading) post back and run.
     */
    protected static void settle() {
        // About 200 ms of real time in ten rounds, each running whatever worker threads posted in
        // the meantime.
        for (int i = 0; i < 10; i++) {
            sleep(20);
            idle();
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Gives up silently after about 2 s, so callers must check the condition again or assert
        // on what follows.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            sleep(10);
            idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
