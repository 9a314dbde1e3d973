/*
 * Holds one region's values as read from the config JSON and converts them on request into a Play
 * services Geofence. The object cannot be changed once built.
 */
package com.pribelix.android.sdk.internal.location.geo;

import com.google.android.gms.location.Geofence;

/**
 * One geo region as the server sends it: the id it is monitored under, its name, the segment id
 * that geo content is requested for, and its circle.
 */
public class SimpleGeofence {
    private final String id;
    private final String name;
    private final String segworksId;
    private final double latitude;
    private final double longitude;
    /**
     * Radius in metres, as setCircularRegion takes it.
     */
    private final float radius;

    public SimpleGeofence(String id, String name, String segworksId, double latitude, double longitude, float radius) {
        this.id = id;
        this.name = name;
        this.segworksId = segworksId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSegworksId() {
        return segworksId;
    }

    /**
     * Monitored for entry and exit until removed.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }
}
