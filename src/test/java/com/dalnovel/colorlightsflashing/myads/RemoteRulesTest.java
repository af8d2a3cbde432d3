/*
 * Checks, under Robolectric, how remote config values shape the cross-promoted ad list and the
 * rate button, how schedule strings become alarms, and which image sample sizes are picked. Most
 * tests pass key/value pairs to writeConfig, call launch() and then read the static AdManager
 * state or the activity's views. The schedule tests read the scheduled alarms back through
 * ShadowAlarmManager and tell them apart by the CODE extra of each alarm's saved intent. Static
 * helpers turn alarms, ranks and bitmap bounds into plain values for the assertions.
 */
package com.dalnovel.colorlightsflashing.myads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import com.dalnovel.colorlightsflashing.AppTestBase;
import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.notification.RoutineScheduler;
import com.dalnovel.colorlightsshake.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Ranking of the cross-promoted apps, their turns on the rate button, schedule lines and alarms,
 * and image sampling.
 */
public class RemoteRulesTest extends AppTestBase {

    /**
     * Gives today shifted by the given number of years as yyyy-MM-dd, the date form the schedule
     * lines below use; -1 gives a date that has already passed.
     */
    private static String dateIn(int years) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    /**
     * Collects the CODE int extra of every scheduled alarm's saved intent. An alarm without that
     * extra counts as 0, and equal codes collapse into one entry of the set.
     */
    private static Set<Integer> alarmCodes(Context context) {
        Set<Integer> codes = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra("CODE", 0));
        }
        return codes;
    }

    /**
     * Keeps the AdManager.ads order, so the assertion checks both the rank values and their order.
     */
    private static List<Double> ranks() {
        List<Double> ranks = new ArrayList<>();
        for (AdItem ad : AdManager.ads) {
            ranks.add(ad.getRank());
        }
        return ranks;
    }

    @Test
    public void rankedNamesJoinOnlyWhenInAdsAndNotInstalled() throws Exception {
        // The names in priorities carry stray spaces, so the adNames checks below also show that
        // names are trimmed. otherapp appears only in priorities, and colorlightsshake appears in
        // both lists, yet both must stay out.
        writeConfig("priorities", " colorlightslisten , otherapp,someapp, colorlightsshake", "ads", "someapp , colorlightsshake",
                "pages", "9", "time_default", "", "time_myads", "", "force_app", "someapp");
        MainActivity activity = launch();

        // Six ranks, matching the maxAds of 6 asserted below.
        assertEquals(Arrays.asList(1.0, 1.0, 2.0, 3.0, 3.0, 6.0), ranks());
        assertTrue(RemoteConfigTest.adNames().containsAll(Arrays.asList("colorlightslisten", "someapp")));
        assertFalse(RemoteConfigTest.adNames().contains("otherapp"));
        assertFalse(RemoteConfigTest.adNames().contains("colorlightsshake"));
        assertEquals(6, AdManager.maxAds);
        // force_app comes through as the activity's forced package even though someapp is also in
        // the ranked list.
        assertEquals("someapp", activity.getForceAppPkg());
    }

    @Test
    public void offlineOnlyTheBundledAppsTakeTurns() throws Exception {
        writeConfig("priorities", "someapp", "ads", "someapp", "pages", "1");
        // With no active network the remote list is ignored: only the five bundled names remain,
        // in this order, and someapp is dropped.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();

        assertEquals(Arrays.asList("colorflashlight", "colorstrobeflashlight", "colorfuldiscolights2",
                "colorlightslisten", "colorlightsflashing"), RemoteConfigTest.adNames());
        // After 10100 ms of idling, the rate button must show the icon of colorflashlight, the
        // first name in the list.
        idleFor(10100);
        ImageButton rate = (ImageButton) activity.findViewById(R.id.btn_rate);
        assertEquals(R.drawable.myads_ic_colorflashlight, shadowOf(rate.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void openingAnAdAfterEveryAppWasInstalledBeforeTheTimersRanResetsTheRateButton() throws Exception {
        // no image for someapp in storage, so the timers never start
        writeConfig("priorities", "someapp", "ads", "someapp");
        MainActivity activity = launch();
        // Installs every bundled app and someapp under the com.dalnovel. prefix, so no listed ad
        // is left uninstalled.
        for (String name : Arrays.asList("colorflashlight", "colorstrobeflashlight", "colorfuldiscolights2",
                "colorlightslisten", "colorlightsflashing", "someapp")) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.dalnovel." + name;
            shadowOf(activity.getPackageManager()).installPackage(installed);
        }

        // Opening the installed someapp through a fresh AdManager must put the plain rate drawable
        // back on the button.
        new AdManager(activity).openAd("someapp");
        ImageButton rate = (ImageButton) activity.findViewById(R.id.btn_rate);
        assertEquals(R.drawable.rate, shadowOf(rate.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scheduleLinesParseWeekdaysAndDates() {
        Application app = RuntimeEnvironment.getApplication();
        // Six ';'-separated entries: a weekday, a date a year ahead, a date a year back, a line
        // with only four fields, one whose last field starts with i-, and one with the unreadable
        // hour 1o. Only two alarms, coded 1 and 2, may result.
        new RoutineScheduler(app, "notifications").schedule("Sunday|23:59|T|M|p-x;" + dateIn(1) + "|09:05|T|M|p-x;"
                + dateIn(-1) + "|09:05|T|M|p-x;Monday|10:30|T|M;Monday|10:30|T|M|i-colorlightsshake;"
                + "Monday|1o:30|T|M|p-x");

        assertEquals(new HashSet<>(Arrays.asList(1, 2)), alarmCodes(app));
        long now = System.currentTimeMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // The repeating alarm must be the Sunday entry, and the one-shot alarm must be the
            // dated one.
            if (alarm.interval > 0) {
                assertEquals(60000, alarm.interval);
                assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
                // %d does not zero-pad, so this check works for 23:59 but would print 9:5 for
                // 09:05.
                assertEquals("23:59", String.format(Locale.US, "%d:%d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
                // The trigger must fall after now and no more than a week plus an hour later: (7 *
                // 24 + 1) * 3600 * 1000 = 608,400,000 ms.
                assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + (7 * 24 + 1) * 3600 * 1000L);
            } else {
                // The one-shot alarm must land on next year's date at 09:05 local time; HH:mm pads
                // with zeros, unlike the check above.
                assertEquals(dateIn(1) + " 09:05", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(at.getTime()));
            }
        }
    }

    @Test
    public void aNewScheduleCancelsTheOldAlarmsAndKeepsTheSuperOne() throws Exception {
        writeConfig("notifications", "Monday|10:30|T|M|p-x;Tuesday|10:30|T|M|p-x", "super_notification", "Friday|20:00|S|M|p-x");
        MainActivity activity = launch();
        Application app = activity.getApplication();
        // The super_notification entry is coded 333, apart from the 1 and 2 of the regular
        // entries.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 333)), alarmCodes(app));

        // A new notifications value must cancel alarms 1 and 2 and leave 333 alone. The new entry
        // gets code 3, so codes keep counting rather than start again at 1.
        activity.dispatchPreference("notifications", "Wednesday|08:00|T|M|p-x");
        assertEquals(new HashSet<>(Arrays.asList(3, 333)), alarmCodes(app));
        // The live codes are also stored as the list [3,333] under the key <package>:alarms in the
        // default shared preferences.
        assertEquals("[3,333]", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getPackageName() + ":alarms", ""));
    }

    @Test
    public void sampleSizeHalvesWhileBothSidesStayLargeEnough() {
        // The target is 480x600. An image of exactly that size, or one too small to halve
        // (900x1100 halves to 450 wide), keeps a sample size of 1.
        assertEquals(1, AdFragment.calculateSampleSize(bounds(480, 600), 480, 600));
        assertEquals(1, AdFragment.calculateSampleSize(bounds(900, 1100), 480, 600));
        // 1600x2000 gives 2, because 800x1000 still covers 480x600 but 400x500 would not.
        // 4000x4000 stops at 4, because 500x500 is still too short for 600.
        assertEquals(2, AdFragment.calculateSampleSize(bounds(1600, 2000), 480, 600));
        assertEquals(4, AdFragment.calculateSampleSize(bounds(4000, 4000), 480, 600));
        // Only one side has to fall short: 1000x9000 halves to 500x4500, but 250 wide would be too
        // narrow, so the result is 2.
        assertEquals(2, AdFragment.calculateSampleSize(bounds(1000, 9000), 480, 600));
    }

    /**
     * Only outWidth and outHeight are set, which are the fields a bounds-only decode fills.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }
}
