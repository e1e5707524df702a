package com.cocos.game;

import android.content.Intent;

/** A pending sign-in flow's handler for the activity's results. */
public interface ActivityResultListener {
    /**
     * Takes the same three values as Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
