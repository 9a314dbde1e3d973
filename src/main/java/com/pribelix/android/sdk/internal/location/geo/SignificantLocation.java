/*
 * Turns the two thresholds held in LocationSettings into two fused location requests, each with
 * its own broadcast PendingIntent from Utils. The thresholds are read when startMonitoring runs,
 * so a config applied later takes effect only on the next call. The fused client may be absent, in
 * which case the call only logs a warning.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.log.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Requests location updates on a significant distance and on a significant time, each delivered to
 * GeoBroadcastReceiver under its own action.
 */
@Singleton
public class SignificantLocation {
    private final Context context;
    private final LocationSettings locationSettings;
    private final Utils utils;
    private final FusedLocationProviderClient fusedLocationProviderClient;

    @Inject
    public SignificantLocation(Context context, LocationSettings locationSettings, Utils utils, @Nullable FusedLocationProviderClient fusedLocationProviderClient) {
        this.context = context;
        this.locationSettings = locationSettings;
        this.utils = utils;
        this.fusedLocationProviderClient = fusedLocationProviderClient;
    }

    /**
     * Requests both updates with the current significant distance and time. Requesting again
     * replaces the earlier requests.
     */
    public void startMonitoring() {
        if (fusedLocationProviderClient == null) {
            Logger.w("No fused location provider, significant location updates are not requested.");
            return;
        }
        LocationRequest distanceRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setSmallestDisplacement(locationSettings.significantDistanceMeters);
        fusedLocationProviderClient.requestLocationUpdates(distanceRequest,
                utils.getPendingIntentBroadcast(context, GeoBroadcastReceiver.GEO_SIGNIFICANT_DISTANCE_ACTION, GeoBroadcastReceiver.class));

        LocationRequest timeRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(locationSettings.significantTimeSeconds * 1000L);
        fusedLocationProviderClient.requestLocationUpdates(timeRequest,
                utils.getPendingIntentBroadcast(context, GeoBroadcastReceiver.GEO_SIGNIFICANT_TIME_ACTION, GeoBroadcastReceiver.class));
        // With the defaults this logs 500.0 m and 3600 s.
        Logger.d("Requested significant location updates: " + locationSettings.significantDistanceMeters + " m, "
                + locationSettings.significantTimeSeconds + " s");
    }
}
