/*
 * Schedules a ';'-separated list of entry lines like RoutineScheduler, but gives every entry
 * request code 333. Each alarm set here therefore replaces the one set before it. The raw text is
 * saved under "SuperLastNotification", and getLastNotification reads it back, giving "" when
 * nothing was saved.
 */
package com.dalnovel.colorlightsflashing.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SuperScheduler {

    Context context;
    int counter = 1;

    public SuperScheduler(Context context) {
        this.context = context;
    }


    public void schedule(String textSchedule) {
        try {
            // An empty string leaves both the saved text and the alarms as they were.
            if (!textSchedule.equals("")) {
                saveLastNotification(textSchedule);
                String[] lines = textSchedule.split(";");
                for (int i = 0; i < lines.length; i++) {

                    NotificationEntry entry = new NotificationEntry(context, lines[i], 333);
                    entry.schedule();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveLastNotification(String lastSchedule) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SuperLastNotification", lastSchedule);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getLastNotification(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("SuperLastNotification", "");
    }
}
