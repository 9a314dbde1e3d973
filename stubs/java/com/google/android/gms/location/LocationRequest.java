// Stand-in for Google Play services' LocationRequest: the parameters of one request for location
// updates, kept by FusedLocationProviderClient.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long intervalMillis;
    private float smallestDisplacementMeters;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.intervalMillis = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        this.smallestDisplacementMeters = meters;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest[priority=" + priority + " interval=" + intervalMillis
                + " displacement=" + smallestDisplacementMeters + "]";
    }
}
