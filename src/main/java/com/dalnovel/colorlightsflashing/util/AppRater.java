/*
 * Counts app launches and records a first-launch time in a private "apprater" preferences file,
 * then decides when a rating prompt is due. init must run first, because every other method reads
 * prefs. onAppLaunched sets the editor and the in-memory launchCount and firstLaunch that
 * shouldShowRateDialog reads. Once "dontshowagain" is true, neither method touches the counters.
 */
package com.dalnovel.colorlightsflashing.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnovel.colorlightsflashing.App;

public class AppRater {
    Context context;
    long firstLaunch;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    long launchCount;

    public void init() {
        this.context = App.getContext();
        this.prefs = this.context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    public void onAppLaunched() {
        try {
            if (!this.prefs.getBoolean("dontshowagain", false)) {
                this.editor = this.prefs.edit();
                // The stored count plus one, so a stored 2 becomes 3 here.
                this.launchCount = (1L + this.prefs.getLong("launch_count", 0L));
                this.editor.putLong("launch_count", this.launchCount);
                this.firstLaunch = this.prefs.getLong("date_firstlaunch", 0L);
                if (this.firstLaunch == 0L) {
                    this.firstLaunch = System.currentTimeMillis();
                    this.editor.putLong("date_firstlaunch", this.firstLaunch);
                }
                this.editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEnabled() {
        return !this.prefs.getBoolean("dontshowagain", false);
    }

    /**
     * Reads the in-memory launchCount from onAppLaunched, not the stored one. With launchCount 3
     * it returns true and writes count 0 and the current time, so the stored count starts over.
     * The "dontshowagain" check runs first, so the editor is never touched when onAppLaunched
     * skipped creating it.
     */
    public boolean shouldShowRateDialog() {
        if ((!this.prefs.getBoolean("dontshowagain", false))
                && (this.launchCount >= 3L)
                && (System.currentTimeMillis() >= this.firstLaunch)) {
            this.firstLaunch = System.currentTimeMillis();
            this.editor.putLong("date_firstlaunch", this.firstLaunch);
            this.editor.putLong("launch_count", 0L);
            this.editor.commit();
            return true;
        }
        return false;
    }

    public SharedPreferences.Editor getEditor() {
        return this.editor;
    }
}
