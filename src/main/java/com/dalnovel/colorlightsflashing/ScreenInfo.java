/*
 * Measures the display once when built: the full size from the real metrics and the app's visible
 * size with the status bar removed. It also carries the premium-pending flag that MainActivity
 * sets, held in memory only.
 */
package com.dalnovel.colorlightsflashing;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The display measured at start, in pixels, and whether premium is pending. The visible size
 * leaves out the system bars; the screen size is the smaller side.
 */
public class ScreenInfo {

    private final int width, height, visibleWidth, visibleHeight;
    /**
     * Not persisted; each new ScreenInfo starts false.
     */
    private boolean premiumPending = false;

    public ScreenInfo(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        // Real metrics include the system bars; getMetrics below reports only the area the app
        // gets.
        display.getRealMetrics(real);
        width = real.widthPixels;
        height = real.heightPixels;

        DisplayMetrics app = new DisplayMetrics();
        display.getMetrics(app);
        Resources res = activity.getResources();
        int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
        // The platform's status bar dimension is looked up by name; an id of 0 means it was not
        // found and nothing is subtracted.
        int statusBar = statusBarId > 0 ? res.getDimensionPixelSize(statusBarId) : 0;
        visibleWidth = app.widthPixels;
        visibleHeight = app.heightPixels - statusBar;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getVisibleWidth() {
        return visibleWidth;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }

    public int getScreenSize() {
        // Smaller side of the full display: 1080 × 1920 gives 1080.
        return Math.min(width, height);
    }

    public boolean isPremiumPending() {
        return premiumPending;
    }

    public void setPremiumPending(boolean pending) {
        premiumPending = pending;
    }
}
