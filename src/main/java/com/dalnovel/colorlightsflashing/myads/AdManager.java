/*
 * Decides which other apps to promote, in what order and when. loadAds ranks the bundled apps that
 * are not installed, then either requests five remote config values or goes on at once with empty
 * config. onConfigValue collects those values; once all five are present it applies timing and
 * page count and calls parseAdConfig, which re-ranks, adds remote items, sorts and fetches their
 * images. Timers then alternate an ad icon on the activity's rate button, and openAd or showNextAd
 * launch ViewPagerActivity, which reads the static ads and maxAds directly.
 */
package com.dalnovel.colorlightsflashing.myads;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsshake.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AdManager {
    /**
     * Shared with ViewPagerActivity through these statics and replaced by each loadAds call.
     */
    public static List<AdItem> ads;
    /**
     * Upper bound on pages shown. It is clipped to the list size after parsing and after each
     * removal, and at 0 openAd, showNextAd and startTimers do nothing.
     */
    public static int maxAds = 5;
    public static int displaySeconds = 10;
    public static int waitSeconds = 30;
    public static int currentIndex = 0;
    private static final String tag = AdManager.class.getSimpleName();
    /**
     * imageResIds, iconResIds and packageSuffixes are parallel, so entry i of each describes the
     * same app and all three must keep the same length and order.
     */
    public static int imageResIds[] = new int[]{R.drawable.myads_colorflashlight, R.drawable.myads_colorstrobeflashlight,
            R.drawable.myads_colorfuldiscolights2, R.drawable.myads_colorlightsshake, R.drawable.myads_colorlightslisten,
            R.drawable.myads_colorlightsflashing};
    public static int iconResIds[] = new int[]{R.drawable.myads_ic_colorflashlight, R.drawable.myads_ic_colorstrobeflashlight,
            R.drawable.myads_ic_colorfuldiscolights2, R.drawable.myads_ic_colorlightsshake, R.drawable.myads_ic_colorlightslisten,
            R.drawable.myads_ic_colorlightsflashing};
    public static String packageSuffixes[] = new String[]{"colorflashlight", "colorstrobeflashlight", "colorfuldiscolights2",
            "colorlightsshake", "colorlightslisten", "colorlightsflashing"};

    CountDownTimer showTimer, waitTimer;
    boolean running = false;

    public String prioritiesKey = "priorities";
    public String pagesKey = "pages";
    public String adsKey = "ads";
    public String timeDefaultKey = "time_default";
    public String timeMyAdsKey = "time_myads";
    public String imageFileKey="image_file";

    String priorities = null;
    String pages = null;
    String adsValue = null;
    String timeDefault = null;
    String timeMyAds = null;
    /**
     * Counts remote images requested but not yet delivered; the timers start when it reaches 0.
     */
    int pendingImages=0;
    MainActivity activity;

    public AdManager(MainActivity activity) {
        this.activity = activity;

    }

    public void loadAds() {
        try {


            if (ads != null)
                ads.clear();
            ads = new ArrayList<>();
            currentIndex = 0;

            // A bundled app's rank is its array position plus one, so without remote priorities
            // the list keeps this order.
            for (int i = 0; i < packageSuffixes.length; i++) {
                if (!AppUtils.isPackageInstalled(activity, "com.dalnovel." + packageSuffixes[i])) {
                    ads.add(new AdItem(packageSuffixes[i], i + 1, imageResIds[i], iconResIds[i]));
                }
            }

            // Offline, parseAdConfig runs with empty strings: ranks stay as built, nothing remote
            // is added and the timers start right away.
            if (AppUtils.isNetworkConnected(activity)) {
                activity.getMyAdsManager().fetchConfig(prioritiesKey, false);
                activity.getMyAdsManager().fetchConfig(pagesKey, false);
                activity.getMyAdsManager().fetchConfig(adsKey, false);
                activity.getMyAdsManager().fetchConfig(timeDefaultKey, false);
                activity.getMyAdsManager().fetchConfig(timeMyAdsKey, false);
            } else
                parseAdConfig("", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAd(String adName) {
        try {
            if (maxAds == 0)
                return;
            removeInstalledAds();
            // Removal may shrink the list. If no ad remains, maxAds becomes 0 and the modulo below
            // throws, which lands in the catch.
            maxAds = Math.min(maxAds, ads.size());
            Intent intent = new Intent(activity, ViewPagerActivity.class);
            int position;
            // Searches only the first maxAds entries; if adName is not found, position ends equal
            // to maxAds and the page left by the previous call opens instead.
            for (position = 0; position < maxAds && !ads.get(position).getName().equals(adName); position++) {
            }
            if (position != maxAds)
                currentIndex = position;
            intent.putExtra("PAGE", currentIndex);
            activity.startActivity(intent);
            // Wraps past the opened page, so with 5 pages index 4 goes to 0; the rate button then
            // shows the next ad's icon.
            currentIndex = (currentIndex + 1) % maxAds;
            activity.setupRateButton(ads.get(currentIndex).getIconResId());
        } catch (Exception e) {
            cancelTimers();
            activity.updateRateButton();
        }
    }

    /**
     * ix is the list index that was passed to fetchImage. Callbacks for another key or for an
     * index beyond the current list are ignored and leave the pending count unchanged.
     */
    public void onImageReady(String key, File file, int ix){
        if (!key.equals(imageFileKey))
            return;
        if (ads==null)
            return;
        if (ix>= ads.size())
            return;
        ads.get(ix).setImageFile(file);
        pendingImages--;
        if (pendingImages==0) {
            startTimers();
        }
    }

    public void parseAdConfig(String ads, String pages, String priorities) {
        try {
            // A name's position in the comma list gives its rank, starting at 1. A name already in
            // the list is re-ranked; otherwise it is added as a remote item only if it also
            // appears in the ads list and is not installed. Example: for "colorlightsshake,other"
            // with ads "other", colorlightsshake gets rank 1 and other is added with rank 2.
            if (!priorities.equals("")) {
                String[] packNames = priorities.split(",");
                for (int i = 0; i < packNames.length; i++) {
                    if (!setAdRank(packNames[i].trim(), (double) i + 1))
                        if (containsAdName(packNames[i].trim(), ads))
                            if (!AppUtils.isPackageInstalled(activity, "com.dalnovel." + packNames[i].trim()))
                                this.ads.add(new AdItem(packNames[i].trim(), (double) i + 1, false));
                }

            }
            // The sort is ascending by rank and stable, so an unlisted bundled app that keeps rank
            // 1 stays ahead of a later item also ranked 1.
            Collections.sort(this.ads);

            for (int i = 0; i < this.ads.size(); i++) {
                Log.d(tag, this.ads.get(i).getName() + " --> " + this.ads.get(i).getRank());
            }

            maxAds = Math.min(maxAds, this.ads.size());
            // Every pending image is counted before any fetch is issued, so an early callback
            // cannot bring the count to 0 while requests are still unsent.
            for (int i = 0; i < maxAds; i++) {
                if (!this.ads.get(i).bundled) {
                    pendingImages++;
                }
            }
            for (int i = 0; i < maxAds; i++) {
                if (!this.ads.get(i).bundled) {
                    activity.getMyAdsManager().fetchImage(imageFileKey, this.ads.get(i).getName() + ".png", i);
                    this.ads.get(i).setIconResId(R.drawable.myads_ic_new);
                }
            }
            if (pendingImages==0)
                startTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates every entry with this name, not just the first, and reports whether any matched; a
     * null list gives false.
     */
    boolean setAdRank(String name, Double rank) {
        boolean found = false;
        for (int i = 0; this.ads != null && i < this.ads.size(); i++) {
            if (name.equals(this.ads.get(i).getName())) {
                this.ads.get(i).setRank(rank);
                found = true;
            }
        }
        return found;
    }

    /**
     * Compares exactly after trimming each comma-separated entry, so "a, b" contains "b" but not
     * "B".
     */
    public boolean containsAdName(String adName, String items) {
        boolean found = false;
        String[] packNames = items.split(",");
        for (int i = 0; i < packNames.length; i++) {
            if (adName.equals(packNames[i].trim())) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void startTimers() {
        try {
            if (maxAds == 0)
                return;
            running = true;

            // The two timers chain into an endless loop. showTimer runs for displaySeconds, then
            // shows the current ad's icon and starts waitTimer. After waitSeconds, waitTimer calls
            // updateRateButton and restarts showTimer. Both timers must exist before the first
            // start, because each finish handler starts the other.
            waitTimer = new CountDownTimer(waitSeconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    activity.updateRateButton();
                    showTimer.start();
                }
            };

            showTimer = new CountDownTimer(displaySeconds * 1000, 1000) {
                @Override
                public void onTick(long millisTick) {

                }

                @Override
                public void onFinish() {
                    activity.setupRateButton(ads.get(currentIndex).getIconResId());
                    waitTimer.start();
                }
            };
            showTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onConfigValue(String key, String value) {
        if (key.equals(prioritiesKey)) {
            priorities = value;
        } else if (key.equals(pagesKey)) {
            pages = value;
        } else if (key.equals(adsKey)) {
            adsValue = value;
        } else if (key.equals(timeDefaultKey)) {
            timeDefault = value;
        } else if (key.equals(timeMyAdsKey)) {
            timeMyAds = value;
        } else
            return;

        // Nothing is applied until all five keys have reported; after that, every value received
        // reapplies the settings and parses again.
        if (priorities == null || pages == null || adsValue == null || timeDefault == null || timeMyAds == null)
            return;

        // An empty value keeps the current setting; for example, displaySeconds stays 10 when
        // time_default is empty.
        if (!timeDefault.equals(""))
            displaySeconds = Integer.parseInt(timeDefault);
        if (!timeMyAds.equals(""))
            waitSeconds = Integer.parseInt(timeMyAds);
        if (!pages.equals(""))
            maxAds = Integer.parseInt(pages);
        parseAdConfig(adsValue, pages, priorities);
    }

    /**
     * Does nothing for timers that startTimers has not created yet.
     */
    public void cancelTimers() {
        if (showTimer != null)
            showTimer.cancel();
        if (waitTimer != null)
            waitTimer.cancel();
    }

    /**
     * Drops apps installed since loading, checked as "com.dalnovel." plus the name.
     */
    public void removeInstalledAds() {
        try {
            Iterator<AdItem> iterator = ads.iterator();
            while (iterator.hasNext()) {
                AdItem element = iterator.next();
                if (AppUtils.isPackageInstalled(activity, "com.dalnovel." + element.getName()))
                    iterator.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNextAd() {
        try {
            if (maxAds == 0)
                return;
            removeInstalledAds();
            maxAds = Math.min(maxAds, ads.size());
            Intent intent = new Intent(activity, ViewPagerActivity.class);

            intent.putExtra("PAGE", currentIndex);
            activity.startActivity(intent);
            currentIndex = (currentIndex + 1) % maxAds;
            activity.setupRateButton(ads.get(currentIndex).getIconResId());
        } catch (Exception e) {
            cancelTimers();
            activity.updateRateButton();
        }
    }

    public boolean isRunning() {
        return running;
    }
}
