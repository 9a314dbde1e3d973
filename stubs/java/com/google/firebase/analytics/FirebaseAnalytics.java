package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (no Google servers here): each event is written to the log
 * under the tag "FirebaseAnalytics" as `logEvent name params`.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Names go unchecked here; Firebase drops events with invalid names.
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
