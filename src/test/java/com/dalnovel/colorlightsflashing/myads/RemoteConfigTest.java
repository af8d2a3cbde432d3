/*
 * Robolectric tests of the remote-config cross-promotion: ad ranking and images, the rate button
 * that takes turns with ad icons, the ad pager and its store link, and scheduled notifications
 * delivered by AlarmReceiver. writeConfig from the base class sets config keys before launch.
 * AdManager.ads is a static list filled after launch, and a downloadable ad's image is read from
 * the storage folder. Notification alarms are found by the CODE extra on their saved intents. They
 * are delivered by calling the receiver directly rather than waiting for the alarm.
 */
package com.dalnovel.colorlightsflashing.myads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.dalnovel.colorlightsflashing.AppTestBase;
import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.notification.AlarmReceiver;
import com.dalnovel.colorlightsshake.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RemoteConfigTest extends AppTestBase {

    /**
     * The config order for the ads. All entries are bundled except "someapp", which the tests
     * supply as a downloadable ad.
     */
    static final List<String> RANKING = Arrays.asList("colorlightsflashing", "someapp", "colorlightslisten",
            "colorflashlight", "colorstrobeflashlight", "colorfuldiscolights2");

    /**
     * Launches with a config that ranks every bundled app and one downloadable app, whose image
     * is in the storage folder, and waits for that image.
     */
    private MainActivity launchWithAds() throws IOException {
        // Keys and values alternate. "ads" names the downloadable app and "pages" limits the
        // pager. The rate button test shows the icon switching after 5 s and going back to rate 20
        // s after a click.
        writeConfig("priorities", String.join(",", RANKING), "ads", "someapp", "pages", "3",
                "time_default", "5", "time_myads", "20");
        // A bundled drawable stands in as the downloaded image for someapp.
        Files.copy(new File("src/main/res/drawable/myads_ic_new.png").toPath(), new File(storage, "someapp.png").toPath());
        MainActivity activity = launch();
        // Waits until the second ad, someapp, has its image file set, since that image is loaded
        // asynchronously.
        waitFor(() -> AdManager.ads.size() > 1 && AdManager.ads.get(1).imageFile != null);
        return activity;
    }

    static List<String> adNames() {
        List<String> names = new ArrayList<>();
        for (AdItem ad : AdManager.ads) {
            names.add(ad.getName());
        }
        return names;
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * The bitmap that the page on screen shows.
     */
    private static ShadowBitmap pageImage(ViewPagerActivity pages) {
        // Takes the fragment from the adapter at the current item, which assumes getItem returns
        // the fragment on screen.
        AdFragment page = (AdFragment) ((ViewPagerActivity.AdPagerAdapter) pages.pager.getAdapter())
                .getItem(pages.pager.getCurrentItem());
        return shadowOf(((BitmapDrawable) page.imageView.getDrawable()).getBitmap());
    }

    @Test
    public void configRanksTheAdsAndTheRateButtonTakesTurnsShowingThem() throws IOException {
        MainActivity activity = launchWithAds();
        ImageButton rate = (ImageButton) activity.findViewById(R.id.btn_rate);

        // The ranking is kept in order, and the downloadable ad is not bundled and has a non-empty
        // image file.
        assertEquals(RANKING, adNames());
        assertFalse(AdManager.ads.get(1).isBundled());
        assertTrue(AdManager.ads.get(1).imageFile.length() > 0);
        // At 4.9 s the rate icon still shows; by 5.1 s it shows the top-ranked ad's icon.
        idleFor(4900);
        assertEquals(R.drawable.rate, icon(rate));
        idleFor(200);
        assertEquals(R.drawable.myads_ic_colorlightsflashing, icon(rate));

        // A click while an ad icon shows opens ViewPagerActivity at that ad's page 0 and moves the
        // button on to the next ad's icon. 20 s later the button is back to rate.
        rate.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("PAGE", -1));
        assertEquals(R.drawable.myads_ic_new, icon(rate));
        idleFor(20000);
        assertEquals(R.drawable.rate, icon(rate));
    }

    @Test
    public void adPagesShowEachAdStepAroundAndOpenTheStore() throws IOException {
        launchWithAds();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class).putExtra("PAGE", 1);
        ViewPagerActivity pages = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();

        // With "pages" at 3 the adapter holds three ads. Navigation wraps at both ends: right goes
        // from 2 to 0 and left from 0 to 2.
        assertEquals(3, pages.pager.getAdapter().getCount());
        assertEquals(1, pages.pager.getCurrentItem());
        // The downloaded ad's page is loaded from its file path, while bundled ads come from
        // resources.
        assertEquals(AdManager.ads.get(1).imageFile.getAbsolutePath(), pageImage(pages).getCreatedFromPath());
        pages.findViewById(R.id.right_nav).performClick();
        assertEquals(2, pages.pager.getCurrentItem());
        assertEquals(R.drawable.myads_colorlightslisten, pageImage(pages).getCreatedFromResId());
        pages.findViewById(R.id.right_nav).performClick();
        assertEquals(0, pages.pager.getCurrentItem());
        assertEquals(R.drawable.myads_colorlightsflashing, pageImage(pages).getCreatedFromResId());
        pages.findViewById(R.id.left_nav).performClick();
        assertEquals(2, pages.pager.getCurrentItem());

        // The store button opens a VIEW intent whose id query names the package of the ad on
        // screen; close finishes the activity.
        pages.findViewById(R.id.btn_store).performClick();
        Intent store = shadowOf(pages).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.dalnovel.colorlightslisten", store.getData().getQueryParameter("id"));
        pages.findViewById(R.id.close_nav).performClick();
        assertTrue(pages.isFinishing());
    }

    @Test
    public void scheduledNotificationsPostOnTimeAndOpenTheirTarget() throws Exception {
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nextYear.getTime());
        // The entries are separated by ';' and their fields by '|': a Monday entry that opens page
        // "disco", a short Friday entry, and an entry dated one year ahead that opens the store
        // for someapp. Only two alarms are set, and the saved list [1,3] shows the second entry
        // got none.
        writeConfig("notifications", "Monday|10:30|app_name|Hello|p-disco;Friday|10:30|no message;" + date
                + "|09:00|Title|Try it|i-someapp");
        MainActivity activity = launch();
        Application app = activity.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals("[1,3]", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getPackageName() + ":alarms", ""));

        Intent weekly = scheduledIntent(app, 1);
        // keeps the minute from turning between here and the receiver's clock
        waitFor(() -> Calendar.getInstance().get(Calendar.SECOND) < 59);
        Calendar now = Calendar.getInstance();
        weekly.putExtra("DAY", now.get(Calendar.DAY_OF_WEEK)).putExtra("HOUR", now.get(Calendar.HOUR_OF_DAY));
        // The receiver compares DAY, HOUR and MINUTE with the current time: a minute 30 away posts
        // nothing, while the current minute posts notification 1.
        new AlarmReceiver().onReceive(app, weekly.putExtra("MINUTE", (now.get(Calendar.MINUTE) + 30) % 60));
        assertNull(shadowOf(notifications).getNotification(1));
        new AlarmReceiver().onReceive(app, weekly.putExtra("MINUTE", now.get(Calendar.MINUTE)));
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ball, posted.getSmallIcon().getResId());
        // Sending its content intent opens MainActivity with PARAMETER "disco", taken from the
        // "p-disco" field.
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("disco", opened.getStringExtra("PARAMETER"));

        Intent install = scheduledIntent(app, 3);
        // The dated entry posts when it is delivered, and its "i-someapp" target opens the market
        // details page for that package.
        new AlarmReceiver().onReceive(app, install);
        posted = shadowOf(notifications).getNotification(3);
        assertEquals("Try it", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.myads_ic_new, posted.getSmallIcon().getResId());
        posted.contentIntent.send();
        assertEquals("market://details?id=com.dalnovel.someapp", shadowOf(app).getNextStartedActivity().getDataString());

        // Once that package is installed, delivering the same alarm posts nothing.
        notifications.cancelAll();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.dalnovel.someapp";
        shadowOf(app.getPackageManager()).installPackage(installed);
        new AlarmReceiver().onReceive(app, install);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * The intent that the alarm with this request code will deliver.
     */
    static Intent scheduledIntent(Context context, int code) {
        // Returns the saved intent of the first scheduled alarm whose CODE extra matches, or null
        // when none matches.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("CODE", 0) == code) {
                return intent;
            }
        }
        return null;
    }
}
