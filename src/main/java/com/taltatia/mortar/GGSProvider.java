/*
 * Bridges Google Play Games sign-in to native code through static state, so setActivity must come
 * before any call that uses the activity. startSignInForAuthCode builds a client that requests a
 * server auth code and starts the sign-in activity. The host activity must forward results to
 * onActivityResult. On success, onSignedIn passes the code to native code and creates the events
 * client; on failure, native code receives an empty string. signOut works asynchronously, and
 * callers learn it has finished by polling GetSignOutResult.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;

public class GGSProvider
{
    /**
     * Request code that ties the intent started in startSignInForAuthCode to its result in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "GGSProvider";

    /**
     * Built by startSignInForAuthCode, or lazily by signOut; signInSilently uses it as it stands,
     * so one of those must run first.
     */
    private static GoogleSignInClient mSignInClient;
    private static GoogleSignInClient mGoogleSignInClient;
    private static String mServerAuthCode;

    /**
     * Set only in onSignedIn; incrementEvent dereferences it, so events can be sent only after a
     * successful sign-in.
     */
    private static EventsClient s_EventsClient;
    /**
     * Starts at 0, is reset to 0 when a sign-out begins, and becomes 1 once that sign-out
     * completes, whatever its outcome.
     */
    private static int s_signOutResult;
    private static Activity s_activity;

    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Other request codes are ignored, so the host activity can forward all its results here.
        if (requestCode == RC_SIGN_IN)
        {
            Log.d(TAG, "onActivityResult RC_SIGN_IN, responseCode=" + resultCode + ", intent=" + data);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                // getResult throws when sign-in failed or was cancelled; the catch below then
                // reports the error and hands native code an empty auth code.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onSignedIn(account);
            }
            catch (Exception e)
            {
                Log.d(TAG, "onActivityResult exception");
                showExceptionMessage(e);
                Log.d(TAG, "onActivityResult2 exception");
                GotServerAuthCode("");
            }
        }
    }

    public static void GotServerAuthCode(String token)
    {
        // The native call is bracketed by Begin/EndCallNativeCode while holding the shared
        // NativeGameLib lock, so it cannot interleave with other code synchronized on the same
        // object.
        synchronized( NativeGameLib.GetSyncObj() )
        {
            NativeGameLib.BeginCallNativeCode();
            GotServerAuthCodeNative(token);
            NativeGameLib.EndCallNativeCode();
        }
    }

    public static void onSignedIn(GoogleSignInAccount account)
    {
        Log.d(TAG, "onConnected() called. Sign in successful!");

        String serverAuthCode = account.getServerAuthCode();
        mServerAuthCode = serverAuthCode;

        GotServerAuthCode(serverAuthCode);

        // Created after the code is handed to native code; until here incrementEvent has no client
        // to use.
        s_EventsClient = Games.getEventsClient(s_activity, account);
    }

    public static void incrementEvent(String evtName)
    {
        s_EventsClient.increment(evtName, 1);
    }

    public static void restart()
    {
        Intent intent = new Intent(s_activity, MortarGameActivity.class);
        // ProcessPhoenix relaunches MortarGameActivity in a fresh process.
        ProcessPhoenix.triggerRebirth(s_activity, intent);
    }

    public static void showExceptionMessage(Exception exception)
    {
        String msg = "Exception: " + exception.getMessage();
        Log.e(TAG, msg, exception);
        FirebaseCrashlytics.getInstance().log(msg);

        // For ApiException, the status code is also turned into readable text through
        // GoogleApiAvailability and logged to Crashlytics.
        if( exception instanceof  ApiException)
        {
            ApiException apiException = (ApiException) exception;

            int status = apiException.getStatusCode();

            String message = GoogleApiAvailability.getInstance().getErrorString(status);
            FirebaseCrashlytics.getInstance().log("Exception2: " + message);
        }
    }

    private static void signInSilently()
    {
        // Success goes through onSignedIn like the interactive flow, but failure is only logged,
        // so native code is not told.
        mSignInClient.silentSignIn().addOnCompleteListener(s_activity,
                new OnCompleteListener<GoogleSignInAccount>()
                {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                        if (task.isSuccessful())
                        {
                            onSignedIn(task.getResult());
                        }
                        else
                        {
                            Log.d(TAG, "silent sign-in failed: " + task.getException());
                        }
                    }
                });
    }

    /**
     * Reached only through GotServerAuthCode, which holds the native lock.
     */
    private static native void GotServerAuthCodeNative( String token );

    public static int GetSignOutResult()
    {
        return s_signOutResult;
    }

    public static int GetLastSignedIn()
    {
        // Reports 1 when an earlier sign-in is cached for the app, otherwise 0.
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(s_activity.getApplicationContext());
        if( lastSignedInAccount != null )
            return 1;
        else
            return 0;
    }

    public static void signOut()
    {
        Log.d(TAG, "signOut ");

        // Builds the same games client with server auth code as startSignInForAuthCode, so
        // sign-out works even if no sign-in was started in this process.
        if( null == mSignInClient )
        {
            Context applicationContext = s_activity.getApplicationContext();
            final String webClientId = applicationContext.getString(R.string.webclient_id);

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestServerAuthCode(webClientId)
                    .build();
            mSignInClient = GoogleSignIn.getClient(applicationContext, gso);
        }

        // Reset before the request so a poller of GetSignOutResult sees 0 until the listener below
        // runs.
        s_signOutResult = 0;
        mSignInClient
                .signOut()
                .addOnCompleteListener(s_activity, new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(Task<Void> task)
                    {
                        if ( task.isSuccessful() )
                        {
                            Log.d(TAG, "signOut clompete");
                        }
                        else
                        {
                            Log.d(TAG, "signOut error: " + task.getException());
                        }
                        // Set on both outcomes, so 1 means finished, not succeeded.
                        s_signOutResult = 1;
                    }
                });
    }

    private static void startSignInForAuthCode()
    {
        Context applicationContext = s_activity.getApplicationContext();
        final String webClientId = applicationContext.getString(R.string.webclient_id);
        Log.d(TAG, "startSignInForAuthCode " + webClientId);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(webClientId)
                .build();

        // Each call replaces any earlier client.
        mSignInClient = GoogleSignIn.getClient(applicationContext, gso);
        Intent intent = mSignInClient.getSignInIntent();
        // The result returns through the activity's own onActivityResult, which must pass it on
        // here together with RC_SIGN_IN.
        s_activity.startActivityForResult(intent, RC_SIGN_IN);
    }
}
