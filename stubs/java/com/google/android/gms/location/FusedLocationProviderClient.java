// Stand-in for Google Play services' fused location provider client: it keeps each request for
// LocationServices.sendLocation to fire (a device's location engine is not rebuilt).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** A request with an equal PendingIntent replaces the earlier one, and its intent. */
    public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
        // No permission check here; the real call fails without location permission.
        synchronized (LocationServices.class) {
            LocationServices.requests(context).locationUpdates.remove(callbackIntent);
            LocationServices.requests(context).locationUpdates.put(callbackIntent, request);
        }
    }
}
