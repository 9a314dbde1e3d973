/*
 * Converts notification metadata from three sources (a PersistableBundleCompat, a JSON object
 * string, or a string map) into an Android Bundle of string values, which NotificationSender adds
 * as extras to the notification's tap intent. A null input gives an empty Bundle instead of null,
 * and so does an empty JSON string.
 */
package com.pribelix.android.sdk.internal.notification;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataBundleMapper {
    @NonNull
    public static Bundle getBundle(PersistableBundleCompat persistableBundle) {
        Bundle bundle = new Bundle();
        if (persistableBundle != null) {
            Set<String> keys = persistableBundle.keySet();
            for (String key : keys) {
                bundle.putString(key, persistableBundle.getString(key, null));
            }
        }
        return bundle;
    }

    @NonNull
    public static Bundle getBundle(String json) throws JSONException {
        Bundle bundle = new Bundle();
        if (json != null) {
            if (json.length() > 0) {
                // Malformed JSON throws JSONException here, and it reaches the caller.
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns non-string values into text, so {"n":1} stores "1" under
                    // "n".
                    bundle.putString(key, jsonObject.getString(key));
                }
            }
        }
        return bundle;
    }

    @NonNull
    public static Bundle getBundle(Map<String, String> map) {
        Bundle bundle = new Bundle();
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                String value = map.get(key);
                bundle.putString(key, value);
            }
        }
        return bundle;
    }
}
