/*
 * Robolectric tests that drive the settings dialog from the main screen and the ongoing
 * notification with its services. They check what each control does to the flash, the colour area,
 * screen brightness, saved settings, and started services or activities. The helpers open the
 * dialog or click a control, then idle the main looper so posted work runs before the asserts. A
 * button's state is read from the drawable resource its background was created from. The
 * class-wide DeviceCamera shadow gives each getParameters call its own copy, and tests that need a
 * camera call addBackCamera first.
 */
package com.dalnovel.colorlightsflashing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnovel.colorlightsflashing.tool.MyIntentServiceFlash;
import com.dalnovel.colorlightsflashing.tool.MyIntentServiceScreen;
import com.dalnovel.colorlightsflashing.tool.MyService;
import com.dalnovel.colorlightsflashing.tool.WhiteActivity;
import com.dalnovel.colorlightsflashing.util.BillingDialog;
import com.dalnovel.colorlightsflashing.util.FlashController;
import com.dalnovel.colorlightsflashing.util.SettingsDialog;
import com.dalnovel.colorlightsshake.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = SettingsTest.DeviceCamera.class)
public class SettingsTest extends AppTestBase {

    /**
     * These are the page colours expected in the gradient asserts; GREEN is not pure green.
     */
    private static final int RED = Color.rgb(255, 0, 0), GREEN = Color.rgb(127, 255, 0);

