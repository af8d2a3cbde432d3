/*
 * Reads and writes the app's options in a private preferences file named "settings", one key per
 * option. Each getter supplies the default used before anything is stored, and the alias getters
 * read the same key as their partners.
 */
package com.dalnovel.colorlightsflashing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in preferences so they survive a restart. Several names read the
 * same value: isSecondColorEnabled is the colorful switch, getColorMode is the battery mode and
 * getStore is the installer name.
 */
public class AppSettings {

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isColorful() {
        return prefs.getBoolean("colorful", false);
    }

    public boolean isSecondColorEnabled() {
        return isColorful();
    }

    public void setColorful(boolean colorful) {
        prefs.edit().putBoolean("colorful", colorful).apply();
    }

    public int getBatteryMode() {
        // Defaults to 0; MainActivity uses the value as an index into its four brightness levels,
        // so stored modes must stay within 0 to 3.
        return prefs.getInt("battery_mode", 0);
    }

    public int getColorMode() {
        return getBatteryMode();
    }

    public void setBatteryMode(int mode) {
        prefs.edit().putInt("battery_mode", mode).apply();
    }

    public String getInstallerName() {
        return prefs.getString("installer", "google");
    }

    public String getStore() {
        return getInstallerName();
    }

    public boolean isNotiFlashEnabled() {
        return prefs.getBoolean("noti_flash", false);
    }

    public void setNotiFlashEnabled(boolean enabled) {
        // commit writes synchronously, unlike the other setters' apply, so the value is on disk
        // when this returns.
        prefs.edit().putBoolean("noti_flash", enabled).commit();
    }

    public int getEffectMode() {
        return prefs.getInt("effect_mode", 0);
    }

    public void setEffectMode(int mode) {
        prefs.edit().putInt("effect_mode", mode).apply();
    }

    public boolean isFirstStart() {
        // True until setFirstStart(false) is stored, which MainActivity does on the first launch.
        return prefs.getBoolean("first_start", true);
    }

    public void setFirstStart(boolean firstStart) {
        prefs.edit().putBoolean("first_start", firstStart).apply();
    }

    public void setLastTime(long time) {
        // Only written here; nothing in these files reads it back.
        prefs.edit().putLong("last_time", time).apply();
    }
}
