/*
 * Keeps broadcast alarms in AlarmManager and remembers their request codes. The codes are stored
 * as a JSON array in the default SharedPreferences, under the package name plus ":alarms". The
 * schedule methods build a PendingIntent from the caller's intent and code, hand it to
 * AlarmManager, then record the code. cancelAll walks the stored codes and cancels each one with
 * the intent it is given. A PendingIntent is matched by request code and intent but not by extras,
 * so a bare intent for the same target is enough to cancel. Every failure is printed and
 * swallowed, so no method here throws.
 */
package com.dalnovel.colorlightsflashing.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class AlarmHelper {

    /**
     * When true, repeating alarms fire every 7 seconds instead of every minute; only
     * scheduleRepeating reads it.
     */
    static Boolean fastRepeat = false;


    /**
     * Gives an empty list when nothing is stored (the "[]" default) and keeps whatever was read
     * before a parse error.
     */
    static private List<Integer> loadAlarmIds(Context context) {
        List<Integer> list=new ArrayList<Integer>();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            JSONArray arr = new JSONArray(prefs.getString(context.getPackageName() + ":alarms", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getInt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    static private void addAlarmId(Context context, int id) {

        try {
            List<Integer> list = loadAlarmIds(context);
            // Duplicates are skipped, so each code appears once in storage even when it is
            // scheduled again.
            if (!list.contains(id)) {
                list.add(id);
                saveAlarmIds(context, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static public void cancelAll(Context context, Intent intent) {
        try {
            // The list is loaded once, so the loop keeps going over this copy while each
            // cancelAlarm rewrites storage.
            List<Integer> ids = loadAlarmIds(context);
            for (int id : ids) {
                cancelAlarm(context, intent, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static public void cancelAlarm(Context context, Intent intent, int id) {
        try {
            Log.i(":alarms", "Canceling alarm " + id);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The same request code and a matching intent rebuild a PendingIntent equal to the
            // scheduled one, which am.cancel needs in order to find the alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
            // remove pending intent
            pi.cancel();
            // clean from storage
            removeAlarmId(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static public void scheduleRepeating(Context context, Intent intentAlarm, int id, Calendar calendar) {
        try {
            Log.i(":alarms", "Add Repeating alarm " + id);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this code, so the new
            // extras are the ones delivered.
            PendingIntent pending = PendingIntent.getBroadcast(context, id, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
            if (fastRepeat) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 7 * 1000, pending);
            } else {
                // INTERVAL_FIFTEEN_MINUTES is 900000 ms, so dividing by 15 gives a 60000 ms,
                // one-minute interval.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES/15, pending);
            }
            // The code is recorded only after setRepeating returns; if it throws, the catch skips
            // recording.
            addAlarmId(context, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    static private void saveAlarmIds(Context context, List<Integer> ids) {
        try {
            JSONArray array = new JSONArray();
            for (Integer i : ids) {
                array.put(i);
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(context.getPackageName() + ":alarms", array.toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static private void removeAlarmId(Context context, int id) {

        try {
            List<Integer> list = loadAlarmIds(context);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == id) {
                    list.remove(i);
                }
            }
            // Saved even when the code was not found, which rewrites the list unchanged.
            saveAlarmIds(context, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets a one-shot alarm with the most exact call the running Android offers:
     * setExactAndAllowWhileIdle from M, which also fires in Doze, then setExact from KitKat, then
     * plain set. FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this code and replaces
     * its extras.
     */
    static public void scheduleExact(Context context, Intent intentAlarm, int id, Calendar calendar) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pending = PendingIntent.getBroadcast(context, id, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
            }
            addAlarmId(context, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
