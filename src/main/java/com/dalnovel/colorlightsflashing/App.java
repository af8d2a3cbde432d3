/*
 * Keeps the running Application in a static field and builds the single FlashController when the
 * process starts, before any activity; MainActivity takes that controller from here in its
 * onCreate.
 */
package com.dalnovel.colorlightsflashing;

import android.app.Application;
import android.content.Context;

import com.dalnovel.colorlightsflashing.util.FlashController;

/**
 * Holds the one FlashController that both the flashing cycle and the flashlight use, so the
 * flashlight can take the flash over while the colours run.
 */
public class App extends Application {

    /**
     * Null until onCreate runs, so getInstance and getContext return null before then.
     */
    private static App instance;
    FlashController flashController;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        flashController = new FlashController(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Turns the torch on, or off when it is on.
     */
    public void toggleFlashlight() {
        flashController.toggleNotification();
    }
}
