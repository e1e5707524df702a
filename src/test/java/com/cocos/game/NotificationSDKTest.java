/*
 * Checks local notifications scheduled from setMessage JSON holding an id, a delay, a title and a
 * message. Each call sets an alarm, and firing it shows a notification under that id with the app
 * icon and a tap that opens AppActivity. A repeated id replaces the earlier one, and clear or a
 * fresh start removes both shown and pending notifications. fireAlarms from EngineHost fires the
 * alarms and lists what is then on screen.
 */
package com.cocos.game;

import static com.cocos.game.EngineHost.call;
import static com.cocos.game.EngineHost.fireAlarms;
import static com.cocos.game.EngineHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSDKTest {
    private static String message(int id, String title) {
        // A time of 2 is expected to schedule the alarm 2000 ms after the call.
        return "{\"id\":" + id + ",\"time\":2,\"title\":\"" + title + "\",\"message\":\"Come back\"}";
    }

    @Test
    public void dueAlarmShowsTheNotification() throws Exception {
        AppActivity activity = start();
        long now = System.currentTimeMillis();
        call("NotificationSDK", "setMessage", message(7, "Energy full"));
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long at = shadowOf(am).peekNextScheduledAlarm().triggerAtTime;
        // The window brackets the call: the alarm is no earlier than the clock before the call
        // plus 2000 ms, and no later than the clock after it plus 2000 ms.
        assertTrue(at >= now + 2000 && at <= System.currentTimeMillis() + 2000);
        assertEquals(List.of("7: Energy full / Come back"), fireAlarms(activity));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.drawable.icon, shadowOf(nm).getNotification(7).getSmallIcon().getResId());
        ShadowPendingIntent tap = shadowOf(shadowOf(nm).getNotification(7).contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(AppActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());

        call("NotificationSDK", "setMessage", message(8, "Chest ready"));
        // Setting id 7 again replaces its notification, so firing leaves two shown notifications,
        // and 7 now has the new title.
        call("NotificationSDK", "setMessage", message(7, "Energy refilled"));
        List<String> shown = fireAlarms(activity);
        assertEquals(2, shown.size());
        assertTrue(shown.containsAll(List.of("7: Energy refilled / Come back", "8: Chest ready / Come back")));
    }

    @Test
    public void clearAndANewStartCancelShownAndScheduled() throws Exception {
        AppActivity activity = start();
        call("NotificationSDK", "setMessage", message(1, "Shown"));
        fireAlarms(activity);
        call("NotificationSDK", "setMessage", message(2, "Scheduled"));
        call("NotificationSDK", "clear");
        // clear removes the notification already shown for id 1 and the alarm pending for id 2, so
        // nothing is showing after firing.
        assertTrue(fireAlarms(activity).isEmpty());

        call("NotificationSDK", "setMessage", message(3, "Before restart"));
        // With no ids in memory, only the start itself can cancel the pending alarm for id 3.
        NotificationSDK.pis.clear(); // a new process starts with no ids in memory
        start();
        assertTrue(fireAlarms(activity).isEmpty());
    }

    @Test
    public void receiverIgnoresAnIntentWithoutThePayload() {
        AppActivity activity = start();
        // An intent without the notification payload leaves the notification manager empty.
        new NotificationReceiver().onReceive(activity, new Intent(activity, NotificationReceiver.class));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }
}
