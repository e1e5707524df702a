/*
 * Checks the full path from a started AppActivity, through a reflective bridge call, to the script
 * the engine receives. After signing out, getCurrentUserAsync answers callback 41 with error 0 and
 * a data key that is present but null.
 */
package com.cocos.game;

import static com.cocos.game.EngineHost.answer;
import static com.cocos.game.EngineHost.call;
import static com.cocos.game.EngineHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startedActivityAnswersABridgeCallThroughJSBridge() throws Exception {
        start();
        call("FirebaseSDK2", "logout");
        call("FirebaseSDK", "getCurrentUserAsync", 41);
        JSONObject answer = answer(41);
        assertEquals(0, answer.getInt("error"));
        assertTrue(answer.has("data") && answer.isNull("data"));
    }
}
