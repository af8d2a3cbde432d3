/*
 * Static helpers shared across the app: window brightness, process restart, store and share
 * intents, package and network checks, battery reading, and a family of painters that set a View's
 * background to a GradientDrawable built from a size and colors. Each painter that takes two
 * colors follows the same path: it paints plain black when the first color is black, paints a
 * fixed flat color when the size (scaled in some painters) is 10 or less, and otherwise adjusts
 * the colors from MainActivity.settings and builds the drawable. The alternating painters read and
 * flip the static gradientToggle, so repeated calls swap between two layouts, and that state
 * carries over from one painter to the next.
 */
package com.dalnovel.colorlightsflashing.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsshake.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Helper class for common utility methods
 */
public class AppUtils {
    /**
     * Set by getBatteryLevel to true when the last battery broadcast reported charging or full; it
     * keeps its value between calls and stays false until that method runs.
     */
    public static boolean charging = false;

    /**
     * Shared flip-flop for the alternating painters: each of them picks one of two stop layouts
     * from it and then inverts it, so the next call to any of them gets the other layout,
     * whichever painter made the previous call.
     */
    public static boolean gradientToggle = true;
    /**
     * Second flip-flop, read only by setRadialAlternating on calls where gradientToggle is false,
     * which gives that painter a four-call cycle.
     */
    public static boolean gradientToggle2 = true;

    /**
     * Returns a value in [min, max] inclusive. The bound max - min + 1 makes nextInt yield 0..(max
     * - min), and then min is added: for min 2 and max 5, nextInt(4) gives 0..3 and the result is
     * 2..5. Requires max >= min, because a bound of zero or less makes nextInt throw
     * IllegalArgumentException. A new Random is created on every call.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Splits on literal dots (the regex escape stops the dot from matching any character) and
     * returns the third segment trimmed, so "a.b.c.d" gives "c". Input with fewer than three
     * segments throws ArrayIndexOutOfBoundsException.
     */
    public static String getAppSuffix(String adsSuffix) {
        return adsSuffix.split("\\.")[2].trim();
    }

    /**
     * Changes only this activity's window, not the system setting. The attributes are read, edited
     * and written back, and the window applies the new value only through setAttributes. The
     * platform reads 0 to 1 as dim to full, and a negative value as the user's default.
     */
    public static void setScreenBrightness(float brightness, Activity activity){
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Schedules MainActivity to start again shortly and then exits the process.
     */
    public static void restartApp(final Context context) {
        try {
            // The delay and the scheduling run on a new thread, so the caller returns at once. Any
            // exception thrown while creating or starting the thread is dropped by the outer
            // catch.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        Intent i = new Intent(context, MainActivity.class);
                        // FLAG_CANCEL_CURRENT with the fixed request code cancels any earlier
                        // pending intent made here, so repeated restarts leave only one scheduled
                        // launch.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // The alarm must be registered before System.exit, because the alarm
                        // service outlives this process and fires the launch about 500 ms after it
                        // is set. RTC does not wake a sleeping device, so the launch can wait
                        // until the device is awake.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);

                        System.exit(0);
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, neither the alarm nor the exit happens and
                        // the app keeps running.
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        } catch (Exception ex) {
        }
    }

    /**
     * With a size above 10, paints a radial gradient centered in the view. It runs from the
     * noti_colors resource color at the center to black at a radius of size pixels.
     */
    public static void setRadialBackground(Context context, View view, int size){
        if(size > 10) {
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                    context.getResources().getColor(R.color.noti_colors), Color.BLACK});

            shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            // Sizes of 10 or less, including zero and negative ones, get a fixed flat color
            // instead of a gradient.
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }


