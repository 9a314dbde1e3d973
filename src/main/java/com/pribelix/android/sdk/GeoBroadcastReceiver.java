/*
 * Routes four broadcast actions to geo work: boot completion restores location registration
 * through GeoMode2Service when that service exists, a geofence transition intent is handed whole
 * to GeofenceTransitionJob, and significant-distance or significant-time location updates are
 * unpacked into their last Location and passed to GeofenceRefreshJob. Dependencies are injected at
 * the start of every onReceive call from the PribeLix singleton, so init() must have run in the
 * process first, otherwise getInstance() throws IllegalStateException. Null intents, null actions
 * and unrecognised actions end the call with no work.
 */
package com.pribelix.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.Nullable;

import com.google.android.gms.location.LocationResult;
import com.pribelix.android.sdk.internal.jobs.GeofenceRefreshJob;
import com.pribelix.android.sdk.internal.jobs.GeofenceTransitionJob;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.log.Logger;

import javax.inject.Inject;

/**
 * Handles boot completion, geofence transition and location update broadcasts.
 */
public class GeoBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GeoBroadcastReceiver";

    // Actions that tell how the receiver was triggered.
    public static final String GEO_TRANSITION_ACTION = "com.pribelix.android.sdk.location.geo.transition";
    public static final String GEO_SIGNIFICANT_DISTANCE_ACTION = "com.pribelix.android.sdk.location.geo.significantdistance";
    public static final String GEO_SIGNIFICANT_TIME_ACTION = "com.pribelix.android.sdk.location.geo.significanttime";


    /**
     * Nullable because the component may supply no GeoMode2Service; only the boot branch uses it,
     * and it checks for null first.
     */
    @Inject
    @Nullable GeoMode2Service geoMode2Service;


    /**
     * Android instantiates manifest-declared receivers through this public no-argument
     * constructor, so it must stay.
     */
    public GeoBroadcastReceiver() {
        super();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Android creates receivers through the no-argument constructor, so dependencies are
        // pulled from the SDK singleton when a broadcast arrives (a host may create the receiver
        // before the application has initialised the SDK).
        PribeLix.getInstance().getAppComponent().inject(this);

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        Logger.v(TAG, "onReceive() with action: " + action);

        // These local final ints are compile-time constants, which lets them serve as case labels
        // in the second switch.
        final int BOOT_COMPLETED = 0;
        final int TRANSITION     = 1;
        final int DISTANCE       = 2;
        final int TIME           = 3;

        // An action that matches none of the four strings keeps -1 and falls to the default
        // branch, which only logs a warning.
        int key = -1; // default to invalid action
        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
                key = BOOT_COMPLETED;
                break;
            case GEO_TRANSITION_ACTION:
                key = TRANSITION;
                break;
            case GEO_SIGNIFICANT_DISTANCE_ACTION:
                key = DISTANCE;
                break;
            case GEO_SIGNIFICANT_TIME_ACTION:
                key = TIME;
                break;
        }

        switch (key) {
            case BOOT_COMPLETED:
                if (geoMode2Service != null) {
                    geoMode2Service.restoreRegistrationIfRequired();
                }
                break;
            case TRANSITION:
                GeofenceTransitionJob.scheduleJob(intent); // schedule a job to handle the geofence transition.
                break;
            case DISTANCE:
            // Both location actions share one path: GEO_SIGNIFICANT_TIME_ACTION maps to key 3 and
            // runs the same extraction as the distance action's key 2.
            case TIME:
                LocationResult locationResult = LocationResult.extractResult(intent);
                if (locationResult == null) {
                    Logger.v("Skipping geofence refresh due to null LocationResult from last location update.");
                    return;
                }

                Location lastLocation = locationResult.getLastLocation();
                if (lastLocation == null) {
                    Logger.v("Skipping geofence refresh due to null getLastLocation.");
                    return;
                }

                // The age is in whole seconds, truncated: a fix stamped 940000 ms and read at
                // 1000000 ms logs 60.
                Logger.v("Location age: " + ((System.currentTimeMillis() - lastLocation.getTime()) / 1000) + " seconds");
                Logger.v("Location: " + lastLocation.toString());

                GeofenceRefreshJob.scheduleJob(lastLocation); // schedule a job to refresh the geofences for the last location.
                break;
            default:
                Logger.w(TAG, "Action " + action + " is unrecognised. Doing nothing.");
                break;
        }
    }

}
