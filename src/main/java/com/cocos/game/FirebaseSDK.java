/*
 * Bridges a game's script layer to Firebase Auth, Firestore and Cloud Functions on Android,
 * reporting every outcome as a HashMap handed to JSBridge.resolve under the caller's callback id.
 * init must run first: it stores the singleton in inst, keeps the activity and calls setup, and
 * every public static bridge method goes through inst. Sign-in flows start a system sign-in screen
 * and park a listener in one of three fields; onActivityResult forwards each result to every
 * parked listener, and each listener completes a TaskCompletionSource only for its own request
 * code. Auth and data calls are chained as Tasks, and each outcome is turned into a map with an
 * "error" or "code" key.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cocos.service.SDKWrapper;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

//        Requirements ：Firebase 后台开启了 Play Games

public class FirebaseSDK implements SDKWrapper.SDKInterface {
    /**
     * Log tag shared by every message in this class.
     */
    public static final String TAG = "FirebaseSDK";
    /**
     * Request code for the One Tap screen; it must differ from REQUEST_CODE_GOOGLE_SIGN_IN and
     * from the 8989 code in startSignInIntent so each handler can tell its own result apart.
     */
    private static final int REQ_ONE_TAP = 2;
    // google play game
    public GoogleSignInOptions googleSignInOptions = null;
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1;
    /**
     * Singleton set by init and read by the static bridge methods; it is null until init has run.
     */
    private static FirebaseSDK inst;
    private Context context;
    private Activity activity;
    private FirebaseFunctions firebaseFunction;
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    /**
     * Pending callback for startSignInIntent; it is set when that screen opens and cleared when a
     * result with its request code arrives.
     */
    ActivityResultListener sign_activityResultListener = null;
    /**
     * Pending callback for signInGoogle, cleared by handleSignInResult when the result for
     * REQUEST_CODE_GOOGLE_SIGN_IN arrives.
     */
    ActivityResultListener signInGoogle_ResultListener = null;
    /**
     * Pending callback for oneTapSignInGoogle, cleared by handleOneTapResult on REQ_ONE_TAP.
     */
    ActivityResultListener oneTapGoogle_ResultListener = null;

    private boolean _isTest = false;

    /**
     * Precondition: the context passed in must be an Activity, because the sign-in flows need it
     * to start activities for results; any other Context makes the cast throw.
     */
    @Override
    public void init(Context context) {
        inst = this;
        activity = (Activity) context;
        this.context = context;


        // setup reads a string resource through activity, so activity must be assigned before this
        // call.
        setup();


    }


    /**
     * Forwards each activity result to all pending listeners in a fixed order; a listener ignores
     * or rejects codes that are not its own, so more than one flow can be open at the same time
     * without stealing each other's result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sign_activityResultListener != null) {
            sign_activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        if (oneTapGoogle_ResultListener != null) {
            oneTapGoogle_ResultListener.onActivityResult(requestCode, resultCode, data);
        }
        if (signInGoogle_ResultListener != null) {
            signInGoogle_ResultListener.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * This hook and the lifecycle hooks below it only call the SDKInterface defaults and keep no
     * state of their own.
     */
    @Override
    public void onNewIntent(Intent intent) {
        SDKWrapper.SDKInterface.super.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        SDKWrapper.SDKInterface.super.onRestart();
    }

    @Override
    public void onStart() {
        SDKWrapper.SDKInterface.super.onStart();
    }

    @Override
    public void onResume() {
        SDKWrapper.SDKInterface.super.onResume();
    }

    @Override
    public void onPause() {
        SDKWrapper.SDKInterface.super.onPause();
    }

    @Override
    public void onStop() {
        SDKWrapper.SDKInterface.super.onStop();
    }

    @Override
    public void onDestroy() {
        SDKWrapper.SDKInterface.super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.SDKInterface.super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.SDKInterface.super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.SDKInterface.super.onLowMemory();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.SDKInterface.super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SDKWrapper.SDKInterface.super.onSaveInstanceState(outState);
    }
//-----------------
//------------[common]

    private static HashMap<String, Object> user2map(FirebaseUser user) {
        // Copies the user's uid, display name, photo Uri, email and anonymous flag into a map for
        // the bridge; name, photo and email can be null for an anonymous user, and the photo is
        // stored as a Uri object, not as a string.
        HashMap<String, Object> rv = new HashMap<>();
        rv.put("id", user.getUid());
        rv.put("name", user.getDisplayName());
        rv.put("photo", user.getPhotoUrl());
        rv.put("email", user.getEmail());
        rv.put("isAnonymous", user.isAnonymous());
        return rv;
    }

    /**
     * Must run before any sign-in: it builds the games sign-in options that ask for a server auth
     * code for the web client id, which PlayGamesAuthProvider later turns into a Firebase
     * credential, and it caches the Cloud Functions instance used by callCloudFuction.
     */
    public void setup() {
        // If you're using GoogleSignInOptions.DEFAULT_SIGN_IN, your client ID is the
        // default web client ID. If you're using GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN,
        // your client ID is the client ID that you generated for your game in the
        // Google API Console.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(activity.getString(R.string.default_web_client_id))
                .build();
        firebaseFunction = FirebaseFunctions.getInstance();
    }

