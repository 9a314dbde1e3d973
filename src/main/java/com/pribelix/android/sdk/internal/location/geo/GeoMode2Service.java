package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;

import com.google.android.gms.location.GeofencingEvent;

/**
 * Handles geofencing and user location updates.
 * <p/>
 * Notifications are only sent for geofence transitions.
 *
 * @hide
 */

public interface GeoMode2Service {
    /**
     * Registers for location updates.
     */
    void registerLocationUpdates();

    /**
     * Re-registers for location updates if location updates had previously been registered.
     */
    void restoreRegistrationIfRequired();

    /**
     * Processes the passed in location, will inform the passed in callback interface
     * of the success or failure of the processing
     *
     * @param location - The location to process
     * @param callback - The callback to inform of success or failure
     */
    void receivedLocation(Location location, GeoCallback callback);

    /**
     * Processes a geofence message
     *
     * @param event The geofence trigger event
     * @return Returns the number of messages requested, or -1 for an invalid transition
     * @throws InterruptedException
     */
    long deliverGeofenceMessages(GeofencingEvent event) throws InterruptedException;

    /**
     * The interface is used to get a result back from the receivedLocation call.
     */
    interface GeoCallback {
        /**
         * Called when the location matched the last one evaluated, or when a geofence request
         * completed and its result was stored.
         */
        void onSuccess();

        /**
         * Called when the geofence URL cannot be built, the request fails or returns an HTTP
         * error, or the response is not valid JSON.
         */
        void onFailure();
    }
}
