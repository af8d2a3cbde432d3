/*
 * Handles scheduled alarm broadcasts, with every detail taken from the intent's extras. It drops
 * firings outside the entry's day, hour and minute and drops install suggestions for apps already
 * present. Otherwise it posts a notification whose tap opens either MainActivity with the entry's
 * parameter or a store listing.
 */
package com.dalnovel.colorlightsflashing.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsshake.R;

import java.util.Calendar;
import java.util.Collections;

/**
 * Posts the notification of a scheduled entry. Tapping it opens the app with the entry's
 * parameter, or the store page of the app that the entry suggests installing.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A weekly alarm repeats every minute, so it posts only on its own day, hour and minute.
        Calendar now = Calendar.getInstance();
        // EXACT alarms skip the check; a missing DAY, HOUR or MINUTE defaults to -1, which never
        // matches the calendar, so such an alarm never posts.
        if (!intent.getBooleanExtra("EXACT", false)
                && (now.get(Calendar.DAY_OF_WEEK) != intent.getIntExtra("DAY", -1)
                || now.get(Calendar.HOUR_OF_DAY) != intent.getIntExtra("HOUR", -1)
                || now.get(Calendar.MINUTE) != intent.getIntExtra("MINUTE", -1))) {
            return;
        }

        Intent open;
        if (intent.getBooleanExtra("INSTALL", false)) {
            String app = intent.getStringExtra("APP");
            // Dropped once the suggested app is installed.
            if (!AppUtils.noneAppsInstalled(context, Collections.singletonList(app))) {
                return;
            }
            // The market: scheme opens the store app's listing for the package.
            open = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dalnovel." + app));
        } else {
            open = new Intent(context, MainActivity.class);
            open.putExtra("PARAMETER", intent.getStringExtra("PARAMETER"));
        }

        // CODE serves as both request code and notification id: entries with different codes
        // coexist, and a repeat of one code replaces its notification and, through
        // FLAG_UPDATE_CURRENT, its extras.
        int code = intent.getIntExtra("CODE", 0);
        // Falls back to the ball icon when no ICON extra is given; auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(intent.getIntExtra("ICON", R.drawable.ball))
                .setContentTitle(intent.getStringExtra("TITLE"))
                .setContentText(intent.getStringExtra("MESSAGE"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, code, open, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(code, builder.build());
    }
}