//------------[common]
//----------------

//---------[google]

    /**
     * 手动登录
     */
    private Task<GoogleSignInAccount> startSignInIntent() {
        // Opens the interactive Google sign-in screen and returns a task that completes only when
        // onActivityResult delivers the matching result; if the screen never returns, the task
        // stays pending.
        Log.d(TAG, "startSignInIntent:-1");
        TaskCompletionSource<GoogleSignInAccount> tcs = new TaskCompletionSource<>();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code that the result handler matches, kept local so only this flow's listener
        // reacts to it.
        int RESPONSE_CODE = 8989;

        // The listener captures this call's tcs, so a second call before the first result arrives
        // replaces the listener and the first task never completes.
        sign_activityResultListener = (requestCode, resultCode, data) -> {
            handleSignInIntentResult(RESPONSE_CODE, tcs, requestCode, resultCode, data);
        };

        activity.startActivityForResult(signInIntent, RESPONSE_CODE);
        return tcs.getTask();
    }

    /**
     * 处理登录回调
     *
     * @param RESPONSE_CODE
     * @param tcs
     * @param requestCode
     * @param resultCode
     */
    private void handleSignInIntentResult(int RESPONSE_CODE, @NonNull TaskCompletionSource<GoogleSignInAccount> tcs, int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored and the listener stays in place, so it
        // waits for its own result.
        if (RESPONSE_CODE == requestCode) {
            // The listener is cleared before the result is read, so a later result with the same
            // code cannot touch a task that is already complete.
            sign_activityResultListener = null;

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                Log.d(TAG, "startSignInIntent:1");
                GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
                tcs.setResult(googleSignInAccount);
            } else {
                Log.d(TAG, "startSignInIntent:0");
                Status status = result.getStatus();
                String msg = status.getStatusMessage();
                // When the status carries no message, a localized fallback plus the numeric status
                // code is used; for example status code 12501 with no message gives the
                // signin_other_error text followed by ":12501".
                if (msg == null || msg.isEmpty()) {
                    msg = activity.getString(R.string.signin_other_error) + ":" + status.getStatusCode();

                }
                tcs.setException(new Exception(msg));
            }
        }
    }


    /**
     * 静默登录
     *
     * @return
     */
    private Task<GoogleSignInAccount> signInSilently() {

        // Tries to sign in without any UI using a previously granted account and completes with
        // the account, or fails with the ApiException from silentSignIn.
        TaskCompletionSource<GoogleSignInAccount> tcs = new TaskCompletionSource<>();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, googleSignInOptions);
        // The listener is registered with the activity, so the Tasks library removes it when the
        // activity stops.
        googleSignInClient.silentSignIn().addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                tcs.setResult(account);
            } else {
                ApiException e = (ApiException) task.getException();
                Log.d(TAG, "signInSilently failed: " + e.getStatus() + ", " + e.getMessage());
                tcs.setException(e);
            }
        });
        return tcs.getTask();
    }

    /**
     * Turns a finished silent sign-in into an account task: a failure starts the interactive
     * screen, and a success is rewrapped as a completed task holding the same account.
     */
    private Task fallbackToSignInIntent(Task task) {
        if (!task.isSuccessful()) {
            return startSignInIntent();
        } else {
            return Tasks.forResult((GoogleSignInAccount) task.getResult());
        }

    }

    //Google end -----------

//One Tap Start-----
    private Task<SignInCredential> oneTapSignInGoogle() {
        // One Tap flow: it asks Identity for a sign-in intent limited to accounts that have signed
        // in before, launches it under REQ_ONE_TAP and completes with the SignInCredential from
        // the result; any failure along the way fails the task.
        TaskCompletionSource<SignInCredential> tcs = new TaskCompletionSource<>();

        oneTapClient = Identity.getSignInClient(activity);
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        // Your server's client ID, not your Android client ID.
                        .setSupported(true)
                        .setServerClientId(activity.getString(R.string.default_web_client_id))
                        // Only show accounts previously used to sign in.
                        .setFilterByAuthorizedAccounts(true)
                        .build())
                .build();

        // The failure and success listeners are bound to the activity; when beginSignIn succeeds,
        // only the launch of the UI happens here and the credential arrives later through
        // handleOneTapResult.
        oneTapClient.beginSignIn(signInRequest)
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "beginSignin: " + e.getLocalizedMessage());
                        tcs.setException(e);
                    }
                })
                .addOnSuccessListener(activity, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult beginSignInResult) {

                        try {
                            activity.startIntentSenderForResult(beginSignInResult.getPendingIntent().getIntentSender(),
                                    REQ_ONE_TAP,
                                    null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                            tcs.setException(e);
                        }
                    }
                });


        // Registered right after the request is sent and before the UI can return, so the result
        // is never missed.
        oneTapGoogle_ResultListener = (requestCode, resultCode, data) -> {
            handleOneTapResult(tcs, requestCode, resultCode, data);
        };
        return tcs.getTask();
    }
