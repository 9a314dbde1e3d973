/*
 * Turns geofence lists into calls on the Play services geofencing client. Additions are wrapped in
 * one GeofencingRequest together with a broadcast PendingIntent from Utils, and removals go by
 * request id.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.List;

import javax.inject.Inject;

/**
 * Adds and removes monitored geofences. Transitions are delivered to GeoBroadcastReceiver.
 */
public class GeofenceRequester {
    private final Context context;
    private final Utils utils;

    @Inject
    public GeofenceRequester(Context context, Utils utils) {
        this.context = context;
        this.utils = utils;
    }

    public void addGeofences(List<Geofence> geofences) {
        Logger.d("Adding " + geofences.size() + " geofences for monitoring");
        // All geofences go into a single request. LocationMonitor only calls this with a non-empty
        // list.
        GeofencingRequest request = new GeofencingRequest.Builder().addGeofences(geofences).build();
        LocationServices.getGeofencingClient(context).addGeofences(request,
                utils.getPendingIntentBroadcast(context, GeoBroadcastReceiver.GEO_TRANSITION_ACTION, GeoBroadcastReceiver.class));
    }

    public void removeGeofences(List<String> geofenceIds) {
        Logger.d("Removing geofences from monitoring: " + geofenceIds);
        // The ids must match the request ids that SimpleGeofence.toGeofence set, which are the
        // region ids.
        LocationServices.getGeofencingClient(context).removeGeofences(geofenceIds);
    }
}
