// Stand-in for Google Play services' geofencing client: it keeps the monitored geofences by
// request id with their PendingIntent, for LocationServices.sendGeofenceTransition to fire.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import java.util.List;

public class GeofencingClient {

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    /** A geofence with a request id already monitored replaces it. */
    public void addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // No location permission check here; the real call fails without it.
        synchronized (LocationServices.class) {
            for (Geofence geofence : request.getGeofences()) {
                LocationServices.requests(context).geofences.put(geofence.getRequestId(), pendingIntent);
            }
        }
    }

    public void removeGeofences(List<String> requestIds) {
        synchronized (LocationServices.class) {
            LocationServices.requests(context).geofences.keySet().removeAll(requestIds);
        }
    }
}
