package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The host run: does the engine's and the device user's part. It starts AppActivity, runs the
 * calls file given as -Dcalls (one JSON array a line) and prints every script the engine got.
 * Run as: mvn -q test -Dtest=EngineHost -Dcalls=examples/calls.jsonl
 */
@RunWith(RobolectricTestRunner.class)
public class EngineHost {
    @Test
    public void run() throws Exception {
        AppActivity activity = start();
        int printed = 0;
        // Each line is a JSON array: a command or a class name, then a method name and its
        // arguments.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            JSONArray call = new JSONArray(line);
            String what = call.getString(0);
            // @signin answers the pending screen with the account in element 1. @cancel cancels
            // it. @alarms fires alarms and prints the notifications.
            if (what.equals("@signin")) answerSignIn(activity, call.getString(1));
            else if (what.equals("@cancel")) answerSignIn(activity, null);
            else if (what.equals("@alarms")) fireAlarms(activity).forEach(System.out::println);
            else {
                // Elements from index 2 on are the arguments: ["FirebaseSDK","loginAsync",1,"{}"]
                // passes 1 and "{}".
                Object[] args = new Object[call.length() - 2];
                for (int i = 0; i < args.length; i++) args[i] = call.get(i + 2);
                call(what, call.getString(1), args);
            }
            // The whole log is read each time. Only scripts added since the last line are printed.
            List<String> scripts = scripts();
            scripts.subList(printed, scripts.size()).forEach(System.out::println);
            printed = scripts.size();
        }
    }

    static AppActivity start() {
        // setup() creates, starts and resumes the activity, so SDKWrapper.init has run by the time
        // it returns.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Calls com.cocos.game.className's static method, as the engine's bridge does. */
    static void call(String className, String method, Object... args) throws Exception {
        for (Method m : Class.forName("com.cocos.game." + className).getDeclaredMethods()) {
            // Matching uses only the name, static and the argument count. Argument types are not
            // checked, and with overloads of equal count the first one getDeclaredMethods gives
            // wins.
            if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(null, args);
                // Runs posted main-looper work so async answers are logged before the caller reads
                // them.
                idle();
                return;
            }
        }
        throw new NoSuchMethodException(className + "." + method);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last screen started for a result with that account; null cancels it. */
    static void answerSignIn(Activity activity, String email) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // A screen started by intent sender is not in the started-for-result list, so its request
        // code comes from the last intent sender request.
        int requestCode = started != null ? started.requestCode : shadow.getLastIntentSenderRequest().requestCode;
        Intent data = new Intent();
        if (email != null) data.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        // A null email gives RESULT_CANCELED with an empty Intent, not null data.
        shadow.callOnActivityResult(requestCode, email != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        idle();
    }

    /** Fires every scheduled alarm; gives each notification then shown as "id: title / text". */
    static List<String> fireAlarms(Context context) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Every scheduled alarm fires, whatever its trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        idle();
        List<String> shown = new ArrayList<>();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            shown.add(n.getId() + ": " + n.getNotification().extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.getNotification().extras.getString(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        // Answers are read back from the bridge's log under its TAG.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CocosJavascriptJavaBridge.TAG)) scripts.add(item.msg);
        return scripts;
    }

    /** The JSON of the last answer to that callback id, null when there is none. */
    static JSONObject answer(int callbackId) throws Exception {
        String prefix = "JSBridge.resolve(" + callbackId + ",";
        JSONObject last = null;
        for (String script : scripts()) {
            // Cuts the prefix and the trailing ");" (two characters). A later answer to the same
            // id replaces an earlier one.
            if (script.startsWith(prefix)) last = new JSONObject(script.substring(prefix.length(), script.length() - 2));
        }
        return last;
    }

    /** The user in the data of the last answer to that callback id. */
    static JSONObject user(int callbackId) throws Exception {
        // Throws NullPointerException when the id has no answer, and JSONException when data is
        // null.
        return answer(callbackId).getJSONObject("data");
    }
}
