/*
 * Bridges the game's native engine to the Facebook SDK on Android, keeping all of its state in
 * static fields shared by every call. onCreate stores the activity and runs Initialize. Initialize
 * sets up the SDK, the event logger, a login callback and an access-token tracker, and turns on
 * the initialised flag that the event and lifecycle methods check. Login results and token changes
 * refresh the cached token, user id and seconds-to-expiry, then pass them to native code through
 * GotCurrentSessionInfo and LoginFinished, each under a shared lock. Deferred app links reach
 * native code the same way.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FacebookAndroid {
    private static Activity s_activity = null;
    private static CallbackManager  s_callbackManager = null;
    private static AccessTokenTracker s_accessTokenTracker = null;
    private static ProfileTracker s_profileTracker = null;
    private static AppEventsLogger s_logger = null;
    private static boolean s_initialised = false;
    private static String s_accessToken = null;
    /**
     * Seconds left until the token expires, as a decimal string; it is negative once the expiry
     * time has passed.
     */
    private static String s_expiresIn = null;
    private static String s_userId = null;

    public static void setActivity(Activity activity) {
        s_activity = activity;
    }

    public static Activity GetActivity() {
        return s_activity;
    }

    public static CallbackManager GetCallbackManager() {
        return s_callbackManager;
    }

    /**
     * The initialised flag, which enables the event methods and native callbacks, is set with the
     * SDK setup below, so it stays off while no activity is stored.
     */
    public static void Initialize() {
        // Runs ahead of the setup guard on every call. A found target URI goes as a string to
        // GotAppLinkData, which, unlike the other two native bridges, does not check the
        // initialised flag.
        AppLinkData.fetchDeferredAppLinkData(s_activity,
            new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null && appLinkData.getTargetUri() != null) {
                        Log.i("Activity", "App Link Target URL2: " + appLinkData.getTargetUri().toString());
                        FacebookAndroid.GotAppLinkData(appLinkData.getTargetUri().toString());
                    }
                }
             }
        );

        // Setup runs only when an activity is stored and no callback manager exists; because
        // Destroy clears the callback manager, a later onCreate repeats it.
        if(s_activity != null && s_callbackManager == null) {
            s_initialised = true;
            FacebookSdk.sdkInitialize(s_activity.getApplicationContext());
            Log.i("facebook", "onCreate()");

            s_logger = AppEventsLogger.newLogger(s_activity);
            // Login tries the installed Facebook app first and falls back to a web dialog when the
            // app can't be used.
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            s_callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(s_callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Each outcome ends in exactly one LoginFinished call: a null error on
                    // success, and a message when the result or token is missing, on cancel or on
                    // error.
                    if(loginResult == null) {
                        LoginFinished("LoginResult null in facebook sdk response");
                        return;
                    }
                    AccessToken token = loginResult.getAccessToken();
                    if(token == null) {
                        LoginFinished("AccessToken null in facebook sdk response");
                        return;
                    }

                    s_accessToken = token.getToken();

                    // Expiry minus now in milliseconds, divided to whole seconds before the int
                    // cast; a token expiring in 60 days gives 5184000000 ms / 1000 = "5184000".
                    s_expiresIn = "" + (int)((token.getExpires().getTime() - new Date().getTime())/1000);
                    s_userId = token.getUserId();

                    // Session info reaches native code before LoginFinished(null) does.
                    GotCurrentSessionInfo(s_userId, s_accessToken, s_expiresIn);

                    LoginFinished(null);
                }

                @Override
                public void onCancel() {
                    LoginFinished("user cancelled");
                }

                @Override
                public void onError(FacebookException exception) {
                    LoginFinished(exception.toString());
                }
            });

            // Keeps the cached session info in step with the SDK's current access token.
            s_accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    if (currentAccessToken != null) {
                        s_accessToken = currentAccessToken.getToken();
                        s_expiresIn = "" + (int)((currentAccessToken.getExpires().getTime() - new Date().getTime())/1000);
                        s_userId = currentAccessToken.getUserId();
                    }
                    else {
                        // A null token, as after a logout, clears all three cached values and
                        // sends nulls, the same signal RequestCurrentSessionInfo gives when no
                        // token is cached.
                        s_accessToken = null;
                        s_expiresIn = null;
                        s_userId = null;
                    }
                    GotCurrentSessionInfo(s_userId, s_accessToken, s_expiresIn);
                }
            };
        }
    }

    public static void Destroy() {
        s_callbackManager = null;
        if (s_initialised) {
            // The tracker is created only when setup ran, which is exactly when the flag was set,
            // so this check keeps stopTracking off a null reference.
            s_accessTokenTracker.stopTracking();
        }
    }

    public static void RequestCurrentSessionInfo() {
        // Reads the SDK's cached token synchronously, so once initialised, native code gets its
        // answer during this call rather than waiting for the tracker.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null) {
            s_accessToken = token.getToken();
            s_expiresIn = "" + (int)((token.getExpires().getTime() - new Date().getTime())/1000);
            s_userId = token.getUserId();
            GotCurrentSessionInfo(s_userId, s_accessToken, s_expiresIn);
        }
        else {
            GotCurrentSessionInfo(null, null, null);//Found no cached token
        }
    }

    // Events are dropped if the SDK was not initialised,
    // so these can be called without checking whether the facebook integration was set up.
    public static void FlushEvent(Bundle parameters, String eventName) {
        if (s_initialised) {
            s_logger.logEvent(eventName, parameters);
        }
    }

	public static void LevelFinished(String level_name) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_level", level_name);

        if (s_initialised) {
            s_logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
        }
	}

    /**
     * value is the amount logged with the event; the item id goes as the content id, with the
     * content type fixed to "product".
     */
    public static void SpentCredits(String id_item, float value) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, id_item);

        if (s_initialised) {
            s_logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, value, parameters);
        }
    }

    public static void UnlockedAchievement(String id) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, id);

        if (s_initialised) {
            s_logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);
        }
    }

    public static void CompletedTutorial(String contentId, int success) {
        /*Logs completion of the onboarding or game tutorial. The integer tells whether the user
        successfully completed the tutorial or not, along with the contentID of the tutorial. */

        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        // success is stored as the given int, with no mapping to a boolean.
        parameters.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, success);

        if (s_initialised) {
            s_logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
        }
    }


    public static void onStop() {
        if (s_initialised) {
            AppEventsLogger.onContextStop();
        }
    }

	public static void onPause() {
		Log.i("facebook", "onPause() " + s_activity);
	}
	
	public static void onResume() {
		Log.i("facebook", "onResume() " + s_activity);

        if (s_initialised) {
            // Records an app activation against the application context from MortarApplication
            // rather than the stored activity.
            AppEventsLogger.activateApp(MortarApplication.getContext());
        }
	}

    public static void SetUserID(String id) {
        if (s_initialised) {
            AppEventsLogger.setUserID(id);
        }
    }

    public static void onCreate(Bundle savedInstanceState, Activity activity) {
        s_activity = activity;//set early to allow facebook early use

        FacebookAndroid.Initialize();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (s_initialised) {
            // Forwards activity results to the callback manager; without this, the login dialog's
            // result never reaches the FacebookCallback registered in Initialize.
            s_callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onDestroy() {
        FacebookAndroid.Destroy();
    }

    public static void Login(boolean permissionFriends) {
        // Logging out first drops any current token, so each login asks afresh and the tracker can
        // report the cleared session before the new result arrives.
        ClearCache();

        List<String> permissionNeeds = new ArrayList<String>();
        permissionNeeds.add("public_profile");

        // public_profile is always requested; user_friends and email are added only when the flag
        // is true.
        if(permissionFriends) {
            permissionNeeds.add("user_friends");
            permissionNeeds.add("email");
        }

        LoginManager.getInstance().logInWithReadPermissions(s_activity, permissionNeeds);
    }

    public static void ClearCache() {
        LoginManager.getInstance().logOut();
    }

    public static void RenewToken() {
        // Needs the stored activity. The refresh is posted to its UI thread and this method
        // returns at once, with the new token arriving through the access-token tracker.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccessToken.refreshCurrentAccessTokenAsync();//Updates the current AccessToken; the tracker fires on change
            }
        });
    }

    /**
     * The three native methods are called only from the wrappers below, while the shared lock is
     * held.
     */
    private static native void GotCurrentSessionInfoNative(String facebookId, String accessToken, String expiresIn);

    private static native void LoginFinishedNative(String error);

    private static native void GotAppLinkDataNative(String deep_link_url);

    public static void GotAppLinkData(String url_id) {
        // Holds the lock of NativeGameLib's sync object and brackets the native call with
        // BeginCallNativeCode and EndCallNativeCode, like the two methods below; this one runs
        // even before initialisation.
        synchronized (NativeGameLib.GetSyncObj()) {
            NativeGameLib.BeginCallNativeCode();
            GotAppLinkDataNative(url_id);
            NativeGameLib.EndCallNativeCode();
        }
    }

    public static void GotCurrentSessionInfo(String facebookId, String accessToken, String expiresIn) {
        // Callbacks arriving before Initialize has set the flag are dropped and reach no native
        // code.
        if (!s_initialised) {
            return;
        }
        synchronized (NativeGameLib.GetSyncObj()) {
            NativeGameLib.BeginCallNativeCode();
            GotCurrentSessionInfoNative(facebookId, accessToken, expiresIn);
            NativeGameLib.EndCallNativeCode();
        }
    }

    public static void LoginFinished(String error) {
        if (!s_initialised) {
            return;
        }
        synchronized (NativeGameLib.GetSyncObj()) {
            NativeGameLib.BeginCallNativeCode();
            LoginFinishedNative(error);
            NativeGameLib.EndCallNativeCode();
        }
    }
}
