/*
 * Drives FirebaseSDK2's static bridge methods through EngineHost and reads their answers from the
 * scripts the engine received. Each test starts AppActivity and logs out first, so it begins with
 * no user. The tests pin down four behaviours: loginAsync only restores a sign-in and never opens
 * a screen; linkWithPlayService signs in or links through the sign-in screen; linking handles
 * anonymous users and accounts another user already owns; and user data is merged and deleted
 * field by field.
 */
package com.cocos.game;

import static com.cocos.game.EngineHost.answer;
import static com.cocos.game.EngineHost.answerSignIn;
import static com.cocos.game.EngineHost.call;
import static com.cocos.game.EngineHost.start;
import static com.cocos.game.EngineHost.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSDK2Test {
    private AppActivity activity;

    @Before
    public void signedOut() throws Exception {
        activity = start();
        // Logging out in setup means every test starts signed out, whatever an earlier test or
        // call left signed in.
        call("FirebaseSDK2", "logout");
    }

    /** With no user, linkWithPlayService logs in through the sign-in screen. */
    private JSONObject signInWithScreen(String email) throws Exception {
        // Callback 90 is kept for this helper, so its answer cannot be mistaken for the small ids
        // the tests use themselves.
        call("FirebaseSDK2", "linkWithPlayService", 90);
        // peek leaves the started screen in the queue, so answerSignIn can still take it as the
        // next started activity and answer with its request code.
        assertEquals(8989, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answerSignIn(activity, email);
        return user(90);
    }

    @Test
    public void loginIsSilentOnly() throws Exception {
        // With nobody signed in, loginAsync fails with error -1 and starts no activity, because it
        // does not fall back to the screen.
        call("FirebaseSDK2", "loginAsync", 1);
        assertEquals(-1, answer(1).getInt("error"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        JSONObject user = signInWithScreen("sam@example.com");
        assertEquals("sam@example.com", user.getString("email"));
        assertFalse(user.getBoolean("isAnonymous"));
        call("FirebaseSDK2", "loginAsync", 2);
        assertEquals(user.getString("id"), user(2).getString("id"));
        // Unlike FirebaseSDK2.logout (see logoutSignsOutOfFirebaseAndGoogle), this logout leaves
        // silent login possible, so loginAsync gets back the same id.
        call("FirebaseSDK", "logout", 3);
        call("FirebaseSDK2", "loginAsync", 4);
        assertEquals(user.getString("id"), user(4).getString("id"));
    }

    @Test
    public void getCurrentUserAndLoginIsAnonymous() throws Exception {
        call("FirebaseSDK2", "getCurrentUserAsync", 1);
        assertTrue(answer(1).isNull("data"));
        call("FirebaseSDK2", "loginIsAnonymous", 2);
        assertTrue(user(2).getBoolean("isAnonymous"));
        call("FirebaseSDK2", "getCurrentUserAsync", 3);
        assertEquals(user(2).getString("id"), user(3).getString("id"));
    }

    @Test
    public void linkKeepsAnAnonymousUsersUidAndLeavesOthersUnchanged() throws Exception {
        // An anonymous user is linked through the screen, and the expected result is the same id
        // with isAnonymous now false.
        call("FirebaseSDK2", "loginIsAnonymous", 1);
        call("FirebaseSDK2", "linkWithPlayService", 2);
        answerSignIn(activity, "kim@example.com");
        assertEquals(user(1).getString("id"), user(2).getString("id"));
        assertFalse(user(2).getBoolean("isAnonymous"));

        // A second link for a user that is already linked starts no screen and answers with
        // exactly the same user JSON.
        call("FirebaseSDK2", "linkWithPlayService", 3);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(user(2).toString(), user(3).toString());
    }

    @Test
    public void linkingAnAccountThatAnotherUserOwnsSignsInAsThatUser() throws Exception {
        // The account first belongs to a user who signed in through the screen. After an anonymous
        // login, linking answers with that owner's id instead of failing.
        String owner = signInWithScreen("own2@example.com").getString("id");
        call("FirebaseSDK", "logout", 1);
        call("FirebaseSDK2", "loginIsAnonymous", 2);
        call("FirebaseSDK2", "linkWithPlayService", 3);
        assertEquals(owner, user(3).getString("id"));
    }

    @Test
    public void unlinkWithPlayService() throws Exception {
        // Without a user, unlink answers "not login". The first unlink after a screen sign-in
        // answers the user, and a second one still gives error 0 but adds a message.
        call("FirebaseSDK2", "unlinkWithPlayService", 1);
        assertEquals("not login", answer(1).getString("message"));
        signInWithScreen("ula@example.com");
        call("FirebaseSDK2", "unlinkWithPlayService", 2);
        assertEquals("ula@example.com", user(2).getString("email"));
        call("FirebaseSDK2", "unlinkWithPlayService", 3);
        assertEquals(0, answer(3).getInt("error"));
        assertTrue(answer(3).has("message"));
    }

    @Test
    public void dataIsMergedIntoUserDataAndDeleted() throws Exception {
        // Before any login, all three data calls fail with "need auth", and answers are checked
        // for ids 1 to 3.
        call("FirebaseSDK2", "writeDataAsync", 1, "{\"k\":1}");
        call("FirebaseSDK2", "getDataAsync", 2);
        call("FirebaseSDK2", "deleteAsync", 3, "[]");
        for (int id = 1; id <= 3; id++) assertEquals("need auth", answer(id).getString("message"));

        call("FirebaseSDK2", "loginIsAnonymous", 4);
        call("FirebaseSDK2", "writeDataAsync", 5, "{\"k\":1,\"gold\":10}");
        call("FirebaseSDK2", "writeDataAsync", 6, "{\"gold\":20}");
        // FirebaseSDK2's writes land in the user_data collection that FirebaseSDK reads by name.
        // The second write merged into the first: k stays 1, while gold goes from 10 to 20.
        call("FirebaseSDK", "getDataAsync", 7, "user_data");
        assertEquals(1, answer(7).getJSONObject("data").getInt("k"));
        assertEquals(20, answer(7).getJSONObject("data").getInt("gold"));

        // Deleting ["k"] removes only that field and leaves {"gold":20}. Deleting [] then clears
        // the data, so the next read answers code 0 with null data.
        call("FirebaseSDK2", "deleteAsync", 8, "[\"k\"]");
        call("FirebaseSDK2", "getDataAsync", 9);
        assertEquals("{\"gold\":20}", answer(9).getJSONObject("data").toString());
        call("FirebaseSDK2", "deleteAsync", 10, "[]");
        call("FirebaseSDK2", "getDataAsync", 11);
        assertEquals(0, answer(11).getInt("code"));
        assertTrue(answer(11).isNull("data"));
    }

    @Test
    public void setupCloudMessageFetchesTheTokenAndSubscribes() throws Exception {
        call("FirebaseSDK2", "setupCloudMessage", 1);
        assertEquals(0, answer(1).getInt("code"));
        // The SDK's log lines under its TAG are part of what this test checks, so changing those
        // texts breaks it.
        String logs = ShadowLog.getLogsForTag(FirebaseSDK2.TAG).toString();
        assertTrue(logs.contains("getToken suc:"));
        assertTrue(logs.contains("subscribeToTopic suc"));
    }

    @Test
    public void logoutSignsOutOfFirebaseAndGoogle() throws Exception {
        signInWithScreen("out@example.com");
        // This logout also drops the Google sign-in, so a later loginAsync cannot restore anyone
        // silently and fails with -1.
        call("FirebaseSDK2", "logout");
        call("FirebaseSDK2", "getCurrentUserAsync", 1);
        assertTrue(answer(1).isNull("data"));
        call("FirebaseSDK2", "loginAsync", 2);
        assertEquals(-1, answer(2).getInt("error"));
    }
}
