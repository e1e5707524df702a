/*
 * Checks FirebaseSDK's static bridge methods end to end. Each test starts AppActivity signed out,
 * and answers are read from the scripts the engine received. loginAsync takes a JSON options
 * object, and its answers carry a type: 1 after a screen sign-in or an anonymous fallback, 0 when
 * a user is already signed in, and 2 from loginWithGoogle. Data calls name the collection they
 * work on, and every data call without a user fails with "need auth".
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

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSDKTest {
    /**
     * These are the loginAsync options. With FORCE and no user, the sign-in screen starts
     * (signInWithScreen asserts it). With ANONYMOUS and no account, the login ends as an anonymous
     * user.
     */
    private static final String FORCE = "{\"force\":true,\"anonymous\":false}";
    private static final String ANONYMOUS = "{\"force\":false,\"anonymous\":true}";
    private AppActivity activity;

    @Before
    public void signedOut() throws Exception {
        activity = start();
        // This uses FirebaseSDK2's logout, which also drops the Google account, so even a silent
        // login finds nobody at the start of a test.
        call("FirebaseSDK2", "logout");
    }

    private JSONObject signInWithScreen(String email) throws Exception {
        // Returns the whole answer rather than just its data, so callers can check type, error and
        // message.
        call("FirebaseSDK", "loginAsync", 90, FORCE);
        assertEquals(8989, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answerSignIn(activity, email);
        return answer(90);
    }

    @Test
    public void getCurrentUserGivesNullThenTheUser() throws Exception {
        call("FirebaseSDK", "getCurrentUserAsync", 1);
        assertTrue(answer(1).isNull("data"));
        call("FirebaseSDK", "loginIsAnonymous", 2);
        call("FirebaseSDK", "getCurrentUserAsync", 3);
        assertEquals(0, answer(3).getInt("error"));
        assertEquals(user(2).getString("id"), user(3).getString("id"));
    }

    @Test
    public void loginFallsBackToAnonymousWithoutAnAccount() throws Exception {
        call("FirebaseSDK", "loginAsync", 1, ANONYMOUS);
        assertEquals(0, answer(1).getInt("error"));
        // A new anonymous user answers type 1, the same type as a screen sign-in.
        assertEquals(1, answer(1).getInt("type"));
        assertTrue(user(1).getBoolean("isAnonymous"));
    }

    @Test
    public void loginWithTheScreenThenSignedInThenSilentAfterLogout() throws Exception {
        JSONObject login = signInWithScreen("ann@example.com");
        assertEquals(1, login.getInt("type"));
        JSONObject user = login.getJSONObject("data");
        assertEquals("ann", user.getString("name"));
        assertEquals("ann@example.com", user.getString("email"));
        assertFalse(user.getBoolean("isAnonymous"));

        // A forced login while a user is already signed in answers type 0 and starts no screen.
        call("FirebaseSDK", "loginAsync", 2, FORCE);
        assertEquals(0, answer(2).getInt("type"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        // After this logout, getCurrentUserAsync gives null data, yet a login with neither force
        // nor anonymous set still restores the same id silently.
        call("FirebaseSDK", "logout", 3);
        assertEquals(0, answer(3).getInt("code"));
        call("FirebaseSDK", "getCurrentUserAsync", 4);
        assertTrue(answer(4).isNull("data"));
        call("FirebaseSDK", "loginAsync", 5, "{\"force\":false,\"anonymous\":false}");
        assertEquals(user.getString("id"), user(5).getString("id"));
    }

    @Test
    public void cancelledScreenFailsWithTheGenericMessageAndCode() throws Exception {
        // A cancelled screen, answered with a null account, fails with error -1. Its message is
        // the signin_other_error string followed by ":12501".
        JSONObject login = signInWithScreen(null);
        assertEquals(-1, login.getInt("error"));
        assertEquals(activity.getString(R.string.signin_other_error) + ":12501", login.getString("message"));
    }

    @Test
    public void loginWithGoogleUsesTheIdTokenScreen() throws Exception {
        call("FirebaseSDK", "loginWithGoogle", 1);
        // loginWithGoogle starts an IntentSender request with code 1, not startActivityForResult.
        // That is why answerSignIn falls back to getLastIntentSenderRequest to find the request
        // code.
        assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        answerSignIn(activity, "gus@example.com");
        assertEquals(0, answer(1).getInt("error"));
        assertEquals(2, answer(1).getInt("type"));
        assertEquals("gus@example.com", user(1).getString("email"));
    }

    @Test
    public void aForeignResultFailsTheIdTokenSignInAndItsLateResultIsDropped() throws Exception {
        call("FirebaseSDK", "loginWithGoogle", 1);
        // A result with another request code ends the pending sign-in with "requestCode error: 5".
        // The real result that follows adds no new answer, so the last answer for id 1 still has
        // error -1.
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_CANCELED, null);
        assertEquals("requestCode error: 5", answer(1).getString("message"));
        answerSignIn(activity, "gus@example.com");
        assertEquals(-1, answer(1).getInt("error"));
    }

    @Test
    public void loginIsAnonymousMakesAnAnonymousUser() throws Exception {
        call("FirebaseSDK", "loginIsAnonymous", 1);
        assertEquals(0, answer(1).getInt("error"));
        assertTrue(user(1).getBoolean("isAnonymous"));
    }

    @Test
    public void linkWithPlayService() throws Exception {
        // With no user, linking answers "not login" before any screen is started.
        call("FirebaseSDK", "linkWithPlayService", 1);
        assertEquals("not login", answer(1).getString("message"));

        call("FirebaseSDK", "loginIsAnonymous", 2);
        call("FirebaseSDK", "linkWithPlayService", 3);
        answerSignIn(activity, "lin@example.com");
        // Linking an anonymous user through the screen keeps its id and makes it non-anonymous.
        assertEquals(user(2).getString("id"), user(3).getString("id"));
        assertFalse(user(3).getBoolean("isAnonymous"));
    }

    @Test
    public void linkingAnAccountThatAnotherUserOwnsSignsInAsThatUser() throws Exception {
        String owner = signInWithScreen("own@example.com").getJSONObject("data").getString("id");
        call("FirebaseSDK", "logout", 1);
        call("FirebaseSDK", "loginIsAnonymous", 2);
        // The link answers with the id of the account's existing owner, and getCurrentUserAsync
        // confirms that the owner is now signed in.
        call("FirebaseSDK", "linkWithPlayService", 3);
        assertEquals(owner, user(3).getString("id"));
        call("FirebaseSDK", "getCurrentUserAsync", 4);
        assertEquals(owner, user(4).getString("id"));
    }

    @Test
    public void unlinkWithPlayService() throws Exception {
        call("FirebaseSDK", "unlinkWithPlayService", 1);
        assertEquals("not login", answer(1).getString("message"));
        signInWithScreen("un@example.com");
        call("FirebaseSDK", "unlinkWithPlayService", 2);
        // For a signed-in user, unlink answers error 0 with the user and no message key.
        assertEquals(0, answer(2).getInt("error"));
        assertEquals("un@example.com", user(2).getString("email"));
        assertFalse(answer(2).has("message"));
    }

    @Test
    public void dataIsWrittenMergedReadAndDeletedInTheCallersCollection() throws Exception {
        call("FirebaseSDK", "loginIsAnonymous", 1);
        // A plain write replaces the whole document: after the second write only {"level":4} is
        // left, and coins and bag are gone.
        call("FirebaseSDK", "writeDataAsync", 2, "saves", "{\"level\":3,\"coins\":120,\"bag\":{\"keys\":[1,2]}}");
        assertEquals(0, answer(2).getInt("code"));
        call("FirebaseSDK", "writeDataAsync", 3, "saves", "{\"level\":4}");
        call("FirebaseSDK", "getDataAsync", 4, "saves");
        assertEquals("{\"level\":4}", answer(4).getJSONObject("data").toString());

        // The merge write keeps level 4 and adds coins and bag, and nested values read back as
        // JSON objects and arrays.
        call("FirebaseSDK", "writeDataWithMergeAsync", 5, "saves", "{\"coins\":7,\"bag\":{\"keys\":[1,2]}}");
        call("FirebaseSDK", "getDataAsync", 6, "saves");
        JSONObject data = answer(6).getJSONObject("data");
        assertEquals(4, data.getInt("level"));
        assertEquals(2, data.getJSONObject("bag").getJSONArray("keys").getInt(1));
        // A different collection name reads a different document, which was never written, so data
        // is null.
        call("FirebaseSDK", "getDataAsync", 7, "other");
        assertTrue(answer(7).isNull("data"));

        // deleteAsync removes only the listed fields and leaves {"level":4}. deleteDocumentAsync
        // removes the whole document, so the next read gives null.
        call("FirebaseSDK", "deleteAsync", 8, "saves", "[\"coins\",\"bag\"]");
        call("FirebaseSDK", "getDataAsync", 9, "saves");
        assertEquals("{\"level\":4}", answer(9).getJSONObject("data").toString());
        call("FirebaseSDK", "deleteDocumentAsync", 10, "saves");
        call("FirebaseSDK", "getDataAsync", 11, "saves");
        assertTrue(answer(11).isNull("data"));
    }

    @Test
    public void dataCallsFailWithoutAUserOrWithoutAnObject() throws Exception {
        call("FirebaseSDK", "writeDataAsync", 1, "saves", "{\"level\":1}");
        call("FirebaseSDK", "getDataAsync", 2, "saves");
        call("FirebaseSDK", "deleteAsync", 3, "saves", "[\"level\"]");
        call("FirebaseSDK", "deleteDocumentAsync", 4, "saves");
        for (int id = 1; id <= 4; id++) assertEquals("need auth", answer(id).getString("message"));

        call("FirebaseSDK", "loginIsAnonymous", 5);
        // A JSON array is not an object, so the merge write fails with code -1 and "empty data".
        call("FirebaseSDK", "writeDataWithMergeAsync", 6, "saves", "[1]");
        assertEquals(-1, answer(6).getInt("code"));
        assertEquals("empty data", answer(6).getString("message"));
        // The saves document was never written in this test, so deleting a field from it fails
        // with code -1.
        call("FirebaseSDK", "deleteAsync", 7, "saves", "[\"level\"]");
        assertEquals(-1, answer(7).getInt("code"));
    }

    @Test
    public void cloudFunctionAnswersWithItsResult() throws Exception {
        // The function's result comes back under data, and this test expects it to contain the
        // count 5 that was sent.
        call("FirebaseSDK", "callCloudFunctionAsync", 1, "grantReward", "{\"reward\":\"gem\",\"count\":5}");
        assertEquals(0, answer(1).getInt("code"));
        assertEquals(5, answer(1).getJSONObject("data").getInt("count"));
    }
}
