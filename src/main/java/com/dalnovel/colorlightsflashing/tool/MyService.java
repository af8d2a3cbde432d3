/*
 * Keeps an ongoing notification that shows the battery level and charging state, with buttons that
 * start MyIntentServiceScreen and MyIntentServiceFlash. Each start registers a receiver for
 * ACTION_BATTERY_CHANGED. That broadcast is sticky, so the current state arrives right after
 * registering, and every later change rebuilds the notification through showNotification and
 * buildRemoteViews. Clients cannot bind to the service. onDestroy removes both the receiver and
 * the notification.
 */
package com.dalnovel.colorlightsflashing.tool;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalnovel.colorlightsflashing.MainActivity;
import com.dalnovel.colorlightsflashing.util.AppUtils;
import com.dalnovel.colorlightsshake.R;

public class MyService extends Service {

    /**
     * Null until the first showNotification call, and then reused by onDestroy to clear the
     * notification.
     */
    NotificationManager notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MyService", "onStartCommand");

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        MyService.this.registerReceiver(batteryReceiver, filter);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Unregistering a receiver that was never registered throws, and notificationManager may
        // still be null. The empty catch lets super.onDestroy still run.
        try {
            // remove broadcast
            unregisterReceiver(batteryReceiver);

            // remove notification
            notificationManager.cancelAll();

        } catch (Exception ex) {}
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Kept in a final field so onDestroy unregisters the same instance that onStartCommand
     * registered.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyService.this.onBatteryChanged(intent);
        }
    };

    // called when os broadcast battery changed
    private void onBatteryChanged(final Intent intent) {
        // create new notification
        showNotification();
    }

    private RemoteViews buildRemoteViews() {
        RemoteViews remoteViews = null;
        try {
            remoteViews = new RemoteViews(getPackageName(), R.layout.activity_custom_notification);
            // The AppUtils value is multiplied by 100 and rounded, so a reading of 0.456 shows as
            // 46%.
            int level = Math.round(AppUtils.getBatteryLevel(this) * 100);
            String levelText = String.valueOf(level);
            remoteViews.setTextViewText(R.id.not_battery, levelText + "%");
            // The status reads full only at exactly 100; otherwise the AppUtils.charging flag
            // picks between charging and discharging.
            boolean full = levelText.equals("100");
            remoteViews.setTextViewText(R.id.not_status, full ? getResources().getString(R.string.full) : (AppUtils.charging ? getResources().getString(R.string.charging) : getResources().getString(R.string.discharging)));
            // Icon by level: above 80 is full, 41 to 80 is half, and 40 or below is low.
            if (level > 80) {
                remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.not_batfull);
            } else if (level > 40) {
                remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.not_bathalf);
            } else {
                remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.not_batlow);
            }

            remoteViews.setImageViewResource(R.id.iv_flashlight, R.drawable.not_flashlight);
            remoteViews.setImageViewResource(R.id.iv_screenlight, R.drawable.not_screenlight);

            // Register an onClickListener
            Intent screenIntent = new Intent(this, MyIntentServiceScreen.class);
            // Both service PendingIntents use request code 1 but target different classes, so they
            // stay separate and FLAG_UPDATE_CURRENT only refreshes each one.
            PendingIntent screenPendingIntent = PendingIntent.getService(this, 1, screenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_screenlight, screenPendingIntent);

            Intent flashIntent = new Intent(this, MyIntentServiceFlash.class);
            PendingIntent flashPendingIntent = PendingIntent.getService(this, 1, flashIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_flashlight, flashPendingIntent);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
            // A missing resource makes the method return null instead of a half-built view.
            remoteViews = null;
        }
        return remoteViews;
    }

    protected void showNotification() {
        try {
            notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            // setOngoing keeps the user from swiping the notification away, so it stays until
            // onDestroy cancels it.
            NotificationCompat.Builder builder=new NotificationCompat.Builder(this)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.not_flashlight).setLargeIcon(BitmapFactory.decodeResource(MyService.this.getResources(), R.drawable.not_flashlight))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentTitle("My notification")
                    .setContentText("Hello World!");

            Intent resultIntent = new Intent(this, MainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            Notification notification = builder.setContent(buildRemoteViews()).build();
            // The fixed id 0 makes each battery update replace the same notification instead of
            // adding another.
            notificationManager.notify(0, notification);
        } catch (Exception ex) {}
    }

}
