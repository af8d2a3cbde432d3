/*
 * Robolectric tests of edge rules: how the gradient painter falls back on black or tiny areas and
 * swaps a black second colour, how the flashlight keeps its flash while the blink cycle calls
 * turnOff, and how FlashController refuses a second start. Each test launches through AppTestBase.
 * It then checks state either by joining the back-camera worker thread or by polling with waitFor.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsflashing.util.FlashController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

public class RulesTest extends AppTestBase {

    /**
     * Reads the solid colour a painter set. The cast throws if the background is a gradient, so
     * the cast itself checks that the fallback path was taken.
     */
    private static int backgroundColor(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void paintersFallBackForBlackAndTinyAreasAndSwapABlackSecondColourForWhite() {
        MainActivity activity = launch();
        View view = new View(activity);

        // A black first colour makes the painter set a plain black ColorDrawable rather than a
        // gradient.
        AppUtils.setVerticalGradient(view, 500, Color.BLACK, Color.RED);
        assertEquals(Color.BLACK, backgroundColor(view));
        // 13 scales to 10, which is not above the threshold
        AppUtils.setVerticalGradient(view, 13, Color.RED, Color.GREEN);
        // Below the size threshold the painter sets this fixed solid colour and ignores both
        // colours it was given.
        assertEquals(Color.parseColor("#412365"), backgroundColor(view));

        // With the second colour on, a black second colour is replaced by white, so the four-stop
        // gradient is red over its top half and white over its bottom half.
        MainActivity.settings.setColorful(true);
        AppUtils.setVerticalGradient(view, 500, Color.RED, Color.BLACK);
        assertArrayEquals(new int[]{Color.RED, Color.RED, Color.WHITE, Color.WHITE},
                ((GradientDrawable) view.getBackground()).getColors());
    }

    @Test
    @Config(shadows = SettingsTest.DeviceCamera.class)
    public void theFlashlightKeepsTheFlashWhileTheCycleAsksForDark() throws Exception {
        SettingsTest.addBackCamera();
        launch();
        FlashController flash = App.getInstance().flashController;

        App.getInstance().toggleFlashlight();
        // The flash change runs on the back thread, so joining it makes the parameter read see the
        // finished change.
        flash.getBackThread().join();
        assertEquals("on", flash.getBackCamera().getParameters().getFlashMode());

        // turnOff is the call the blink cycle makes for its dark step; while the torch is on, the
        // mode must stay on.
        flash.turnOff();
        flash.getBackThread().join();
        assertEquals("on", flash.getBackCamera().getParameters().getFlashMode());

        // The second toggle turns the torch off. The controller stops asynchronously and drops its
        // camera, so the test polls instead of joining.
        App.getInstance().toggleFlashlight();
        waitFor(() -> !flash.isStarted());
        assertEquals(null, flash.getBackCamera());
    }

    @Test
    @Config(shadows = SettingsTest.DeviceCamera.class)
    public void aSecondStartBeforeTheFirstHasRunIsRefused() {
        SettingsTest.addBackCamera();
        // the first start's worker may or may not have run when the second start comes, so a few
        // tries make sure the case where it hasn't is met
        for (int i = 1; i <= 10; i++) {
            // Each round uses a fresh controller, but ShadowLog keeps the lines from every round,
            // so after round i the total count of refusals must be exactly i.
            FlashController flash = new FlashController(RuntimeEnvironment.getApplication());
            flash.start(null);
            flash.start(null);
            waitFor(flash::isStarted);
            int refused = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlashController")) {
                // Counts the refusal message logged under the FlashController tag.
                refused += item.msg.equals("Start() called when was started or starting") ? 1 : 0;
            }
            assertEquals(i, refused);
        }
    }
}
