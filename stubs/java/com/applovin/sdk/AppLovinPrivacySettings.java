package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for AppLovin's privacy settings: each setting is written to the log, tag "AppLovinSdk". */
public final class AppLovinPrivacySettings {
    /**
     * Values are only logged here, not stored; AppLovin keeps them for its ad requests.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("AppLovinSdk", "hasUserConsent=" + hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.i("AppLovinSdk", "isAgeRestrictedUser=" + isAgeRestrictedUser);
    }
}
