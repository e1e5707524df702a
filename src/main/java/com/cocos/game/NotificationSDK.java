/*
 * Schedules local notifications through AlarmManager and keeps track of them so they can be
 * cancelled later. setMessage parses a JSON string, wraps it in a broadcast to
 * NotificationReceiver, and sets an RTC_WAKEUP alarm "time" seconds ahead, using the "id" as the
 * request code. Each id is recorded in a static set and in SharedPreferences, so cancelAll can
 * rebuild matching PendingIntents even after a process restart. init must run first: it stores the
 * instance and activity used by the static entry points and then clears all pending alarms and
 * shown notifications.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.cocos.service.SDKWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationSDK implements SDKWrapper.SDKInterface {

    /**
     * Set in init; calling setMessage or clear before init throws a NullPointerException.
     */
    private static NotificationSDK inst;
    public static Activity activity;
    /**
     * Ids of scheduled alarms, as strings, mirrored into the preferences key "KEY_ALARM_ID".
     */
    static Set<String> pis = new HashSet<>();


    public static void setMessage(String j) {
        inst._setMessage(j);
    }

//    title: 消息名字
//    message：消息内容
//    time：几秒后发送


    private Context context;

    public void setup() {
        cancelAll();
    }

    private void test() {
        _setMessage("{\"id\":1,\"time\":2,\"title\":\"fuck\",\"message\":\"fuck sss\"}");
    }

    private void _setMessage(String j) {
        Map<String, Object> map = Utils.toMap(j);
        // The id is the PendingIntent request code, so scheduling the same id again yields an
        // equal PendingIntent and replaces the earlier alarm, with FLAG_UPDATE_CURRENT swapping in
        // the new JSON extra.
        int id = (Integer) map.get("id");
        // The time is in seconds: a time of 2 fires the alarm at the current time plus 2000 ms.
        long time = ((Number) map.get("time")).longValue();

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(activity, NotificationReceiver.class);
        i.setAction("my_broadcaster_action");
        i.setFlags(0x01000000); // lets the broadcast reach receivers while the app is in the background
        i.putExtra("NotificationClass_param", j);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(activity, id, i, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(activity, id, i, PendingIntent.FLAG_UPDATE_CURRENT );
        }

        NotificationSDK.pis.add(String.valueOf(id));
        SharedPreferences sp = activity.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A fresh copy is stored so later changes to the static set do not alter the set handed to
        // the editor.
        editor.putStringSet("KEY_ALARM_ID",  new HashSet<>(NotificationSDK.pis));
        // commit writes synchronously, so the id is persisted before the alarm is set.
        editor.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M onward setExact asks for delivery at the exact time instead of letting the
            // system batch the alarm.
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
        }
    }

    private void cancelAll() {
        NotificationManager mNM = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancelAll();

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = activity.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE);
        // Reads the persisted ids rather than the static set, which is empty after a process
        // restart.
        Set<String> pis = sp.getStringSet("KEY_ALARM_ID", null);
        if (pis != null) {
            for (String pi : pis) {
                Intent i = new Intent(activity, NotificationReceiver.class);
                i.setAction("my_broadcaster_action");
                i.setFlags(0x01000000); // must match the flags used when scheduling
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Same component, action, flags and request code as when scheduling give an
                    // equal PendingIntent, so am.cancel removes that alarm; extras are not part of
                    // the match, so the JSON need not be repeated.
                    pendingIntent = PendingIntent.getBroadcast(activity, Integer.valueOf(pi), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(activity, Integer.valueOf(pi), i, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                am.cancel(pendingIntent);
            }
        }

        // After cancelling, both the in-memory set and the stored set are reset to empty.
        NotificationSDK.pis.clear();
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("KEY_ALARM_ID",  new HashSet<>(NotificationSDK.pis));
        editor.commit();
    }

    public static void clear() {
        inst.cancelAll();
    }

    @Override
    public void init(Context ctx) {
        inst = this;
        activity = (Activity) ctx;
        context = ctx;

        // Runs on each init, clearing alarms and notifications left from a previous run.
        setup();
    }
}
