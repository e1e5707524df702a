package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cocos.service.SDKWrapper;

/**
 * The start: the engine's own activity is not rebuilt here. It hands the game's SDKs to
 * SDKWrapper and forwards the sign-in screens' results to them.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This order is the order in which SDKWrapper starts the SDKs and hands each result to
        // them. Every result reaches all four.
        SDKWrapper.shared().init(this, new FirebaseSDK(), new FirebaseSDK2(), new NotificationSDK(), new PaymentSDK());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after super, for every request code.
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }
}
