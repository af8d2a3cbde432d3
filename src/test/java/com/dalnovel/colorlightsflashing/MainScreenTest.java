/*
 * Drives the main screen through MainActivity: page swipes and their toasts, the start button's
 * colour cycle, the speed bars, taps on the colour area that step the display mode, and pages
 * locked behind premium or showing an ad. Each test launches through AppTestBase and acts on
 * public fields such as pager, speedBar and colorArea. It then runs the main looper with idle or
 * idleFor and checks backgrounds, visibility and toasts.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalnovel.colorlightsflashing.effects.DiscoFragment;
import com.dalnovel.colorlightsflashing.effects.MainFragment;
import com.dalnovel.colorlightsflashing.util.WelcomeDialog;
import com.dalnovel.colorlightsshake.R;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Reads the second colour of the colour area's GradientDrawable. It is only valid while
     * flashing, because stopping swaps the background for a ColorDrawable and this cast would then
     * fail.
     */
    private static int centerColor(View view) {
        return ((GradientDrawable) view.getBackground()).getColors()[1];
    }

    private static ImageView image(MainFragment page) {
        return (ImageView) page.getView().findViewById(R.id.imageView);
    }

    private static int[] inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** A finger tap at the view's centre, dispatched through the window as a touch is. */
    private static void tapAtCentre(MainActivity activity, View view) {
        // Uses window coordinates because the activity dispatches the events from the window down
        // and hit-tests them. Unlike performClick, a view covered by another does not receive the
        // tap.
        int[] at = inWindow(view);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void startShowsTheFirstEffectPage() {
        MainActivity activity = launch();

        assertEquals(13, activity.pager.getAdapter().getCount());
        assertTrue(activity.currentPage() instanceof DiscoFragment);
        assertEquals("Disco", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
    }

    @Test
    public void swipingConfiguresThePageAndLeavingKeepsItsSpeed() {
        MainActivity activity = launch();

        // Page 6 is Strobe, as its toast shows; arriving there sets its sample count, speed and
        // image size.
        activity.pager.setCurrentItem(6);
        idle();
        assertEquals("Strobe", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.sampleCount);
        assertEquals(52, activity.getFrequency(), 0);
        assertEquals(97, activity.speedBar.getProgress());
        // The image width is the screen size scaled by 1.3/2.2, with the fraction dropped by the
        // int cast.
        assertEquals((int) (MainActivity.screen.getScreenSize() * 1.3 / 2.2),
                image(activity.currentPage()).getLayoutParams().width);

        // Page 6 keeps progress 50: coming back after page 7 gives 520, not the 52 it started
        // with.
        activity.speedBar.setProgress(50);
        activity.pager.setCurrentItem(7);
        idle();
        assertEquals("Sunrise", ShadowToast.getTextOfLatestToast());
        activity.pager.setCurrentItem(6);
        idle();
        assertEquals(520, activity.getFrequency(), 0);
    }

    @Test
    public void startRunsTheColourCycleAndStopEndsIt() {
        MainActivity activity = launch();
        activity.startButton.performClick();
        idle();

        assertTrue(activity.isFlashing());
        // Red comes first; after 142 ms of main-looper time the cycle has moved on to (127, 255,
        // 0).
        assertEquals(Color.rgb(255, 0, 0), centerColor(activity.colorArea));
        assertTrue(((AnimationDrawable) image(activity.currentPage()).getBackground()).isRunning());
        idleFor(142);
        assertEquals(Color.rgb(127, 255, 0), centerColor(activity.colorArea));

        // Stopping leaves a plain black background. The extra second of clock confirms that no
        // cycle step is still queued.
        activity.startButton.performClick();
        assertFalse(activity.isFlashing());
        assertFalse(((AnimationDrawable) image(activity.currentPage()).getBackground()).isRunning());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.colorArea.getBackground()).getColor());
        idleFor(1000);
        assertEquals(Color.BLACK, ((ColorDrawable) activity.colorArea.getBackground()).getColor());
    }

    @Test
    public void speedBarsChangeTheRunningSpeed() {
        MainActivity activity = launch();
        activity.startButton.performClick();
        idle();

        activity.speedBar.setProgress(100);
        // The asserted pairs are progress 100 giving 20, 50 giving 520 in the other tests, and 0
        // giving 1020, so the value drops by ten per progress step.
        assertEquals(20, activity.getFrequency(), 0);
        // At this speed the second colour is already showing after 20 ms of clock instead of 142.
        idleFor(20);
        assertEquals(Color.rgb(127, 255, 0), centerColor(activity.colorArea));

        WelcomeDialog welcome = new WelcomeDialog(activity);
        welcome.show();
        ((SeekBar) welcome.findViewById(R.id.seekBarSpeed)).setProgress(0);
        assertEquals(1020, activity.getFrequency(), 0);
    }

    @Test
    public void tapsOnTheColourAreaStepTheDisplayMode() {
        MainActivity activity = launch();

        // Each tap raises the mode by one. Mode 1 hides the control bar, mode 3 also hides the
        // page image, and a fourth tap wraps back to 0 and shows both again.
        activity.colorArea.performClick();
        assertEquals(1, activity.getDisplayMode());
        assertEquals(View.INVISIBLE, activity.controlBar.getVisibility());
        activity.colorArea.performClick();
        activity.colorArea.performClick();
        assertEquals(3, activity.getDisplayMode());
        assertEquals(View.INVISIBLE, image(activity.currentPage()).getVisibility());

        // The mode outlives a swipe: the new page's image starts hidden.
        activity.pager.setCurrentItem(2);
        idle();
        assertEquals(View.INVISIBLE, image(activity.currentPage()).getVisibility());

        activity.colorArea.performClick();
        assertEquals(0, activity.getDisplayMode());
        assertEquals(View.VISIBLE, activity.controlBar.getVisibility());
        assertEquals(View.VISIBLE, image(activity.currentPage()).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void lockedPagesHideTheStartControl() {
        MainActivity activity = launch();
        activity.startButton.performClick();

        // Page 11 is locked: entering it stops the running cycle, hides start and shows the
        // billing overlay.
        activity.pager.setCurrentItem(11, false);
        idle();
        assertFalse(activity.isFlashing());
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        assertEquals(View.VISIBLE, activity.currentPage().getView().findViewById(R.id.my_view_billing).getVisibility());
        int speed = activity.speedBar.getProgress();
        // A real window touch on the trial text only toasts no_video and leaves the speed bar
        // where it was.
        tapAtCentre(activity, activity.currentPage().getView().findViewById(R.id.tv_trial));
        assertEquals(activity.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
        assertEquals(speed, activity.speedBar.getProgress());

        activity.pager.setCurrentItem(12, false);
        idle();
        // Page 12 flashes without a start button; its first child is the native ad, which must end
        // above the control bar.
        assertTrue(activity.isFlashing());
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        View ad = ((ViewGroup) activity.currentPage().getView()).getChildAt(0);
        assertTrue(ad instanceof NativeExpressAdView);
        assertTrue(inWindow(ad)[1] + ad.getHeight() <= inWindow(activity.controlBar)[1]);

        activity.pager.setCurrentItem(0);
        idle();
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
    }

    @Test
    public void hawaiiIsUnlockedForAdFreeUsers() {
        // The purchase is owned before launch, so page 11 opens unlocked with start shown and the
        // overlay hidden.
        BillingProcessor.setPurchasedForTest(MainActivity.PREMIUM_SKU, true);
        MainActivity activity = launch();

        activity.pager.setCurrentItem(11);
        idle();
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.currentPage().getView().findViewById(R.id.my_view_billing).getVisibility());
    }
}
