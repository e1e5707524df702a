/*
 * Connects a script layer to Google Play Games sign-in, Firebase Authentication, Firestore
 * per-user storage and Firebase Cloud Messaging, and answers each request through JSBridge.resolve
 * with the caller's numeric callback id. Static entry points call through the single instance
 * stored by init, turn the outcome of a Task into a map keyed "code" or "error" plus "data" or
 * "message", and resolve the callback. init must run before any static entry point, because they
 * all dereference that instance and setup builds the sign-in options they use. Interactive sign-in
 * goes through startActivityForResult, and the host's onActivityResult forwards to a one-shot
 * listener field that completes the pending task. Stored data lives in the Firestore collection
 * "user_data", in a document named by the signed-in user's uid.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cocos.service.SDKWrapper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements the SDKWrapper lifecycle interface, so the host calls init once and forwards activity
 * results here.
 */
public class FirebaseSDK2 implements SDKWrapper.SDKInterface {

    /**
     * Every static entry point calls through this instance. It stays null until init runs, so an
     * earlier static call throws NullPointerException.
     */
    private static FirebaseSDK2 inst = null;
    public final static String TAG = "FirebaseSDK";
    /**
     * Holds the handler for the one interactive sign-in that may be pending. startSignInIntent
     * sets it and handleSignInResult clears it when the matching request code arrives. Starting a
     * second sign-in overwrites the first handler.
     */
    ActivityResultListener sign_activityResultListener = null;

    /**
     * Built in setup and shared by silent sign-in, interactive sign-in and logout, so all three
     * use the same Games scope and server auth code request.
     */
    public GoogleSignInOptions googleSignInOptions = null;

    public FirebaseSDK2() {
    }

    @Override
    public void init(Context context) {
        // inst is assigned before setup runs. setup then reads activity, which must be set in the
        // next line.
        inst = this;
        // The cast requires the host to pass an Activity. Any other Context throws
        // ClassCastException here.
        activity = (Activity) context;
        this.context = context;
        setup();
    }

    private Activity activity;
    private Context context;

    @Override
    public void onStart() {
    }

    public void setup() {
        // Starts from the Games sign-in defaults and also asks for a server auth code for the web
        // client id. That code is what PlayGamesAuthProvider.getCredential later exchanges for a
        // Firebase credential.
        this.googleSignInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(activity.getString(R.string.default_web_client_id))
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded unfiltered. The listener checks the request code
        // itself and ignores any that are not its own.
        if (sign_activityResultListener != null)
            sign_activityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers code 0 with the document's fields as data, or code -1 with the failure message. A
     * signed-out user fails with "need auth" from doGetData.
     */
    static public void getDataAsync(int callbackId) {
        inst.doGetData().addOnCompleteListener(task -> {
            HashMap<String, Object> map = new HashMap<>();
            if (task.isSuccessful()) {
                map.put("code", 0);
                map.put("data", task.getResult());
            } else {
                map.put("code", -1);
                map.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);
        });
    }

    /**
     * The keys string is parsed by doDelete. An empty list deletes the whole document, while named
     * keys remove only those fields.
     */
    static public void deleteAsync(int callbackId, String keys) {
        inst.doDelete(keys).addOnCompleteListener(task -> {
            HashMap<String, Object> map = new HashMap<>();
            if (task.isSuccessful()) {
                map.put("code", 0);
            } else {
                map.put("code", -1);
                map.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);
        });
    }

    /**
     * Unlike the data calls, the login calls report under the key "error" rather than "code", with
     * 0 for success and -1 for failure.
     */
    static public void loginIsAnonymous(int callbackId) {
        inst.doLoginIsAnonynous().addOnCompleteListener(task -> {
            HashMap<String, Object> map = new HashMap<>();
            if (task.isSuccessful()) {
                HashMap<String, Object> data = user2map(task.getResult());
                map.put("error", 0);
                map.put("data", data);
            } else {
                map.put("error", -1);
                map.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);
        });
    }

    /**
     * doLogin(false, false) returns any cached Firebase user at once. Otherwise it tries only
     * silent Play Games sign-in, so it fails, with no UI and no anonymous fallback, when silent
     * sign-in fails.
     */
    static public void loginAsync(int callbackId) {
        inst.doLogin(false, false).addOnCompleteListener(task -> {
            HashMap<String, Object> map = new HashMap<>();
            if (task.isSuccessful()) {
                HashMap<String, Object> data = user2map(task.getResult());
                map.put("error", 0);
                map.put("data", data);
            } else {
                map.put("error", -1);
                map.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);
        });
    }

    /**
     * Name, email and photo may be null for an anonymous user. The photo is put in as the Uri
     * object, not as a string.
     */
    static private HashMap<String, Object> user2map(FirebaseUser user) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", user.getUid());
        map.put("name", user.getDisplayName());
        map.put("photo", user.getPhotoUrl());
        map.put("email", user.getEmail());
        map.put("isAnonymous", user.isAnonymous());
        return map;
    }