//One Tap End-----

//手动登录-------

    /**
     * 手动登录
     *
     * @return
     */
    private Task<SignInCredential> signInGoogle() {

        // Newer Identity-based Google sign-in: it fetches a PendingIntent for the webClientID
        // server client, launches it under REQUEST_CODE_GOOGLE_SIGN_IN and completes with the
        // SignInCredential that handleSignInResult reads from the result.
        TaskCompletionSource<SignInCredential> tcs = new TaskCompletionSource<>();

        // This reads the webClientID resource, while setup and oneTapSignInGoogle read
        // default_web_client_id.
        String webClientID = activity.getString(R.string.webClientID);

        GetSignInIntentRequest request =
                GetSignInIntentRequest.builder()
                        .setServerClientId(webClientID)
                        .build();
        Identity.getSignInClient(activity)
                .getSignInIntent(request)
                .addOnSuccessListener(new OnSuccessListener<PendingIntent>() {
                    @Override
                    public void onSuccess(PendingIntent result) {
                        try {
                            activity.startIntentSenderForResult(result.getIntentSender(),
                                    REQUEST_CODE_GOOGLE_SIGN_IN,
                                    null, 0, 0, 0, null);
                            Log.d(TAG, "startIntentSenderForResult");
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Google Sign-in failed");
                            tcs.setException(e);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Google Sign-in failed", e);
                        tcs.setException(e);
                    }
                });

        // The listener holds this call's tcs; the task completes only from here or from a failure
        // while fetching or launching the intent.
        signInGoogle_ResultListener = (requestCode, resultCode, data) -> {
            handleSignInResult(activity, tcs, requestCode, resultCode, data);
        };
        return tcs.getTask();
    }

    /**
     * 处理登录结果
     *
     * @param activity
     * @param tcs
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleSignInResult(Activity activity, @NonNull TaskCompletionSource<SignInCredential> tcs, int requestCode, int resultCode, Intent data) {
        // On the matching code the listener is cleared and the credential is read from the result
        // intent; an ApiException (for example when the user cancels) fails the task.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            signInGoogle_ResultListener = null;
            try {
                SignInCredential credential = Identity.getSignInClient(activity).getSignInCredentialFromIntent(data);
                Log.d(TAG, "Google Sign-in get credential success");
                tcs.trySetResult(credential);

            } catch (ApiException e) {
                Log.e(TAG, "Google Sign-in get credential failed", e);
                tcs.trySetException(e);
            }
        } else {
            Log.e(TAG, "Google Sign-in requestCode invalid" + requestCode);
            tcs.trySetException(new Exception("requestCode error: " + requestCode));
        }


    }

    /**
     * Same pattern as handleSignInResult, for One Tap: on REQ_ONE_TAP the listener is cleared and
     * the credential is read through the oneTapClient stored by oneTapSignInGoogle; the raw
     * TaskCompletionSource is completed with trySet calls, so repeated deliveries are ignored.
     */
    private void handleOneTapResult(@NonNull TaskCompletionSource tcs, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_ONE_TAP:
                oneTapGoogle_ResultListener = null;
                try {
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    tcs.trySetResult(credential);
                } catch (ApiException e) {
                    Log.d(TAG, "SignInGoogle: failure");
                    tcs.trySetException(e);
                }

                break;
            default:
                tcs.trySetException(new Exception("requestCode error: " + requestCode));
                break;
        }
    }
//---------

