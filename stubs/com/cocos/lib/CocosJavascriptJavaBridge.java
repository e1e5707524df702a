// Stand-in for the game engine's script bridge: the engine and its scripts are not rebuilt here;
// each script handed to the engine is logged under TAG, where tests and the host run read it.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJSBridge";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
