// Stand-in for Google Play services' LocationResult: the location fixes that
// LocationServices.sendLocation adds to a location request's PendingIntent.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationResult {

    static final String EXTRA_LOCATIONS = "com.google.android.gms.location.LOCATION_RESULT";

    private final ArrayList<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = new ArrayList<>(locations);
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_LOCATIONS);
    }

    /** Null when the intent carries no location result. */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        return new LocationResult(locations);
    }

    void writeTo(Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, locations);
    }

    /** The newest fix, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