//firebase start---------
    /**
     * 注销
     *
     * @return
     */
    private Task<Boolean> doLogout() {

        // FirebaseAuth.signOut runs synchronously, so the returned task is already complete when
        // this returns: true on success, or the thrown exception.
        TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            auth.signOut();

            tcs.setResult(true);
        } catch (Exception e) {
            Log.w(TAG, "logout error", e);
            tcs.setException(e);
        }

        return tcs.getTask();
    }

    /**
     * 匿名登录
     *
     * @return
     */
    private Task<FirebaseUser> firebaseAuthAnonymously() {
        // Creates or restores an anonymous Firebase user; the result is wrapped in a 10 second
        // timeout, so a stalled request fails with a TimeoutException instead of hanging the
        // bridge callback.
        Log.d(TAG, "firebaseAuthAnonymously:-1");
        TaskCompletionSource<FirebaseUser> tcs = new TaskCompletionSource<>();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "firebaseAuthAnonymously:1");

                            FirebaseUser user = task.getResult().getUser();
                            tcs.setResult(user);
                        } else {
                            Log.d(TAG, "firebaseAuthAnonymously:0", task.getException());
                            tcs.setException(task.getException());
                        }

                    }
                });
        return Tasks.withTimeout(tcs.getTask(), 10, TimeUnit.SECONDS);
    }

    /**
     * Exchanges the account's server auth code for a Play Games credential and signs it in to
     * Firebase; the code is present only because setup's options request it, so an account from
     * other options would carry no code.
     */
    private Task<FirebaseUser> firebaseAuthWithPlayGames(final GoogleSignInAccount acct) {


        GamesClient gamesClient = Games.getGamesClient(context, acct);
        // Popups from the Games client are attached to the activity's top-level view so they can
        // appear over the game.
        gamesClient.setViewForPopups(activity.getWindow().getDecorView());
        TaskCompletionSource<FirebaseUser> tcs = new TaskCompletionSource<>();
        Log.d(TAG, "firebaseAuthWithPlayGames:" + acct.getId());


        AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
        FirebaseAuth mAuth = FirebaseAuth.getInstance();

        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            // The user is taken from FirebaseAuth after a successful sign-in; it
                            // is the user just signed in.
                            FirebaseUser user = mAuth.getCurrentUser();
                            tcs.setResult(user);
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            tcs.setException(task.getException());
                        }
                    }
                });
        // The 10 second limit covers the whole Firebase exchange; when it runs out, the task fails
        // even if the sign-in finishes later.
        return Tasks.withTimeout(tcs.getTask(), 10, TimeUnit.SECONDS);
    }

    /**
     * Google登录
     *
     * @return
     */
    private Task<FirebaseUser> firebaseAuthGoogle(SignInCredential acct) {
        // Signs in to Firebase with the Google ID token inside a SignInCredential; when the token
        // is null the task fails at once with "token error" and no network call is made, and
        // otherwise a 30 second timeout limits the exchange.
        TaskCompletionSource<FirebaseUser> tcs = new TaskCompletionSource<>();
        String idToken = acct.getGoogleIdToken();
        if (idToken != null) {
            // Got an ID token from Google. Use it to authenticate with Firebase.
            AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(idToken, null);
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseAuth.getInstance().signInWithCredential(firebaseCredential)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "signInWithCredential:success");
                                FirebaseUser user = mAuth.getCurrentUser();

                                tcs.setResult(user);
                            } else {
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                tcs.setException(task.getException());
                            }
                        }
                    });

            Log.d(TAG, "Got ID token.");
        } else
            tcs.setException(new Exception("token error"));


        return Tasks.withTimeout(tcs.getTask(), 30, TimeUnit.SECONDS);

    }

    /**
     * 判断登录方式登录
     *
     * @return
     */
    private Task<FirebaseUser> doLogin(Boolean autoRequestLogin, Boolean anonymous) {
        // Play Games login chain: silent sign-in first; when it fails, autoRequestLogin decides
        // whether the interactive screen opens; an account leads to Firebase Play Games sign-in,
        // and when no account is obtained, anonymous decides whether an anonymous user is created.
        // For example, with force false and anonymous true, a failed silent sign-in ends with an
        // anonymous Firebase user.
        TaskCompletionSource<FirebaseUser> tcs = new TaskCompletionSource<>();

        // 静默
        inst.signInSilently().continueWithTask(task -> {
                    if (!task.isSuccessful()) {
                        // Both flags are Boolean objects and are unboxed here; a null flag throws
                        // inside the continuation, and the Tasks library turns that into a failure
                        // of the chain.
                        if (autoRequestLogin) {
                            // 手动
                            return inst.startSignInIntent();
                        } else {
                            return Tasks.forException(task.getException());
                        }
                    } else {
                        GoogleSignInAccount acct = task.getResult();
                        return Tasks.forResult(acct);
                    }
                })
                .continueWithTask(task -> {
                    if (task.isSuccessful()) {
                        GoogleSignInAccount acct = task.getResult();
                        return inst.firebaseAuthWithPlayGames(acct);
                    } else {
                        if (anonymous) {
                            // 匿名
                            return inst.firebaseAuthAnonymously();
                        } else {
                            return Tasks.forException(task.getException());
                        }
                    }
                })
                .continueWith(task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser user = task.getResult();
                        tcs.setResult(user);
                    } else {
                        tcs.setException(task.getException());
                    }
                    return null;
                });
        return tcs.getTask();
    }

    /**
     * 匿名方式登录
     *
     * @return
     */
    private Task<FirebaseUser> doLoginIsAnonynous() {
        // Wraps firebaseAuthAnonymously in a new task; its result or failure, including the 10
        // second timeout, is passed on unchanged.
        TaskCompletionSource<FirebaseUser> tcs = new TaskCompletionSource<>();

        inst.firebaseAuthAnonymously().continueWith(task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult();
                tcs.setResult(user);
            } else {
                tcs.setException(task.getException());
            }
            return null;
        });
        return tcs.getTask();
    }

    /**
     * 使用 Google 登录
     *
     * @return
     */
    private Task<FirebaseUser> doSignInGoggle() {
        // Chains signInGoogle into firebaseAuthGoogle: a credential from the sign-in screen is
        // exchanged for a Firebase user, and a failure at either step becomes the exception of the
        // returned task.
        TaskCompletionSource<FirebaseUser> tcs = new TaskCompletionSource<>();
        inst.signInGoogle().continueWithTask(task -> {
            if (task.isSuccessful()) {
                SignInCredential credential = task.getResult();
                return inst.firebaseAuthGoogle(credential);
            } else {
                return Tasks.forException(task.getException());
            }
        }).continueWith(task -> {
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult();
                tcs.setResult(user);
            } else {
                tcs.setException(task.getException());
            }
            return null;
        });
        return tcs.getTask();
    }

    /**
     * Returns null when nobody is signed in; the Firestore helpers check this and fail with "need
     * auth".
     */
    private String getUid() {
        return FirebaseAuth.getInstance().getUid();
    }

    /**
     * Writes one document per user, with the current uid as the document id, into the given
     * collection. With isMerge false the whole document is replaced; with true only the given
     * fields change: for an existing {a:1,b:2} and data {b:3}, merge gives {a:1,b:3} and replace
     * gives {b:3}.
     */
    private Task<Void> doWriteData(String collection, String dataStr, Boolean isMerge) {
        TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        String uid = getUid();
        if (uid == null) {
            tcs.setException(new Exception("need auth"));
            return tcs.getTask();
        }
        // When Utils.toMap returns null, the task fails with "empty data" before Firestore is
        // touched.
        HashMap<String, Object> data = Utils.toMap(dataStr);

        if (data == null) {
            tcs.setException(new Exception("empty data"));
            return tcs.getTask();

        }

        // Exceptions thrown while building the write fail the task here, while failures of the
        // write itself arrive through the completion listener.
        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();

            Task<Void> task;
            // The document ID is the user's UID
            if (isMerge) {
                task = db.collection(collection).document(uid).set(data, SetOptions.merge());
            } else {
                task = db.collection(collection).document(uid).set(data);
            }
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, collection + " DocumentSnapshot successfully written!");
                        tcs.setResult(null);
                    } else {
                        Log.w(TAG, collection + "Error writing document", task.getException());
                        tcs.setException(task.getException());
                    }
                }
            });


        } catch (Exception e) {
            Log.w(TAG, collection + " Error writing document", e);
            tcs.setException(e);
        }


        return tcs.getTask();
    }

    /**
     * 取用户数据
     *
     * @param collection
     * @return
     */
    private Task<Map<String, Object>> doGetData(String collection) {
        // Reads the signed-in user's document from the collection; when the document does not
        // exist, Firestore's getData returns null, so the task succeeds with a null map rather
        // than failing.
        TaskCompletionSource<Map<String, Object>> tcs = new TaskCompletionSource<>();
        String uid = getUid();
        if (uid == null) {
            tcs.setException(new Exception("need auth"));
            return tcs.getTask();
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();


        db.collection(collection).document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {


                    DocumentSnapshot doc = task.getResult();
                    Map<String, Object> map = doc.getData();

                    tcs.setResult(map);

                } else {
                    Log.d(TAG, collection + " Cached get failed: ", task.getException());
                    tcs.setException(task.getException());

                }
            }
        });
        return tcs.getTask();
    }

    /**
     * Removes either the whole user document (removeAll true) or only the named fields. For
     * example, a field list holding coins and level becomes the update {coins: delete, level:
     * delete}, which leaves the document's other fields in place.
     */
    private Task<Void> doDelete(String collection, Boolean removeAll, String fields) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        String uid = getUid();
        if (uid == null) {
            result.setException(new Exception("need auth"));
            return result.getTask();
        }


        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference document = db.collection(collection).document(uid);
        Task<Void> task;
        if (removeAll) {
            task = document.delete();
            Log.w(TAG, collection + " Remove all data");
        } else {
            // Each item from Utils.toList is cast to String to be used as a field path; a
            // non-string item throws a ClassCastException here, before any Firestore call.
            List<Object> array = Utils.toList(fields);
            Map<String, Object> updates = new HashMap<>();
            for (Object item : array) {
                updates.put((String) item, FieldValue.delete());
            }
            // Firestore's update fails when the document does not exist, so removing fields from a
            // user who has no document reports a failure.
            task = document.update(updates);
            Log.w(TAG, collection + " Remove fields");

        }


        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    result.setResult(null);
                    Log.w(TAG, collection + " delete data success");
                } else {
                    result.setException(task.getException());
                    Log.w(TAG, collection + " delete data failure");
                }
            }
        });
        return result.getTask();
    }

    /**
     * 将当前用户关联 Play 游戏账号
     *
     * @return
     */
    private Task<FirebaseUser> linkWithPlayService() {

        // Links a Play Games identity to the Firebase user already signed in: silent sign-in, then
        // the interactive screen if needed, then linkWithCredential; a collision is passed to
        // resolveLinkCollision. The task completes with the resulting user or fails with "not
        // login" when nobody is signed in.
        TaskCompletionSource<FirebaseUser> tcs = new TaskCompletionSource<>();

        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            tcs.setException(new Exception("not login"));
            return tcs.getTask();
        }

        inst.signInSilently().continueWithTask(task -> {
                    // 是否静默登录
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "linkWithPlayService: 静默登录失败");
                        return inst.startSignInIntent();
                    } else {
                        GoogleSignInAccount acct = task.getResult();

                        return Tasks.forResult(acct);
                    }
                }).continueWithTask(task -> {
                    // 从 acct 中取 serverAuthCode 与当前 Firebase 用户关联
                    if (task.isSuccessful()) {
                        Log.d(TAG, "linkWithPlayService: link:交互登录");

                        GoogleSignInAccount acct = task.getResult();

                        String serverAuthCode = acct.getServerAuthCode();

                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        AuthCredential firebaseCredential = PlayGamesAuthProvider.getCredential(serverAuthCode);


                        // Linking keeps the current uid and adds the Play Games provider to it, so
                        // data stored under that uid stays reachable.
                        return mAuth.getCurrentUser().linkWithCredential(firebaseCredential);
                    } else {
                        return Tasks.forException(task.getException());
                    }
                }).continueWithTask(task -> resolveLinkCollision(task))
                .addOnCompleteListener(task -> {

                    if (task.isSuccessful()) {

                        FirebaseUser user = ((AuthResult) task.getResult()).getUser();
                        tcs.setResult(user);
                    } else {
                        Log.d(TAG, "linkWithPlayService: sign with updated credential failed:" + task.getException().getMessage());
                        tcs.setException(task.getException());
                    }
                });
        return tcs.getTask();
    }

    /**
     * Passes a successful link through. When the Play Games identity already belongs to another
     * Firebase user, it fetches the account again and signs in with a new Play Games credential,
     * so the current user becomes the one that owns that identity instead of the one that tried to
     * link. Other failures pass through unchanged.
     */
    private Task resolveLinkCollision(@NonNull Task<AuthResult> task) {

        Log.d(TAG, "linkWithPlayService: link:" + (task.isSuccessful() ? "Success" : "failure"));

        if (task.isSuccessful()) {
            return Tasks.forResult(task.getResult());
        } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {

            FirebaseAuthUserCollisionException exception = (FirebaseAuthUserCollisionException) task.getException();
            Log.d(TAG, "linkWithPlayService: user collision exception:" + exception.getErrorCode());

            return inst.signInSilently().continueWithTask(task2 -> {
                // 是否静默登录
                return fallbackToSignInIntent(task2);

            }).continueWithTask(task2 -> {
                if (!task2.isSuccessful()) {
                    return Tasks.forException(task2.getException());
                } else {
                    Log.d(TAG, "linkWithPlayService: re-get the credential and signInWithCredential");
                    //re-get the credential
                    String idToken = ((GoogleSignInAccount) task2.getResult()).getServerAuthCode();
                    AuthCredential credential = PlayGamesAuthProvider.getCredential(idToken);

                    return FirebaseAuth.getInstance().signInWithCredential(credential);
                }

            });

        } else
            return Tasks.forException(task.getException());
    }

