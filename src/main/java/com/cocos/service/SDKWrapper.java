/*
 * Keeps one shared list of the game's SDK objects. The activity calls init with its SDKs, and each
 * SDK is then started with that activity in the order given. Every later activity result is passed
 * to each registered SDK in that same order, so any of them can check the request code and claim
 * the result.
 */
package com.cocos.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the game's SDKs: init starts each one with the activity, and the activity's results are
 * forwarded to each of them.
 */
public class SDKWrapper {
    private static final SDKWrapper mInstance = new SDKWrapper();
    private final List<SDKInterface> sdkClasses = new ArrayList<>();

    public static SDKWrapper shared() {
        return mInstance;
    }

    public void init(Activity activity, SDKInterface... sdks) {
        // The list is cleared first, so a second init, for example from a recreated activity,
        // replaces the SDKs instead of adding duplicates that would each receive every result
        // twice.
        sdkClasses.clear();
        sdkClasses.addAll(Arrays.asList(sdks));
        for (SDKInterface sdk : sdkClasses) {
            sdk.init(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKInterface sdk : sdkClasses) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every callback has an empty default, so an SDK overrides only the ones it needs; of these,
     * the wrapper shown calls only init and onActivityResult.
     */
    public interface SDKInterface {
        default void init(Context context) {}
        default void onActivityResult(int requestCode, int resultCode, Intent data) {}
        default void onNewIntent(Intent intent) {}
        default void onRestart() {}
        default void onStart() {}
        default void onResume() {}
        default void onPause() {}
        default void onStop() {}
        default void onDestroy() {}
        default void onBackPressed() {}
        default void onConfigurationChanged(Configuration newConfig) {}
        default void onLowMemory() {}
        default void onRestoreInstanceState(Bundle savedInstanceState) {}
        default void onSaveInstanceState(Bundle outState) {}
    }
}