    /**
     * Upgrades or signs in through the Play Games account. The data is for whichever user the link
     * flow ends on, which can differ from the user who was signed in before.
     */
    static public void linkWithPlayService(int callbackId) {
        inst.linkWithPlayService().addOnCompleteListener(task -> {
            HashMap<String, Object> map = new HashMap<>();
            if (task.isSuccessful()) {
                HashMap<String, Object> data = user2map(task.getResult());
                map.put("error", 0);
                map.put("data", data);
            } else {
                map.put("error", -1);
                map.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);

        });
    }

    /**
     * In every branch "error" is 0, so callers tell the outcomes apart by whether "data" or
     * "message" is present.
     */
    static public void unlinkWithPlayService(int callbackId) {
        HashMap<String, Object> map = new HashMap<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            map.put("error", 0);
            map.put("message", "not login");
            JSBridge.resolve(callbackId, map);
            return;
        }
        // An anonymous user is answered at once, with neither data nor message, and unlink is
        // never called.
        if (user.isAnonymous()) {
            map.put("error", 0);
            JSBridge.resolve(callbackId, map);
            return;
        }

        user.unlink(PlayGamesAuthProvider.PROVIDER_ID).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // The map is captured from the enclosing call. user2map reads the same user object
                // after the provider has been removed.
                HashMap<String, Object> data = user2map(user);
                map.put("error", 0);
                map.put("data", data);
            } else {
                map.put("error", 0);
                map.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);
        });
    }

    /**
     * The data string is parsed into a map by doWriteData and merged into the user's document. It
     * is rejected with "empty data" when parsing yields null.
     */
    static public void writeDataAsync(int callbackId, String data) {
        inst.doWriteData(data).addOnCompleteListener(task -> {
            HashMap<String, Object> map = new HashMap<>();
            if (task.isSuccessful()) {
                map.put("code", 0);
            } else {
                map.put("code", -1);
                map.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);
        });
    }

    /**
     * Runs synchronously and never fails. A signed-out user gives error 0 with data null.
     */
    static public void getCurrentUserAsync(int callbackId) {
        HashMap<String, Object> map = new HashMap<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            HashMap<String, Object> data = user2map(user);
            map.put("error", 0);
            map.put("data", data);
        } else {
            map.put("error", 0);
            map.put("data", null);
        }
        JSBridge.resolve(callbackId, map);
    }

    static public void setupCloudMessage(int callbackId) {
        inst.setupPlayService().addOnCompleteListener(task -> {
            HashMap<String, Object> map = new HashMap<>();
            // Success needs both a completed task and a true result, because setupPlayService
            // answers false, without failing, when Play services cannot be made available.
            if (task.isSuccessful() && task.getResult()) {
                map.put("code", 0);
                // Messaging is set up only when Play services is available.
                inst.setupCloudMessaging();
            } else {
                map.put("code", -1);
                // A task that succeeded but answered false means services are unavailable. A
                // failed task means the prompt to fix Play services failed, and its exception
                // message is passed on.
                map.put("message", task.isSuccessful() ? "gps is not available!" : task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, map);
        });
    }

    /**
     * Signs out of both Firebase and Google. No callback is taken, and the outcome is only logged.
     */
    static public void logout() {
        inst.doLogout().addOnCompleteListener(task -> {
            Log.d(TAG, "logout: " + task.isSuccessful());
        });
    }

    /**
     * Ends in one of three ways. It answers true when Play services is present, or after a prompt
     * the user can act on succeeds. It answers false when the error cannot be fixed by the user.
     * It fails with the exception when the prompt fails.
     */
    private Task<Boolean> setupPlayService() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int result = gapi.isGooglePlayServicesAvailable(context);
        Log.d(TAG, "isGooglePlayServicesAvailable: " + result);
        if (result == ConnectionResult.SUCCESS) {
            source.setResult(true);
        } else if (gapi.isUserResolvableError(result)) {
            // Shows the system dialog on the activity, so the task only completes after the user
            // acts on it.
            gapi.makeGooglePlayServicesAvailable(activity)
                    .addOnCompleteListener(task_ -> {
                        if (!task_.isSuccessful()) {
                            Log.d(TAG, "makeGooglePlayServicesAvailable failed:" + task_.getException().getMessage());
                            source.setException(task_.getException());
                        } else {
                            Log.d(TAG, "makeGooglePlayServicesAvailable suc");
                            source.setResult(true);
                        }
                    });
        } else {
            Log.d(TAG, "gps is not available!");
            source.setResult(false);
        }
        return source.getTask();
    }

    /**
     * Fetches the messaging token and subscribes to the "weather" topic as two separate requests
     * with no order between them. Both outcomes, including the token, are only logged.
     */
    private void setupCloudMessaging() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // isBackgroundRestricted exists only from API 28 (P), so older devices skip this log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.d(TAG, "isBGRestricted：" + activityManager.isBackgroundRestricted());
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "FirebaseMessaging getToken failed:" + task.getException().getMessage());
                        return;
                    }

                    String token = task.getResult();
                    Log.d(TAG, "FirebaseMessaging getToken suc:" + token);
                });

        FirebaseMessaging.getInstance().subscribeToTopic("weather")
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "subscribeToTopic failed:" + task.getException().getMessage());
                    } else
                        Log.d(TAG, "subscribeToTopic suc:");
                });

    }

    // region Firebase Sign In

    private Task<FirebaseUser> linkWithPlayService() {

        // Handles three cases. With no user, it calls doLogin(true, false), which tries silent and
        // then interactive Play Games sign-in. A non-anonymous user is returned unchanged. An
        // anonymous user gets the Play Games credential linked, and a collision is handled by
        // handleLinkResult.
        TaskCompletionSource<FirebaseUser> source = new TaskCompletionSource<>();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null)
            return doLogin(true, false);
        if (!firebaseUser.isAnonymous()) {
            Log.d(TAG, "linkWithPlayService: not anonymous");
            source.setResult(firebaseUser);
            return source.getTask();
        }
        // Silent sign-in comes first. Its failure, for any reason, falls back to the interactive
        // sign-in screen.
        this.signInSilently()
                .continueWithTask(task -> {
                    if (!task.isSuccessful())
                        return this.startSignInIntent();
                    return Tasks.forResult(task.getResult());
                })
                .continueWithTask(task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "linkWithPlayService: link:-1");
                        GoogleSignInAccount account = task.getResult();
                        String serverAuthCode = account.getServerAuthCode();
                        FirebaseAuth auth = FirebaseAuth.getInstance();
                        AuthCredential credential = PlayGamesAuthProvider.getCredential(serverAuthCode);
                        // Linking attaches the Play Games credential to the current anonymous
                        // account instead of signing in as a separate account.
                        return auth.getCurrentUser().linkWithCredential(credential);
                    }
                    return Tasks.forException(task.getException());
                })
                .continueWithTask(task -> {
                    return handleLinkResult(task);
                })
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        AuthResult authResult = task.getResult();
                        // On the collision path, the AuthResult is from signInWithCredential, so
                        // the user returned is the existing Play Games account and not the former
                        // anonymous one.
                        source.setResult(authResult.getUser());
                    } else {
                        Log.d(TAG, "linkWithPlayService: sign with updated credential failed:" + task.getException().getMessage());
                        source.setException(task.getException());
                    }
                });
        return source.getTask();
    }

    /**
     * Passes a successful link through unchanged. A collision means the Play Games account already
     * belongs to another Firebase user, so that user is signed in instead, replacing the anonymous
     * session. Any other failure is returned as is.
     */
    private Task<AuthResult> handleLinkResult(Task<AuthResult> task) {
        Log.d(TAG, "linkWithPlayService: link:" + (task.isSuccessful() ? "1" : "0"));
        if (task.isSuccessful()) {
            AuthResult authResult = task.getResult();
            return Tasks.forResult(authResult);
        }

        if (task.getException() instanceof FirebaseAuthUserCollisionException) {
            Log.d(TAG, "linkWithPlayService: user collision exception:" + ((FirebaseAuthUserCollisionException) task.getException()).getErrorCode());
            // A fresh account, and so a fresh server auth code, is fetched, because an auth code
            // spent on the failed link cannot be exchanged again.
            return this.signInSilently()
                    .continueWithTask(task_ -> {
                        return getAccountOrSignIn(task_);
                    })
                    .continueWithTask(task_ -> {
                        if (!task_.isSuccessful())
                            return Tasks.forException(task_.getException());

                        Log.d(TAG, "linkWithPlayService: re-get the credential and signInWithCredential");
                        GoogleSignInAccount account = task_.getResult();
                        String serverAuthCode = account.getServerAuthCode();
                        AuthCredential authCredential = PlayGamesAuthProvider.getCredential(serverAuthCode);
                        FirebaseAuth auth = FirebaseAuth.getInstance();
                        return auth.signInWithCredential(authCredential);
                    });
        }

        return Tasks.forException(task.getException());
    }

    /**
     * Always calls signInAnonymously and does not first check for a current user, unlike doLogin.
     * It inherits the 10-second timeout of firebaseAuthAnonymously.
     */
    private Task<FirebaseUser> doLoginIsAnonynous() {
        TaskCompletionSource<FirebaseUser> source = new TaskCompletionSource<>();
        this.firebaseAuthAnonymously().continueWith(task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult();
                source.setResult(user);
            } else {
                source.setException(task.getException());
            }
            return null;
        });
        return source.getTask();
    }

    private Task<Boolean> doLogout() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        // The Firebase sign-out is synchronous and happens first. The task resolves true only once
        // the Google client sign-out also completes.
        FirebaseAuth.getInstance().signOut();
        GoogleSignIn.getClient(inst.context, inst.googleSignInOptions).signOut()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful())
                        source.setResult(true);
                    else
                        source.setException(task.getException());
                });
        return source.getTask();
    }

    /**
     * The flags pick the fallbacks. For example, with (false, true), silent sign-in fails, the
     * failure passes through the first stage, and the second stage signs in anonymously. With
     * (false, false), the silent failure's exception is returned.
     */
    private Task<FirebaseUser> doLogin(Boolean allowInteractive, Boolean allowAnonymous) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // A signed-in Firebase user, anonymous or not, short-circuits the whole flow with no Play
        // Games call.
        if (firebaseUser != null)
            return Tasks.forResult(firebaseUser);

        TaskCompletionSource<FirebaseUser> source = new TaskCompletionSource<>();
        this.signInSilently().continueWithTask(task -> {
            if (!task.isSuccessful()) {
                if (allowInteractive)
                    return this.startSignInIntent();
                // Failing here, instead of returning, lets the next stage still choose the
                // anonymous fallback.
                return Tasks.forException(task.getException());
            }
            return Tasks.forResult(task.getResult());
        }).continueWithTask(task -> {
            if (task.isSuccessful()) {
                return this.firebaseAuthWithPlayGames(task.getResult());
            }

            if (allowAnonymous)
                return this.firebaseAuthAnonymously();
            return Tasks.forException(task.getException());
        }).continueWith(task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult();
                source.setResult(user);
            } else {
                source.setException(task.getException());
            }
            return null;
        });

        return source.getTask();
    }

    private Task<FirebaseUser> firebaseAuthWithPlayGames(final GoogleSignInAccount acct) {
        // Directs Play Games popups to this activity's window, for the signed-in account.
        Games.getGamesClient(inst.context, acct).setViewForPopups(inst.activity.getWindow().getDecorView());
        TaskCompletionSource<FirebaseUser> source = new TaskCompletionSource<>();
        Log.d(TAG, "firebaseAuthWithPlayGames:" + acct.getId());
        final String serverAuthCode = acct.getServerAuthCode();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        AuthCredential credential = PlayGamesAuthProvider.getCredential(serverAuthCode);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(inst.activity, task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser firebaseUser = mAuth.getCurrentUser();
                        source.setResult(firebaseUser);
                    } else {
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        source.setException(task.getException());
                    }
                });

        // If sign-in does not finish within 10 seconds, the returned task fails with
        // TimeoutException, even if the underlying sign-in later succeeds.
        return Tasks.withTimeout(source.getTask(), 10, TimeUnit.SECONDS);
    }

    private Task<FirebaseUser> firebaseAuthAnonymously() {
        Log.d(TAG, "firebaseAuthAnonymously:-1");
        TaskCompletionSource<FirebaseUser> source = new TaskCompletionSource<>();
        // The user is read from the AuthResult itself. The same 10-second timeout applies as for
        // Play Games sign-in.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "firebaseAuthAnonymously:1");
                FirebaseUser user = task.getResult().getUser();
                source.setResult(user);
            } else {
                Log.d(TAG, "firebaseAuthAnonymously:0", task.getException());
                source.setException(task.getException());
            }
        });
        return Tasks.withTimeout(source.getTask(), 10, TimeUnit.SECONDS);
    }

    private void test() {
        // Chains an anonymous login into the link flow, and only logs whether the whole chain
        // succeeded.
        this.doLoginIsAnonynous().continueWithTask(task -> {
            return continueLinkAfterTest(task);
        }).addOnCompleteListener(task -> {
            Log.d(TAG, "test: " + (task.isSuccessful() ? "true" : "false"));
        });
    }

    /**
     * Returns a raw Task. On success it runs the full link flow, and otherwise it passes on the
     * login failure.
     */
    private Task continueLinkAfterTest(Task<FirebaseUser> task) {
        if (task.isSuccessful()) {
            Log.d(TAG, "test: ssssss");
            return linkWithPlayService();
        }
        return Tasks.forException(task.getException());
    }

    // endregion

    // region Firebase Google

    private Task<GoogleSignInAccount> signInSilently() {
        // Tries Google sign-in without UI, using an account already signed in on the device. Any
        // failure is passed on so callers can fall back to interactive sign-in.
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInClient client = GoogleSignIn.getClient(inst.context, inst.googleSignInOptions);
        client.silentSignIn()
                .addOnCompleteListener(inst.activity, task -> {
                    if (task.isSuccessful()) {
                        GoogleSignInAccount signedInAccount = task.getResult();
                        source.setResult(signedInAccount);
                    } else {
                        // The failure is cast to ApiException so its status can be logged.
                        ApiException e = (ApiException) task.getException();
                        Log.d(TAG, "signInSilently failed: " + e.getStatus() + ", " + e.getMessage());
                        source.setException(e);
                    }
                });

        return source.getTask();
    }

    private Task<GoogleSignInAccount> startSignInIntent() {
        Log.d(TAG, "startSignInIntent:-1");
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        // 8989 is the request code that handleSignInResult uses to recognise this flow's result
        // among all those forwarded by onActivityResult.
        GoogleSignInClient client = GoogleSignIn.getClient(inst.activity, inst.googleSignInOptions);
        Intent intent = client.getSignInIntent();
        final int RC = 8989;
        // The handler captures this call's source. It must be installed before the activity
        // starts, or a fast result would find no listener.
        sign_activityResultListener = (requestCode, resultCode, data) -> {
            handleSignInResult(RC, source, requestCode, resultCode, data);
        };
        inst.activity.startActivityForResult(intent, RC);
        return source.getTask();
    }

    /**
     * Results with other request codes are ignored and leave the handler in place. A match clears
     * the handler first, so later results cannot reach an already completed source.
     */
    private void handleSignInResult(int RC, TaskCompletionSource<GoogleSignInAccount> source, int requestCode, int resultCode, Intent data) {
        if (RC == requestCode) {
            sign_activityResultListener = null;

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                GoogleSignInAccount account = result.getSignInAccount();

                Log.d(TAG, "startSignInIntent:1");
                source.setResult(account);
            } else {
                Log.d(TAG, "startSignInIntent:0");
                Status status = result.getStatus();
                String detailedMessage = status.getStatusMessage();
                if (detailedMessage == null || detailedMessage.isEmpty()) {
                    // The fallback message is used when the status has none. For example, a status
                    // with no message and code 7 gives the signin_failure string followed by ":7".
                    detailedMessage = inst.activity.getString(R.string.signin_failure) + ":" + status.getStatusCode();
                }
                source.setException(new Exception(detailedMessage));
            }
        }
    }

    /**
     * Used after a retried silent sign-in. It reuses that account if one was obtained, or else
     * opens the interactive screen.
     */
    private Task<GoogleSignInAccount> getAccountOrSignIn(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
            // Already signed in.
            GoogleSignInAccount account = task.getResult();
            return Tasks.forResult(account);
        } else {
            // Silent sign-in failed; fall back to the interactive sign-in flow.
            return this.startSignInIntent();
        }

    }

    // endregion

    // region Firestore

    private Task<Void> doWriteData(String keys) {
        // Fails with "need auth" when no user is signed in, and with "empty data" when the string
        // does not parse into a map.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) {
            source.setException(new Exception("need auth"));
            return source.getTask();
        }

        Map<String, Object> updates = Utils.toMap(keys);
        Log.d(TAG, "doWriteData: " + updates);
        if (updates == null) {
            source.setException(new Exception("empty data"));
            return source.getTask();
        }

        try {
            // Merge overwrites only the given fields. Other fields in the document stay, and a
            // missing document is created.
            FirebaseFirestore.getInstance().collection("user_data").document(uid)
                    .set(updates, SetOptions.merge())
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "DocumentSnapshot successfully written!");
                            source.setResult(null);
                        } else {
                            Log.w(TAG, "Error writing document", task.getException());
                            source.setException(task.getException());
                        }
                    });
        } catch (Exception x) {
            Log.w(TAG, "Error writing document", x);
            source.setException(x);
        }
        return source.getTask();
    }

    private Task<Void> doDelete(String keys) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) {
            source.setException(new Exception("need auth"));
            return source.getTask();
        }

        DocumentReference docRef = FirebaseFirestore.getInstance().collection("user_data").document(uid);

        Task<Void> task;
        List<Object> fieldKeys = Utils.toList(keys);
        // An empty key list deletes the whole document.
        if (fieldKeys.size() == 0) {
            task = docRef.delete();
        } else {
            Map<String, Object> updates = new HashMap<>();
            // The list elements must be strings. Each named field is removed with
            // FieldValue.delete, and update fails if the document does not exist yet.
            for (String key : (List<String>) (List) fieldKeys) {
                updates.put(key, FieldValue.delete());
            }
            task = docRef.update(updates);
        }

        task.addOnCompleteListener(task_ -> {
            if (task_.isSuccessful()) {
                source.setResult(null);
            } else {
                source.setException(task_.getException());
            }
        });
        return source.getTask();
    }

    /**
     * Resolves with the document's fields. The result is null when the document does not exist, so
     * getDataAsync reports code 0 with null data.
     */
    private Task<Map<String, Object>> doGetData() {
        TaskCompletionSource<Map<String, Object>> source = new TaskCompletionSource<>();
        String uid = FirebaseAuth.getInstance().getUid();
        if (uid == null) {
            source.setException(new Exception("need auth"));
            return source.getTask();
        }

        DocumentReference docRef = FirebaseFirestore.getInstance().collection("user_data").document(uid);
        docRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();

                Log.d(TAG, "Cached document data: " + document.getData());
                source.setResult(document.getData());

            } else {
                Log.d(TAG, "Cached get failed: ", task.getException());
                source.setException(task.getException());
            }
        });

        return source.getTask();
    }
    // endregion
}
