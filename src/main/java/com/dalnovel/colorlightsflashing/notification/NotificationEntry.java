/*
 * Turns one schedule line into a notification alarm and sets it through AlarmHelper. The
 * constructor splits the line on '|' into five fields. These are a year-month-day date or an
 * English weekday name, an "HH:mm" time, a title (the word app_name means the app's name string),
 * a message, and a launch field such as "p-value" or "x-package". A wrong field count or an
 * unreadable number marks the entry invalid. schedule() then packs the fields into an intent for
 * AlarmReceiver and picks the next fire time: a one-shot alarm for a date, a repeating one for a
 * weekday. The code passed in becomes the alarm's request code, so entries with the same code
 * replace each other's alarm.
 */
package com.dalnovel.colorlightsflashing.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsshake.R;

import java.util.Calendar;

public class NotificationEntry {
    Context context;
    String title=null,message=null,appPackage=null,parameter=null;
    /**
     * For a dated entry, day is the day of the month and month is zero-based. For a weekday entry,
     * day is a DAY_OF_WEEK value from 1 (Sunday) to 7 (Saturday), and month and year stay 0.
     */
    int day, month,year,hour,minute,code;
    /**
     * installType is true when the launch field names a package rather than a parameter; exact is
     * true for a dated entry.
     */
    Boolean installType=false,exact=false;
    String tag=this.getClass().getSimpleName();
    /**
     * Set only by the constructor; schedule() does nothing while it is true.
     */
    Boolean invalid=false;
    Calendar alarmTime;


