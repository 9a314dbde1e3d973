package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK entry point: set-up needs no servers here, so it only logs. */
public final class FacebookSdk {
    /**
     * Only logs here; Facebook's reads the app id and sets the SDK up.
     */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
