/*
 * Schedules a ';'-separated list of entry lines and stores the raw text under the preference key
 * given to the constructor. Each NotificationEntry gets its own request code from a counter that
 * starts at 1 and keeps counting across calls on the same instance. cancelAll clears every alarm
 * AlarmHelper has recorded, using a bare AlarmReceiver intent, which matches because extras are
 * ignored when PendingIntents are compared.
 */
package com.dalnovel.colorlightsflashing.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RoutineScheduler {

    Context context;
    int codeCounter=1;
    String prefKey;
    String tag=this.getClass().getSimpleName();

    public RoutineScheduler(Context context, String prefKey){
        this.context=context;
        this.prefKey=prefKey;
    }

    public void cancelAll(){
        try {
            Intent alarmIntent=new Intent(context,AlarmReceiver.class);
            AlarmHelper.cancelAll(context,alarmIntent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void schedule(String textSchedule){
        try {
            // An empty string saves and schedules nothing, and a null one throws and is caught. A
            // line that fails to parse still uses up a code.
            if(!textSchedule.equals("")){

                saveSchedule(textSchedule);
                String[] lines=textSchedule.split(";");
                for(int i=0;i<lines.length;i++){
                    NotificationEntry entry=new NotificationEntry(context,lines[i],codeCounter++);
                    entry.schedule();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void saveSchedule(String lastSchedule){
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor=prefs.edit();
            editor.putString(prefKey,lastSchedule);
            editor.apply();

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