    /**
     * Vertical linear gradient with four stops, top to bottom: end, color1, color2, end. The ends
     * are black when settings.getColorMode() exceeds 1; otherwise they repeat color1 and color2.
     */
    public static void setVerticalGradient(View view, int size, int color1, int color2){
        // Size is scaled before the check and truncated by the cast: 13 becomes 10 and takes the
        // fallback, while 14 becomes 11 and gets the gradient. Linear gradients ignore the radius,
        // so here the size only decides between gradient and fallback.
        size = (int) (size * 0.8);

        // A black first color short-circuits to a plain black background before any size check, so
        // even tiny sizes paint black rather than the fallback.
        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            // Order matters here. A black color2 first becomes white, and only after that does a
            // disabled second color replace it with color1. So with the second color enabled, a
            // black choice shows as white.
            if (color2 == Color.BLACK) {
                color2 = Color.WHITE;
            }
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            if (color2 == Color.BLACK) {
                color2 = color1;
            }
            int first = color1;
            int last = color2;
            if (MainActivity.settings.getColorMode() > 1) {
                first = Color.BLACK;
                last = Color.BLACK;
            }

            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    first, color1, color2, last});

            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Asks PackageManager for the package's info and treats NameNotFoundException as not
     * installed. The lone string "*" counts as installed without any lookup.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName.equals("*")) return true;
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean noneAppsInstalled(Context context, List<String> packageNames) {
        // Each entry is compared after the prefix is added. A "*" entry therefore becomes
        // "com.dalnovel.*" and goes through a real lookup instead of isPackageInstalled's
        // wildcard.
        String pack = context.getPackageName();
        for (int i = 0; i < packageNames.size(); i++) {
            // Names are short suffixes placed under "com.dalnovel.". The running app's own package is
            // skipped so it never blocks itself. Returns false at the first other installed one;
            // an empty list gives true.
            if (!pack.equals("com.dalnovel." + packageNames.get(i).trim()) && isPackageInstalled(context, "com.dalnovel." + packageNames.get(i).trim())) {
                Log.i("Utils", "No notification bcs app installed: " + packageNames.get(i));
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the store page for packageName, preferring the Play Store app and falling back to the
     * web page in a browser.
     */
    public static void openPlayStore(Context context, String packageName) {
        boolean marketFound = false;

        final Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
        // Lists every activity that can handle the market: URI. Only the first one whose
        // application is the Play Store app is launched, through an explicit component, so no
        // chooser appears.
        final List <ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(marketIntent, 0);
        for (ResolveInfo otherApp: otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                marketIntent.setComponent(componentName);
                // setFlags overwrites all existing flags, so the intent is launched with
                // FLAG_ACTIVITY_CLEAR_TOP as its only flag.
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try{
                    context.startActivity(marketIntent);
                    marketFound = true;

                } catch(Exception e){

                }

                // The loop ends after the first Play Store match whether or not its launch threw.
                // A failed launch leaves marketFound false, so the web fallback below still runs.
                break;
            }
        }

        // Reached when no Play Store activity resolved or its launch threw. If no browser can take
        // the URL either, the exception is dropped and nothing opens.
        if (!marketFound) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try{
                context.startActivity(webIntent);
            } catch(Exception e){

            }
        }
    }


    /**
     * Radial gradient from the center outward: white, the second color, color1, then the edge. The
     * edge is black when getColorMode() exceeds 1, otherwise color1. Size is used unscaled as the
     * radius in pixels.
     */
    public static void setDiagonalRadialGradient(View view, int size, int color1, int color2){

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            int edge = (MainActivity.settings.getColorMode() > 1) ? Color.BLACK : color1;
            // Here a disabled second color becomes white rather than color1, so the stops run
            // white, white, color1, edge. With the second color enabled, a black choice is
            // replaced by color1 on the next line.
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = Color.WHITE;
            }
            int second = (color2 == Color.BLACK) ? color1 : color2;
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                    Color.WHITE, second, color1, edge});

            shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile. No active
     * network, or any other network type, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the charge as a fraction of the battery scale and, as a side effect, refreshes the
     * static charging flag.
     */
    public static float getBatteryLevel(Context context) {
        // Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing; it just
        // returns the last sticky battery broadcast.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A level of 45 on a scale of 100 gives 0.45f; the float casts stop integer division from
        // truncating that to 0. If both extras are absent, -1 / -1 yields 1.0f.
        return ((float)level / (float)scale);
    }


    /**
     * Radial gradient whose stop layout alternates on each call through gradientToggle. The first
     * layout is white, color1, second color, edge, drawn with dithering; the other is white,
     * color1, white, edge. The edge is black when getColorMode() exceeds 1, otherwise color1.
     */
    public static void setAlternatingGradient(View view, int size, int color1, int color2){
        // Size grows by 10% before the check, so 10 becomes 11 and gets a gradient, while 9
        // becomes 9.9, truncated to 9, and takes the fallback.
        size = (int) (size * 1.1);

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            int edge = (MainActivity.settings.getColorMode() > 1) ? Color.BLACK : color1;
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            int second = (color2 == Color.BLACK) ? color1 : color2;
            GradientDrawable shape = null;
            // The flag is flipped inside each branch. Every call with a size above 10 advances the
            // shared toggle, while calls that paint plain black or the fallback leave it
            // unchanged.
            if (gradientToggle) {
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        Color.WHITE, color1, second, edge});
                shape.setDither(true);
                gradientToggle = false;
            } else {
                shape = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{
                        Color.WHITE, color1, Color.WHITE, edge});

                gradientToggle = true;
            }

            shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Builds one explicit ACTION_SEND intent per matching app, so the chooser lists only those
     * apps, sorted by label. Each intent carries the same subject and a body with the store link
     * chosen by settings.getStore().
     */
    public static void shareToApps(Context context){
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // If no app at all handles plain-text sends, the method returns without showing anything,
        // not even the generic share().
        List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;


                Log.i("Package Name", packageName);

                // An activity is kept only when its package name contains one of these fixed
                // substrings. An app can appear more than once if it exposes several send
                // activities.
                if (packageName.contains("com.twitter.android") || packageName.contains("com.facebook.katana")
                        || packageName.contains("com.whatsapp") || packageName.contains("com.instagram.android")
                        || packageName.contains("com.facebook.orca") || packageName.contains("com.tencent.mm") || packageName.contains("org.telegram.messenger")
                        || packageName.contains("com.snapchat.android") || packageName.contains("com.vkontakte.android") || packageName.contains("kik.android")
                        || packageName.contains("com.viber.voip") || packageName.contains("jp.naver.line.android") || packageName.contains("com.bsb.hike")
                        || packageName.contains("com.imo.android.imoim") || packageName.contains("org.apache.android.xmpp") || packageName.contains("com.skype.raider")
                        || packageName.contains("com.facebook.lite") || packageName.contains("com.facebook.mlite") || packageName.contains("com.google.android.talk")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    // The comparator below sorts the intents by this label extra, which is also
                    // delivered to the target.
                    intent.putExtra("AppName", resInfo.loadLabel(pm).toString());
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    String shareBody = context.getString(R.string.text_share);
                    String pack = context.getPackageName();
                    // An unrecognized store value leaves the body as the bare share text with no
                    // link. The link here ends with a space and one newline, unlike the two
                    // newlines in share().
                    if (MainActivity.settings.getStore().equals("google")) {
                        shareBody += "https://play.google.com/store/apps/details?id=" + pack + " \n";
                    } else if (MainActivity.settings.getStore().equals("amazon")) {
                        shareBody += "http://www.amazon.com/gp/mas/dl/android?p=" + pack + " \n";
                    } else if (MainActivity.settings.getStore().equals("samsung")) {
                        shareBody += "http://www.samsungapps.com/appquery/appDetail.as?appId=" + pack + " \n";
                    }

                    intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_share));

                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);
                }
            }

            if (!targetedShareIntents.isEmpty()) {
                Collections.sort(targetedShareIntents, new Comparator<Intent>() {
                    @Override
                    public int compare(Intent o1, Intent o2) {
                        return o1.getStringExtra("AppName").compareTo(o2.getStringExtra("AppName"));
                    }
                });
                // After sorting, the first intent is removed from the list and becomes the
                // chooser's main target. The remaining ones, passed as EXTRA_INITIAL_INTENTS, are
                // therefore not listed twice.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                        context.getString(R.string.chose_share));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            } else {
                // Reached when send apps exist but none matched the list; the generic chooser is
                // shown instead.
                share(context);
            }
        }

    }

    /**
     * Vertical linear gradient of five stops, top to bottom: edge, second color, white, color1,
     * edge. Size is scaled by 0.8 and only gates the gradient, as in setVerticalGradient. The edge
     * is black when getColorMode() exceeds 1, otherwise color1.
     */
    public static void setWaveGradient(View view, int size, int color1, int color2){
        size = (int) (size * 0.8);

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            int edge = (MainActivity.settings.getColorMode() > 1) ? Color.BLACK : color1;
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            int second = (color2 == Color.BLACK) ? color1 : color2;

            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                    edge, second, Color.WHITE, color1, edge});

            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Sweep gradient around the view's center with 13 stops that alternate between the edge and
     * the two colors. Each call with a size above 10 swaps to the other layout through
     * gradientToggle, shifting the colors by one stop so they trade places with the edge.
     */
    public static void setRadialPulseGradient(View view, int size, int color1, int color2){
        // Size grows by half before the check: 7 becomes 10 and takes the fallback, while 8
        // becomes 12 and gets the gradient.
        size = (int) (size * 1.5);

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            // Here the edge defaults to white, not color1, and turns black when getColorMode()
            // exceeds 1.
            int edge = Color.WHITE;
            if (MainActivity.settings.getColorMode() > 1) {
                edge = Color.BLACK;
            }
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            if (color2 == Color.BLACK) {
                color2 = color1;
            }
            GradientDrawable shape = null;
            if(gradientToggle){
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        edge, color1, edge, color2, edge, color1, edge, color2, edge, color1, edge, color1, edge});

                shape.setDither(true);
                gradientToggle = false;
            }else {
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        color1, edge, color2, edge, color1, edge, color2, edge, color1, edge, color1, edge, color1});

                gradientToggle = true;
            }
            shape.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Vertical linear gradient that alternates on each call: edge, color2, white, color2, edge,
     * then edge, white, color1, white, edge. Size is not scaled and only decides between gradient
     * and fallback.
     */
    public static void setVerticalAlternating(View view, int size, int color1, int color2){

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            GradientDrawable shape = null;
            int edge1;
            int edge2;
            // Both edges follow the same rule: black when getColorMode() exceeds 1, otherwise
            // color1.
            if (MainActivity.settings.getColorMode() > 1) {
                edge1 = Color.BLACK;
                edge2 = Color.BLACK;
            } else {
                edge1 = color1;
                edge2 = color1;
            }
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            if (color2 == Color.BLACK) {
                color2 = color1;
            }

            if (gradientToggle) {
                shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                        edge2, color2, Color.WHITE, color2, edge1});

                gradientToggle = false;
            } else {
                shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                        edge1, Color.WHITE, color1, Color.WHITE, edge2});

                gradientToggle = true;
            }

            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Diagonal linear gradient with the same five stops on every call: edge, color1, white,
     * color2, edge. Only the direction flips through gradientToggle, from top-left to
     * bottom-right, then from top-right to bottom-left.
     */
    public static void setSweepAlternating(View view, int size, int color1, int color2){

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            GradientDrawable shape = null;
            int edge = (MainActivity.settings.getColorMode() > 1) ? Color.BLACK : color1;
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            if (color2 == Color.BLACK) {
                color2 = color1;
            }

            if (gradientToggle) {
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        edge, color1, Color.WHITE, color2, edge});

                gradientToggle = false;
            } else {
                shape = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{
                        edge, color1, Color.WHITE, color2, edge});

                gradientToggle = true;
            }

            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Diagonal linear gradient of 11 stops that alternate the edge with color2 and color1. The
     * direction flips on each call, and the second layout puts the colors at the positions the
     * edge held in the first.
     */
    public static void setDiagonalTriple(View view, int size, int color1, int color2){
        // Scaled by 1.5 and truncated, so an input size of 8 or more is needed for the gradient.
        size = (int) (size * 1.5);

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            int edge = Color.WHITE;
            if (MainActivity.settings.getColorMode() > 1) {
                edge = Color.BLACK;
            }
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            if (color2 == Color.BLACK) {
                color2 = color1;
            }
            GradientDrawable shape = null;
            if (gradientToggle) {
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        edge, color2, edge, color1, edge, color2, edge, color1, edge, color2, edge});

                shape.setDither(true);
                gradientToggle = false;
            } else {
                shape = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{
                        color2, edge, color1, edge, color2, edge, color2, edge, color1, edge, color2});

                gradientToggle = true;
            }

            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Radial gradient of nine stops from the center outward, with white bands between the colors;
     * the layout alternates on each call through gradientToggle. The center and the outer stop are
     * the edge, which is black when getColorMode() exceeds 1, otherwise white.
     */
    public static void setRadialFiveStripe(View view, int size, int color1, int color2){
        size = (int) (size * 1.5);

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            GradientDrawable shape = null;
            int edge = (MainActivity.settings.getColorMode() > 1) ? Color.BLACK : Color.WHITE;
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            if (color2 == Color.BLACK) {
                color2 = color1;
            }
            if (gradientToggle) {
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        edge, color2, Color.WHITE, color1, Color.WHITE, color1, Color.WHITE, color2, edge});

                gradientToggle = false;
            } else {
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        edge, Color.WHITE, color1, Color.WHITE, color2, Color.WHITE, color1, Color.WHITE, edge});

                gradientToggle = true;
            }

            shape.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Sweep gradient around the center whose layout cycles over four calls using both toggles:
     * color1, edge, color2, edge, color1; then edge, color2, edge, color1, edge; then the first
     * layout again; then edge, color1, edge, color2, edge. The cycle starts wherever earlier calls
     * left the shared toggles.
     */
    public static void setRadialAlternating(View view, int size, int color1, int color2){
        size = (int) (size * 1.5);

        if (color1 == Color.BLACK){
            view.setBackgroundColor(Color.BLACK);
            return;
        }

        if(size > 10) {
            GradientDrawable shape = null;
            int edge = Color.WHITE;
            if (MainActivity.settings.getColorMode() > 1) {
                edge = Color.BLACK;
            }
            if (!MainActivity.settings.isSecondColorEnabled()) {
                color2 = color1;
            }
            if (color2 == Color.BLACK) {
                color2 = color1;
            }
            if (gradientToggle) {
                shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                        color1, edge, color2, edge, color1});

                gradientToggle = false;
            } else {

                // gradientToggle2 flips only on this branch, which runs on every second call and
                // picks between the two edge-led layouts.
                if(gradientToggle2){
                    shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                            edge, color2, edge, color1, edge});

                    gradientToggle2 = false;
                }else{
                    shape = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                            edge, color1, edge, color2, edge});

                    gradientToggle2 = true;
                }
                gradientToggle = true;
            }

            shape.setGradientType(GradientDrawable.SWEEP_GRADIENT);
            shape.setGradientRadius(size);
            shape.setGradientCenter(0.5f, 0.5f);

            view.setBackgroundDrawable(shape);
        }else{
            view.setBackgroundColor(Color.parseColor("#412365"));
        }
    }

    /**
     * Shows the system chooser for a plain-text share with the configured subject, the share text
     * and a store link for the running package. Any exception from building or starting it is
     * dropped.
     */
    public static void share(Context context) {
        try {
            String pack = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_share));
            String shareMessage = context.getString(R.string.text_share);
            // An unrecognized store value sends the share text with no link.
            if (MainActivity.settings.getStore().equals("google")) {
                shareMessage += "https://play.google.com/store/apps/details?id=" + pack + "\n\n";
            } else if (MainActivity.settings.getStore().equals("amazon")) {
                shareMessage += "http://www.amazon.com/gp/mas/dl/android?p=" + pack + "\n\n";
            } else if (MainActivity.settings.getStore().equals("samsung")) {
                shareMessage += "http://www.samsungapps.com/appquery/appDetail.as?appId=" + pack + "\n\n";
            }
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.chose_share)));
        } catch (Exception e) {
        }
    }
}