//firebase end-----


    //    Bridge start----------

    public static void getCurrentUserAsync(int callbackId) {
        // Reports the signed-in user without any network call; "error" is 0 whether or not a user
        // exists, and "data" is null when nobody is signed in.
        HashMap<String, Object> rv = new HashMap<>();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {

            HashMap<String, Object> userInfo = user2map(user);


            rv.put("error", 0);
            rv.put("data", userInfo);
        } else {
            rv.put("error", 0);
            rv.put("data", null);
        }

        JSBridge.resolve(callbackId, rv);
    }

    /**
     * 使用 google 登录
     *
     * @param callbackId
     */
    public static void loginWithGoogle(int callbackId) {
        // Runs the Identity-based Google login and reports the user with type 2, or error -1 with
        // the exception message.
        inst.doSignInGoggle().addOnCompleteListener(task -> {
            HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult();

                HashMap<String, Object> userInfo = inst.user2map(user);
                rv.put("error", 0);
                rv.put("data", userInfo);
                rv.put("type", 2); // 0:已登录，1:普通，2:google
                Log.d(TAG, "loginWithGoogle: id = " + userInfo.get("id") + " name = " + userInfo.get("name") + " isAnonymous = " + userInfo.get("isAnonymous"));
            } else {
                rv.put("error", -1);
                rv.put("message", task.getException().getMessage());
                Log.d(TAG, "loginWithGoogle: failure，message = " + task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);

        });
    }

    /**
     * 登录
     *
     * @param callbackId
     * @param params
     */
    public static void loginAsync(int callbackId, String params) {
        // If a Firebase user is already signed in, it is reported at once with type 0 and no
        // sign-in runs; otherwise the "force" and "anonymous" flags from params drive doLogin and
        // a success is reported with type 1.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {


            HashMap<String, Object> rv = new HashMap<>();
            HashMap<String, Object> userInfo = inst.user2map(user);

            rv.put("error", 0);
            rv.put("data", userInfo);
            rv.put("type", 0); // 0:已登录，1:普通，2:google
            JSBridge.resolve(callbackId, rv);
            Log.d(TAG, "loginAsync has login: id = " + userInfo.get("id") + " name = " + userInfo.get("name") + " isAnonymous = " + userInfo.get("isAnonymous"));
        } else {
            Map map = Utils.toMap(params);
            Boolean autoReqLogin = (Boolean) map.get("force");
            Boolean anonymous = (Boolean) map.get("anonymous");

            inst.doLogin(autoReqLogin, anonymous).addOnCompleteListener(task -> {
                HashMap<String, Object> rv = new HashMap<>();
                if (task.isSuccessful()) {
                    FirebaseUser user2 = task.getResult();
                    HashMap<String, Object> userInfo = inst.user2map(user2);
                    rv.put("error", 0);
                    rv.put("data", userInfo);
                    rv.put("type", 1); // 0:已登录，1:普通，2:google
                    Log.d(TAG, "loginAsync: id = " + userInfo.get("id") + " name = " + userInfo.get("name") + " isAnonymous = " + userInfo.get("isAnonymous"));
                } else {
                    rv.put("error", -1);
                    rv.put("message", task.getException().getMessage());
                    Log.d(TAG, "loginAsync: failure，message = " + task.getException().getMessage());
                }
                JSBridge.resolve(callbackId, rv);
            });
        }


    }

    /**
     * Always creates or restores an anonymous user, even if someone is already signed in, and
     * reports it with error 0 or error -1 and a message.
     */
    public static void loginIsAnonymous(int callbackId) {
        inst.doLoginIsAnonynous().addOnCompleteListener(task -> {
            HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                FirebaseUser user2 = task.getResult();
                HashMap<String, Object> userInfo = inst.user2map(user2);
                rv.put("error", 0);
                rv.put("data", userInfo);
                Log.d(TAG, "loginIsAnonymous: id = " + userInfo.get("id") + " name = " + userInfo.get("name") + " isAnonymous = " + userInfo.get("isAnonymous"));
            } else {
                rv.put("error", -1);
                rv.put("message", task.getException().getMessage());
                Log.d(TAG, "loginIsAnonymous: failure");
            }
            JSBridge.resolve(callbackId, rv);
        });
    }

    /**
     * 取出用户数据
     * 文档 ID = 用户UID
     *
     * @param callbackId
     * @param collectionName
     */

    public static void getDataAsync(int callbackId, String collectionName) {
        // Data bridges use the key "code" where auth bridges use "error"; a successful read of a
        // missing document reports code 0 with null data.
        inst.doGetData(collectionName).addOnCompleteListener(task -> {
            final HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                rv.put("code", 0);
                rv.put("data", task.getResult());
            } else {
                rv.put("code", -1);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);
        });

    }

    /**
     * Replaces the user's whole document in collectionName with the fields in data.
     */
    public static void writeDataAsync(int callbackId, String collectionName, String data) {
        inst.doWriteData(collectionName, data, false).addOnCompleteListener(task -> {
            final HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                rv.put("code", 0);
            } else {
                rv.put("code", -1);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);
        });

    }

    /**
     * Same as writeDataAsync but merges: fields absent from data keep their stored values.
     */
    public static void writeDataWithMergeAsync(int callbackId, String collectionName, String data) {
        inst.doWriteData(collectionName, data, true).addOnCompleteListener(task -> {
            final HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                rv.put("code", 0);
            } else {
                rv.put("code", -1);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);
        });

    }

    /**
     * Calls the named HTTPS callable function with params and reports its map result under "data",
     * or code -1 with the exception message.
     */
    private static void callCloudFunctionAsync(
            int callbackId,
            String functionName,
            String params) {


        inst.callCloudFuction(functionName, params).addOnCompleteListener(new OnCompleteListener<Map<String, Object>>() {

            @Override
            public void onComplete(@NonNull Task<Map<String, Object>> task) {

                HashMap<String, Object> rv = new HashMap<>();


                if (task.isSuccessful()) {
                    rv.put("code", 0);
                    rv.put("data", task.getResult());

                } else {
                    Exception e = task.getException();
                    if (e instanceof FirebaseFunctionsException) {
                        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                        FirebaseFunctionsException.Code code = ffe.getCode();
                        Object details = ffe.getDetails();
                    }
                    rv.put("code", -1);
                    rv.put("message", task.getException().getMessage());
                }
                JSBridge.resolve(callbackId, rv);

            }
        });
    }


    /**
     * 注销
     *
     * @param callbackId
     */
    public static void logout(int callbackId) {
        // Completes right away, because doLogout's task is already finished; the result is logged
        // after it has been passed to JSBridge.resolve.
        inst.doLogout().addOnCompleteListener(task -> {
            final HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                rv.put("code", 0);
            } else {
                rv.put("code", -1);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);
            Log.d(TAG, "logout: " + task.isSuccessful());
        });
    }

    /**
     * Bridge for the private link flow; on success the reported user may be a different Firebase
     * user than before when a collision led to signing in with the existing Play Games user.
     */
    public static void linkWithPlayService(int callbackId) {

        inst.linkWithPlayService().addOnCompleteListener(task -> {

            HashMap<String, Object> rv = new HashMap<>();


            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult();
                HashMap<String, Object> userInfo = inst.user2map(user);
                rv.put("error", 0);
                rv.put("data", userInfo);
            } else {
                rv.put("error", -1);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);

        });

    }

    /**
     * Removes the Play Games provider from the current user. When nobody is signed in, "not login"
     * is reported; an anonymous user gets error 0 and no unlink call is made.
     */
    public static void unlinkWithPlayService(int callbackId) {

        HashMap<String, Object> rv = new HashMap<>();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            rv.put("error", 0);
            rv.put("message", "not login");
            JSBridge.resolve(callbackId, rv);
            return;
        }
        if (user.isAnonymous()) {
            rv.put("error", 0);
            JSBridge.resolve(callbackId, rv);
            return;
        }
        user.unlink(PlayGamesAuthProvider.PROVIDER_ID).addOnCompleteListener(task -> {

            if (task.isSuccessful()) {
                // The user object captured before the unlink is mapped, so the reported fields are
                // read from that object once the unlink has completed.
                HashMap<String, Object> userInfo = inst.user2map(user);
                rv.put("error", 0);
                rv.put("data", userInfo);
            } else {
                rv.put("error", 0);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);
        });

    }

    /**
     * Builds a fixed user map with the current uid (null when signed out) and placeholder name,
     * photo and email values, in the same shape user2map produces.
     */
    private static HashMap<String, Object> getTestUser() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("id", inst.getUid());
        result.put("name", "test");
        result.put("photo", "");
        result.put("email", "");
        result.put("isAnonymous", false);
        return result;
    }

    /**
     * Deletes only the listed fields of the user's document in collectionName; the whole document
     * is kept.
     */
    public static void deleteAsync(
            int callbackId,
            String collectionName,
            String fields) {
        inst.doDelete(collectionName,false,fields).addOnCompleteListener(task -> {

            final HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                rv.put("code", 0);
            } else {
                rv.put("code", -1);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);
        });
    }
    /**
     * Deletes the user's whole document in collectionName; null is passed for fields because that
     * list is not read when removeAll is true.
     */
    public static void deleteDocumentAsync(
            int callbackId,
            String collectionName) {
        inst.doDelete(collectionName,true,null).addOnCompleteListener(task -> {

            final HashMap<String, Object> rv = new HashMap<>();
            if (task.isSuccessful()) {
                rv.put("code", 0);
            } else {
                rv.put("code", -1);
                rv.put("message", task.getException().getMessage());
            }
            JSBridge.resolve(callbackId, rv);
        });
    }

//    Bridge end----------

    private Task<Map<String, Object>> callCloudFuction(String functionName, String pramsString) {
        // Params pass through Utils.toMap before the call. getResult in the continuation rethrows
        // when the call failed, so the failure becomes the failure of the returned task; a success
        // is cast unchecked to a map, and a result of another type fails the task with a
        // ClassCastException.
        Map<String, Object> params = Utils.toMap(pramsString);


        return firebaseFunction
                .getHttpsCallable(functionName)
                .call(params)
                .continueWith(new Continuation<HttpsCallableResult, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> then(@NonNull Task<HttpsCallableResult> task) {
                        HttpsCallableResult result = task.getResult();
                        Map<String, Object> data = (Map<String, Object>) result.getData();
                        return data;
                    }
                });


    }


}
