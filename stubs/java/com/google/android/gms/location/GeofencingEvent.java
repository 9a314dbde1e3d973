// Stand-in for Google Play services' GeofencingEvent: reads a transition from the extras that
// LocationServices.sendGeofenceTransition adds to the geofences' PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.GEOFENCE_REQUEST_IDS";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.GEOFENCE_ERROR_CODE";

    private final int transition;
    private final int errorCode;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
    }

    /** Null only for a null intent; an intent without a transition gives transition -1. */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    /**
     * No error code is written here, so hasError stays false for these events; the real platform
     * can report geofence errors.
     */
    static void writeTo(Intent intent, int transition, ArrayList<String> requestIds) {
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putStringArrayListExtra(EXTRA_REQUEST_IDS, requestIds);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