    /**
     * A device's Camera.getParameters() returns a fresh copy each time; Robolectric's shadow hands
     * out one shared object, which would make the flash's on and off parameter sets the same.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The real Camera behind this shadow, injected by Robolectric so the Parameters
         * constructor can be handed it.
         */
        @RealObject
        Camera camera;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Camera.Parameters has no public constructor, so it is built reflectively with its
            // Camera argument.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, camera));
            // Copies the shared shadow parameters through flatten and unflatten, so changing the
            // returned copy leaves the shared object as it was.
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers camera id 0 as back-facing in the shadow camera list. The flash tests call this
     * before launching.
     */
    static void addBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    private static SettingsDialog openSettings(MainActivity activity) {
        activity.findViewById(R.id.btn_settings).performClick();
        idle();
        // The cast assumes the click left a SettingsDialog as the latest dialog; any other dialog
        // makes it throw.
        return (SettingsDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(SettingsDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static int background(SettingsDialog dialog, int id) {
        // Returns the resource id the button's background drawable was created from, which is how
        // the enabled and choice states are told apart.
        return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int[] colors(MainActivity activity) {
        return ((GradientDrawable) activity.colorArea.getBackground()).getColors();
    }

    private static String flashMode(FlashController flash) throws InterruptedException {
        // Waits for the back worker to finish its queued work, so the mode read reflects the last
        // request.
        flash.getBackThread().join();
        return flash.getBackCamera().getParameters().getFlashMode();
    }

    private static float brightness(android.app.Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void flashButtonLightsTheFlashOnBlinkStepsAndStopsIt() throws Exception {
        addBackCamera();
        // The camera permission is granted up front. Without it the flash button asks for the
        // permission instead, as flashAsksForTheCameraPermissionFirst shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launch();
        final FlashController flash = App.getInstance().flashController;
        SettingsDialog dialog = openSettings(activity);

        click(dialog, R.id.btn_flash);
        assertTrue(activity.isFlashOn());
        assertEquals(R.drawable.button_poke_enabled___flash, background(dialog, R.id.btn_flash));
        // The flash starts asynchronously, so the start button is pressed only once the controller
        // reports it has started.
        waitFor(() -> flash.isStarted());
        activity.startButton.performClick();
        idle();
        assertEquals("on", flashMode(flash));
        // Advancing the main looper clock by 142 ms moves the blink to its next step, where the
        // mode reads off.
        idleFor(142);
        assertEquals("off", flashMode(flash));

        click(dialog, R.id.btn_flash);
        waitFor(() -> !flash.isStarted());
        assertFalse(activity.isFlashOn());
        // Turning the flash off also drops the controller's camera reference and puts the button
        // back to its choice drawable.
        assertNull(flash.getBackCamera());
        assertEquals(R.drawable.button_poke_choice___flash, background(dialog, R.id.btn_flash));
    }

    @Test
    public void styleButtonPaintsTheCycleInTheNextStyleAndKeepsIt() {
        SettingsDialog dialog = openSettings(launch());

        click(dialog, R.id.btn_style);
        assertEquals("Screen style 2", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.button_poke_choice___style1, background(dialog, R.id.btn_style));

        // A second launch reads the saved style, so an effect mode of 1 shows the choice was kept.
        MainActivity next = launch();
        assertEquals(1, next.getEffectMode());
        next.startButton.performClick();
        idle();
        assertEquals(GradientDrawable.RADIAL_GRADIENT, ((GradientDrawable) next.colorArea.getBackground()).getGradientType());
        // Style 2 paints a radial gradient that is white inside and the first page colour outside.
        assertArrayEquals(new int[]{Color.WHITE, Color.WHITE, RED, RED}, colors(next));
    }

    @Test
    public void batteryButtonCyclesTheBrightnessAndKeepsIt() {
        MainActivity activity = launch();
        SettingsDialog dialog = openSettings(activity);

        // Each press advances batteryMode by one, modulo 4. Modes 1, 2, 3 and 0 give brightness
        // 0.8, 0.6, 0.3 and 1, and the fifth press wraps back to mode 1 at 0.8.
        float[] expected = {0.8f, 0.6f, 0.3f, 1f, 0.8f};
        for (int i = 0; i < expected.length; i++) {
            click(dialog, R.id.btn_battery);
            assertEquals((i + 1) % 4, MainActivity.appSettings.getBatteryMode());
            assertEquals(expected[i], brightness(activity), 0);
        }
        // A new launch applies the saved mode 1, so its window starts at 0.8.
        assertEquals(0.8f, brightness(launch()), 0);
    }

    @Test
    public void colorfulButtonIsForUnlockedUsersAndAddsTheSecondColour() {
        MainActivity activity = launch();
        SettingsDialog dialog = openSettings(activity);

        click(dialog, R.id.btn_colorful);
        // Without premium, the press opens the billing dialog and leaves the second colour off.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BillingDialog);
        assertFalse(MainActivity.appSettings.isSecondColorEnabled());

        // Once pending premium is set, the same press turns the second colour on.
        activity.setPendingPremium(true);
        click(dialog, R.id.btn_colorful);
        assertTrue(MainActivity.appSettings.isSecondColorEnabled());
        assertEquals(R.drawable.button_poke_enabled___colorful, background(dialog, R.id.btn_colorful));
        activity.startButton.performClick();
        idle();
        // The second colour fills the lower half of the four-stop gradient.
        assertArrayEquals(new int[]{RED, RED, GREEN, GREEN}, colors(activity));

        click(dialog, R.id.btn_colorful);
        assertFalse(MainActivity.appSettings.isSecondColorEnabled());
    }

    @Test
    public void screenLightOpensTheWhiteScreen() {
        click(openSettings(launch()), R.id.iv_screenlight);

        // The screen light starts WhiteActivity. The test then builds that activity from the same
        // intent to check full brightness and the banner view.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WhiteActivity.class.getName(), intent.getComponent().getClassName());
        WhiteActivity white = Robolectric.buildActivity(WhiteActivity.class, intent).setup().get();
        assertEquals(1f, brightness(white), 0);
        assertTrue(white.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void flashlightButtonTurnsTheTorchOnAndOff() throws Exception {
        addBackCamera();
        SettingsDialog dialog = openSettings(launch());
        FlashController flash = App.getInstance().flashController;

        click(dialog, R.id.iv_flashlight);
        assertEquals("on", flashMode(flash));
        Camera camera = flash.getBackCamera();

        click(dialog, R.id.iv_flashlight);
        // Reads the mode from the camera saved before the second click, because the controller no
        // longer holds it; that camera must also be released.
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(flash.isStarted());
    }

    @Test
    public void notificationSwitchStartsTheServiceNowAndAtTheNextStart() {
        SettingsDialog dialog = openSettings(launch());

        // Clicking the row flips the switch and starts MyService at once. The setting is saved
        // asynchronously, so waitFor polls for it.
        click(dialog, R.id.layout_noti_flashlight);
        assertTrue(dialog.notiFlashSwitch.isChecked());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitFor(() -> MainActivity.appSettings.isNotiFlashEnabled());

        SettingsDialog next = openSettings(launch());
        // On the next launch the saved setting starts MyService again and shows the switch
        // checked. Clicking again stops the service and clears the setting.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(next.notiFlashSwitch.isChecked());
        click(next, R.id.layout_noti_flashlight);
        assertFalse(next.notiFlashSwitch.isChecked());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        waitFor(() -> !MainActivity.appSettings.isNotiFlashEnabled());
        assertFalse(MainActivity.appSettings.isNotiFlashEnabled());
    }

    @Test
    public void notificationShowsTheBatteryAndItsButtonsWork() throws Exception {
        addBackCamera();
        launch();
        // A sticky battery broadcast with level 45 of scale 100 is what the notification shows as
        // 45%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The service is created and started directly; the ongoing notification it posts is read
        // back under id 0.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        idle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflates the RemoteViews into a real view so its text and click handlers can be
        // exercised.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("45%", ((TextView) content.findViewById(R.id.not_battery)).getText().toString());

        // The notification buttons start intent services rather than activities. Each started
        // intent is then run through a service built from it.
        content.findViewById(R.id.iv_screenlight).performClick();
        Intent screen = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentServiceScreen.class.getName(), screen.getComponent().getClassName());
        content.findViewById(R.id.iv_flashlight).performClick();
        Intent flashlight = shadowOf(app).getNextStartedService();
        assertEquals(MyIntentServiceFlash.class.getName(), flashlight.getComponent().getClassName());

        Robolectric.buildService(MyIntentServiceScreen.class, screen).create().startCommand(0, 1);
        // The screen service does its work asynchronously, so the test polls until an activity
        // start is recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(WhiteActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final FlashController flash = App.getInstance().flashController;
        Robolectric.buildService(MyIntentServiceFlash.class, flashlight).create().startCommand(0, 1);
        // The flash service turns the torch on asynchronously, so both the camera and its mode are
        // polled before the joined read.
        waitFor(() -> flash.getBackCamera() != null && "on".equals(flash.getBackCamera().getParameters().getFlashMode()));
        assertEquals("on", flashMode(flash));
    }

    @Test
    public void flashAsksForTheCameraPermissionFirst() {
        MainActivity activity = launch();
        SettingsDialog dialog = openSettings(activity);

        // No permission is granted in this test. The click therefore requests CAMERA, leaves the
        // flash off and keeps the button in its choice state.
        click(dialog, R.id.btn_flash);
        assertFalse(activity.isFlashOn());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(R.drawable.button_poke_choice___flash, background(dialog, R.id.btn_flash));
    }

    @Test
    public void styleCountWrapsAtThreeForFreeAndFiveForUnlockedUsers() {
        MainActivity activity = launch();
        SettingsDialog dialog = openSettings(activity);

        // Free users get three styles: three presses from style 0 wrap back to 0 and toast style
        // 1.
        for (int i = 0; i < 3; i++) {
            click(dialog, R.id.btn_style);
        }
        assertEquals(0, activity.getEffectMode());
        assertEquals("Screen style 1", ShadowToast.getTextOfLatestToast());

        // With premium pending, five styles are allowed: four presses reach 4 and a fifth wraps to
        // 0.
        activity.setPendingPremium(true);
        for (int i = 0; i < 4; i++) {
            click(dialog, R.id.btn_style);
        }
        assertEquals(4, activity.getEffectMode());
        click(dialog, R.id.btn_style);
        assertEquals(0, activity.getEffectMode());
    }

    @Test
    public void batteryModesFromTwoDarkenTheGradientEnds() {
        MainActivity activity = launch();
        SettingsDialog dialog = openSettings(activity);

        // At battery mode 1 the gradient is one flat colour. Mode 2 darkens both ends to black,
        // which shows after the next 142 ms step on the second page colour.
        click(dialog, R.id.btn_battery);
        activity.startButton.performClick();
        idle();
        assertArrayEquals(new int[]{RED, RED, RED, RED}, colors(activity));
        click(dialog, R.id.btn_battery);
        idleFor(142);
        assertArrayEquals(new int[]{Color.BLACK, GREEN, GREEN, Color.BLACK}, colors(activity));
    }
}
