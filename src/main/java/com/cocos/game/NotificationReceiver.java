/*
 * Turns a scheduled broadcast into a visible notification. onReceive reads a JSON string from the
 * "NotificationClass_param" extra, parses it with Utils.toMap, and posts a notification that opens
 * AppActivity when tapped. On Android O and later it lazily creates one high-importance channel
 * held in a static field, so the first delivery in a process registers it and later deliveries
 * reuse it. The "id" from the JSON is the notification id, so a later message with the same id
 * replaces the earlier one.
 */
package com.cocos.game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.Map;

public class NotificationReceiver extends BroadcastReceiver {
    final static String sID = "channel_1";
    final static String sName = "Game Message";
    static NotificationChannel channel;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null)
            return;

        // This extra is filled by NotificationSDK._setMessage when it schedules the alarm.
        String j = intent.getStringExtra("NotificationClass_param");
        System.out.println(j);
        if (j == null || j.isEmpty())
            return;

        Map<String, Object> map = Utils.toMap(j);
        // A missing "id" or "time" key throws a NullPointerException on unboxing, which ends the
        // broadcast without a notification.
        int id = (Integer) map.get("id");
        String title = (String) map.get("title");
        String message = (String) map.get("message");
        long time = ((Number) map.get("time")).longValue();

        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(context, AppActivity.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 1 is used for every notification, so with FLAG_UPDATE_CURRENT they all
            // share one PendingIntent that only launches AppActivity. From Android S a mutability
            // flag is required, hence FLAG_IMMUTABLE.
            pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT );
        }

        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is kept in a static field and registered once per process.
            if (channel == null) {
                channel = new NotificationChannel( sID, sName, NotificationManager.IMPORTANCE_HIGH );
                channel.enableVibration(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mNM.createNotificationChannel(channel);
            }
            b = new Notification.Builder(context, channel.getId());
        } else {
            b = new Notification.Builder(context);
        }
        final Notification notification = b
                .setContentTitle(title)
                .setContentText(message)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .setAutoCancel(true)
                .setFullScreenIntent(null, true) //heads-up
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        mNM.notify(id, notification);
    }
}
