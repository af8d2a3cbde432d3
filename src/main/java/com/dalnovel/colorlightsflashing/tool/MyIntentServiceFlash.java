/*
 * Handles the notification's flashlight action on the IntentService worker thread by asking the
 * App singleton to toggle the torch; the intent's contents are ignored.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.IntentService;
import android.content.Intent;

import com.dalnovel.colorlightsflashing.App;

/**
 * The notification's flashlight button: turns the torch on or off.
 */
public class MyIntentServiceFlash extends IntentService {

    public MyIntentServiceFlash() {
        super("MyIntentServiceFlash");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        App.getInstance().toggleFlashlight();
    }
}
