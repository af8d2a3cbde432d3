/*
 * Covers premium and what can stand in for it: the billing dialog and overlay, sharing to unlock a
 * page, remotely forced apps whose install unlocks, the restart after a purchase, and the welcome,
 * quit and rating dialogs. Premium has two routes: a purchase already owned when MainActivity
 * starts, and pending premium granted during the session, which the next swipe ends. Helpers wrap
 * Robolectric's latest dialog and recorded activity starts. restartThread finds the background
 * thread that AppUtils runs for a restart.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsflashing.util.BillingDialog;
import com.dalnovel.colorlightsflashing.util.LikeDialog;
import com.dalnovel.colorlightsflashing.util.QuitDialog;
import com.dalnovel.colorlightsflashing.util.WelcomeDialog;
import com.dalnovel.colorlightsshake.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PremiumTest extends AppTestBase {

    /**
     * The prefix that the asserted store URIs and the share text start with.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void showPage(MainActivity activity, int position) {
        activity.pager.setCurrentItem(position);
        idle();
    }

    private static View billingOverlay(MainActivity activity) {
        return activity.currentPage().getView().findViewById(R.id.my_view_billing);
    }

    /**
     * Runs performClick, then idles so work posted by the click happens before the asserts.
     */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * A plain-text share target that is none of the messaging apps shareToApps picks out.
     */
    private static void installNotesApp() throws Exception {
        // Registers an ACTION_SEND text/plain filter on an extra activity, so the package manager
        // resolves at least one share target.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, filter);
    }

    private static Thread restartThread() throws InterruptedException {
        // Polls for about 1 s, 100 rounds of 10 ms, for any live thread with a frame in AppUtils.
        // Because startsWith also matches nested classes, those count too; returns null if none
        // appears.
        for (int i = 0; i < 100; i++) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : entry.getValue()) {
                    if (frame.getClassName().startsWith(AppUtils.class.getName())) {
                        return entry.getKey();
                    }
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void lockedColourfulOpensThePremiumDialogWhosePurchaseFailsAndTrialHasNoVideo() {
        MainActivity activity = launch();
        tap(activity.findViewById(R.id.btn_settings));
        tap(latestDialog().findViewById(R.id.btn_colorful));

        BillingDialog billing = (BillingDialog) latestDialog();
        assertTrue(billing.isShowing());
        // Nothing is bought, so upgrading fails with purchase_failed; the trial then finds no
        // video, and colourful stays off.
        tap(billing.upgradeText);
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.free), billing.trialText.getText().toString());
        tap(billing.trialText);
        assertEquals(activity.getString(R.string.no_video), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.appSettings.isColorful());
    }

    @Test
    public void hawaiiOverlayOffersThePurchaseAndTheForcedAppsStorePage() throws Exception {
        // Written before launch so start-up reads force_app; the store page asserted below ends in
        // a package name built from this value.
        writeConfig("force_app", "someapp");
        MainActivity activity = launch();
        showPage(activity, 11);

        TextView trial = (TextView) billingOverlay(activity).findViewById(R.id.tv_trial);
        assertEquals(View.VISIBLE, trial.getVisibility());
        // With a forced app, the overlay's trial text reads install and opens that app's store
        // page.
        assertEquals(activity.getString(R.string.install), trial.getText().toString());
        tap(trial);
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE + "com.dalnovel.someapp", store.getDataString());
        tap(billingOverlay(activity).findViewById(R.id.tv_upgrade));
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingFromTheRateButtonUnlocksTheLockedPage() throws Exception {
        installNotesApp();
        MainActivity activity = launch();
        showPage(activity, 11);
        tap(activity.rateButton);
        LikeDialog like = (LikeDialog) latestDialog();
        assertEquals(activity.getString(R.string.share), like.yesButton.getText().toString());
        // No closes the rate dialog without granting anything.
        tap(like.noButton);
        assertFalse(like.isShowing());
        assertFalse(activity.isPremiumPending());

        tap(activity.rateButton);
        // Yes shares text with this app's store page through a chooser, stores the current time as
        // last_time in the settings preferences, and unlocks page 11 at once.
        tap(((LikeDialog) latestDialog()).yesButton);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_PAGE + activity.getPackageName()));
        long lastTime = activity.getSharedPreferences("settings", 0).getLong("last_time", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - lastTime) < 60000);
        assertTrue(activity.isPremiumPending());
        assertEquals(View.INVISIBLE, billingOverlay(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
    }

    @Test
    public void premiumBoughtSinceTheStartShowsLoadingAndRestarts() throws Exception {
        MainActivity activity = launch();
        // The purchase is made after launch, so the colourful button does not unlock anything but
        // starts the restart path instead.
        BillingProcessor.setPurchasedForTest(MainActivity.PREMIUM_SKU, true);
        tap(activity.findViewById(R.id.btn_settings));
        latestDialog().findViewById(R.id.btn_colorful).performClick();
        Thread restart = restartThread();
        assertNotNull(restart);
        // Interrupted in its 2 s sleep, it ends without System.exit
        restart.interrupt();
        restart.join(1000);
        assertFalse(restart.isAlive());

        // Meanwhile a ProgressDialog stays on screen.
        assertTrue(latestDialog() instanceof ProgressDialog);
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void firstStartWelcomesWithSpeedBrightnessAndPolicy() {
        // Built without launch(), so first start is still set; the welcome dialog opens and clears
        // the flag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        WelcomeDialog welcome = (WelcomeDialog) latestDialog();
        assertTrue(welcome.isShowing());
        assertFalse(new AppSettings(activity).isFirstStart());

        ((SeekBar) welcome.findViewById(R.id.seekBarSpeed)).setProgress(50);
        assertEquals(520, activity.getFrequency(), 0);
        ((SeekBar) welcome.findViewById(R.id.seekBarBrightness)).setProgress(1);
        assertEquals(0.6f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals("Brightness: Battery saver 2",
                ((TextView) welcome.findViewById(R.id.tvBrightness)).getText().toString());
        tap(welcome.findViewById(R.id.btn_policy));
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());

        welcome.show();
        tap(welcome.yesButton);
        assertFalse(welcome.isShowing());
    }

    @Test
    public void backOpensTheQuitDialog() {
        MainActivity activity = launch();
        activity.onBackPressed();
        QuitDialog quit = (QuitDialog) latestDialog();
        // More apps opens the developer page on the store and closes the dialog; no keeps the
        // activity, and yes finishes it.
        tap(quit.moreAppsButton);
        Intent store = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("dev?id="));
        assertFalse(quit.isShowing());

        activity.onBackPressed();
        tap(((QuitDialog) latestDialog()).noButton);
        assertFalse(latestDialog().isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        tap(((QuitDialog) latestDialog()).yesButton);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirdLaunchAsksForARating() {
        // Each launch() builds a new MainActivity and counts as a start: no dialog after two, the
        // LikeDialog on the third, and no new dialog on the fourth.
        launch();
        launch();
        assertEquals(null, latestDialog());
        launch();
        Dialog like = latestDialog();
        assertTrue(like instanceof LikeDialog);
        assertTrue(like.isShowing());
        launch();
        assertSame(like, latestDialog());
    }

    @Test
    public void activatedPagesLogTheirScreenName() {
        MainActivity activity = launch();
        showPage(activity, 1);
        List<String> screens = new ArrayList<>();
        // Each page that becomes active logs its fragment's simple name under the Screen tag,
        // starting with the first page at launch.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Screen")) {
            screens.add(item.msg);
        }
        assertEquals(Arrays.asList("DiscoFragment", "PartyFragment"), screens);
    }

    @Test
    public void onlyPremiumOwnedAtStartOrPendingUnlocksAndPendingEndsWithTheNextSwipe() {
        MainActivity activity = launch();
        // A purchase made after start does not unlock: page 11 keeps start hidden until pending
        // premium is set.
        BillingProcessor.setPurchasedForTest(MainActivity.PREMIUM_SKU, true);
        showPage(activity, 11);
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());

        activity.setPendingPremium(true);
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        assertEquals(View.INVISIBLE, billingOverlay(activity).getVisibility());
        // Leaving the page and returning ends pending premium, and the page locks again.
        showPage(activity, 10);
        showPage(activity, 11);
        assertFalse(activity.isPremiumPending());
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        assertEquals(View.VISIBLE, billingOverlay(activity).getVisibility());

        // A fresh launch owns the purchase from its start, so the premium dialog hides its trial
        // offer.
        MainActivity restarted = launch();
        restarted.getPremiumDialog().show();
        assertEquals(View.GONE, ((BillingDialog) latestDialog()).trialText.getVisibility());
    }

    @Test
    public void forcedAppsReplaceTheShareOfferAndUnlockOnceInstalled() throws Exception {
        // super_force_app takes over the like dialog: yes reads installNow and opens superapp's
        // store page, without granting anything yet.
        writeConfig("force_app", "someapp", "super_force_app", "superapp");
        MainActivity activity = launch();
        tap(activity.rateButton);
        LikeDialog like = (LikeDialog) latestDialog();
        assertEquals(activity.getString(R.string.installNow), like.yesButton.getText().toString());
        tap(like.yesButton);
        assertEquals(STORE_PAGE + "com.dalnovel.superapp", nextStartedActivity().getDataString());
        assertFalse(like.isShowing());
        assertFalse(activity.isPremiumPending());

        // Opening settings checks the forced app. Pending premium appears only once the forced
        // app's package is installed, and colourful can then be turned on.
        tap(activity.findViewById(R.id.btn_settings));
        assertFalse(activity.isPremiumPending());
        latestDialog().dismiss();
        PackageInfo someapp = new PackageInfo();
        someapp.packageName = "com.dalnovel.someapp";
        shadowOf(activity.getPackageManager()).installPackage(someapp);
        tap(activity.findViewById(R.id.btn_settings));
        assertTrue(activity.isPremiumPending());
        tap(latestDialog().findViewById(R.id.btn_colorful));
        assertTrue(MainActivity.appSettings.isColorful());
    }
}
