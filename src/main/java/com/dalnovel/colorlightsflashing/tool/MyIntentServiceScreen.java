/*
 * Handles the notification's screen-light action by starting WhiteActivity. NEW_TASK is set
 * because the start comes from a service rather than an activity context.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.IntentService;
import android.content.Intent;

/**
 * The notification's screen-light button: opens the white screen.
 */
public class MyIntentServiceScreen extends IntentService {

    public MyIntentServiceScreen() {
        super("MyIntentServiceScreen");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent white = new Intent(this, WhiteActivity.class);
        white.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(white);
    }
}