    public NotificationEntry(Context context,String stringToConvert,int counter) {
        try {
            code=counter;
            this.context=context;
            // The '|' is escaped because split takes a regular expression.
            String[] sections=stringToConvert.split("\\|");
            // Any count other than five leaves every parsed field unset and the entry unscheduled.
            if(sections.length!=5){
                invalid=true;
            }else{

                String dateText=sections[0].trim();
                String[] dateSections=dateText.split("-");
                // A dash marks a date. The month is lowered by one because Calendar months start
                // at 0, so month 3 is stored as 2. A date with only two parts throws on the day
                // and the entry becomes invalid.
                if(dateSections.length>1){
                    year=Integer.parseInt(dateSections[0]);
                    month=Integer.parseInt(dateSections[1])-1;
                    day=Integer.parseInt(dateSections[2]);
                    exact=true;
                }else{
                    // Names are matched case-sensitively; any other word gives -1.
                    switch (sections[0].trim()) {
                        case "Monday":
                            day=Calendar.MONDAY;
                            break;
                        case "Tuesday":
                            day=Calendar.TUESDAY;
                            break;
                        case "Wednesday":
                            day=Calendar.WEDNESDAY;
                            break;
                        case "Thursday":
                            day=Calendar.THURSDAY;
                            break;
                        case "Friday":
                            day=Calendar.FRIDAY;
                            break;
                        case "Saturday":
                            day=Calendar.SATURDAY;
                            break;
                        case "Sunday":
                            day=Calendar.SUNDAY;
                            break;
                        default:
                            day=-1;
                            break;
                    }
                    // Turns each Calendar weekday constant into its number 1 to 7. The default
                    // turns an unknown name's -1 into 7, so such an entry runs as a Saturday.
                    switch (day){
                        case Calendar.SUNDAY:day=1;break;
                        case Calendar.MONDAY:day=2;break;
                        case Calendar.TUESDAY:day=3;break;
                        case Calendar.WEDNESDAY:day=4;break;
                        case Calendar.THURSDAY:day=5;break;
                        case Calendar.FRIDAY:day=6;break;
                        case Calendar.SATURDAY:day=7;break;
                        default:day=7;break;
                    }
                    exact=false;}
                // "09:30" gives hour 9 and minute 30; a time without ':' throws and marks the
                // entry invalid.
                String[] timeSections=sections[1].trim().split(":");
                hour=Integer.parseInt(timeSections[0]);
                minute=Integer.parseInt(timeSections[1]);
                if(sections[2].trim().equals("app_name"))
                    title=context.getResources().getString(R.string.app_name);
                else
                    title=sections[2].trim();
                message=sections[3].trim();

                // Only the text between the first and second '-' is kept, so "x-a-b" yields "a"; a
                // field without '-' throws and marks the entry invalid.
                String[] toLaunch=sections[4].split("-");
                // Any prefix other than "p" is read as a package.
                if(toLaunch[0].trim().equals("p")){
                    parameter=toLaunch[1].trim();
                    installType=false;
                }else{
                    appPackage=toLaunch[1].trim();
                    installType=true;
                }
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A field that can't be read leaves the entry unscheduled.
            invalid=true;
            e.printStackTrace();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();

        }
    }

    public void schedule(){
        try {
            if(!invalid){
                Intent alarmIntent=new Intent(context,AlarmReceiver.class);
                alarmIntent.putExtra("TITLE",title);
                alarmIntent.putExtra("MESSAGE",message);
                alarmIntent.putExtra("HOUR",hour);
                alarmIntent.putExtra("CODE", code);
                // Starts from the current moment, so the alarm keeps the current seconds and
                // milliseconds; only the hour, minute and, for dates, the day, month and year are
                // overwritten.
                alarmTime=Calendar.getInstance();
                alarmTime.setTimeInMillis(System.currentTimeMillis());
                alarmIntent.putExtra("EXACT", exact);
                alarmIntent.putExtra("INSTALL", installType);
                if(installType){
                    String packToOpen="com.dalnovel."+appPackage;
                    // Nothing is scheduled when "com.dalnovel." plus the package is already installed.
                    if(AppUtils.isPackageInstalled(context,packToOpen)){
                        return;
                    }
                    alarmIntent.putExtra("MINUTE",minute);
                    alarmIntent.putExtra("ICON", R.drawable.myads_ic_new);
                    alarmIntent.putExtra("APP",appPackage);
                }else{
                    alarmIntent.putExtra("MINUTE",minute);
                    alarmIntent.putExtra("ICON", R.drawable.ball);
                    alarmIntent.putExtra("PARAMETER",parameter);
                }
                alarmTime.set(Calendar.HOUR_OF_DAY, hour);
                alarmTime.set(Calendar.MINUTE, minute);
                Calendar now=Calendar.getInstance();
                if(!exact){

                    // Steps forward one day at a time until the weekday matches and the time is
                    // after now, so the first run is at most seven days away. With now Wednesday
                    // 10:00, a Monday 09:30 entry fires next Monday; read on Monday at 10:00, it
                    // waits a full week.
                    while(alarmTime.get(Calendar.DAY_OF_WEEK)!=day||!now.before(alarmTime)){
                        alarmTime.add(Calendar.DAY_OF_MONTH,1);
                    }
                    alarmIntent.putExtra("DAY",day);
                    if(now.before(alarmTime)) {
                        // The computed time sets only the first run; after that, AlarmHelper
                        // repeats the alarm at its fixed interval.
                        AlarmHelper.scheduleRepeating(context,alarmIntent,code,alarmTime);
                        Log.i(tag,"Setting notification Routine: "+code+"->"+year+"-"+month+"-"+day+"-"+hour+":"+minute+" "+title+" "+message+"-"+parameter+"-"+appPackage+":"+alarmTime.get(Calendar.YEAR)+"-"+alarmTime.get(Calendar.MONTH)+"-"+alarmTime.get(Calendar.DAY_OF_MONTH));
                    }
                    else{
                        Log.i(tag,"No calendar after now = modeRoutine");
                    }
                }
                else{
                    alarmTime.set(Calendar.DAY_OF_MONTH, day);
                    alarmTime.set(Calendar.MONTH, month);
                    alarmTime.set(Calendar.YEAR, year);
                    alarmIntent.putExtra("DAY",day);
                    alarmIntent.putExtra("MONTH",month);
                    alarmIntent.putExtra("YEAR",year);
                    // A date already past is logged and skipped, and nothing is recorded in
                    // AlarmHelper.
                    if(now.before(alarmTime)) {
                        AlarmHelper.scheduleExact(context, alarmIntent, code, alarmTime);
                        Log.i(tag,"Setting notification Routine: "+code+"->"+year+"-"+month+"-"+day+"-"+hour+":"+minute+" "+title+" "+message+"-"+parameter+"-"+appPackage+":"+alarmTime.get(Calendar.YEAR)+"-"+alarmTime.get(Calendar.MONTH)+"-"+alarmTime.get(Calendar.DAY_OF_MONTH));
                    }
                    else{
                        Log.i(tag,"No calendar after now = modeExact");
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
