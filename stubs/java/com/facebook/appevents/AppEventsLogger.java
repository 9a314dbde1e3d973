package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

/**
 * Stand-in for the Facebook SDK's app events logger (no Facebook servers here): each event, app
 * activation and stop is written to the log under the tag "FacebookAppEvents", one line each, as
 * `name[ value] {params} user=id`.
 */
public class AppEventsLogger {
    private static final String TAG = "FacebookAppEvents";
    private static String userId;

    /**
     * The context is ignored here; the real one reads the app's Facebook app id from it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        send(eventName, "", parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        send(eventName, " " + valueToSum, parameters);
    }

    /**
     * Only logs here; the SDK records an activation event.
     */
    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp");
    }

    public static void onContextStop() {
        Log.i(TAG, "onContextStop");
    }

    public static void setUserID(String id) {
        userId = id;
    }

    private static void send(String eventName, String value, Bundle parameters) {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        Log.i(TAG, eventName + value + " " + params + " user=" + userId);
    }
}
