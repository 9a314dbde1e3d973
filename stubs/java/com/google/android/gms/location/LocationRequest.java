// Stand-in for Google Play services' LocationRequest: one request for location updates, kept by
// FusedLocationProviderClient (every fix goes to every kept request, so its parameters are not kept).
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        return this;
    }
}
