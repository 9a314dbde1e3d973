/*
 * Keeps location monitoring going through three collaborators: SignificantLocation for distance
 * and time updates, GeofenceRequester for platform geofences, and GeofenceTransitionState for
 * remembered transitions. LocationSettings supplies the stored regions and records that updates
 * are registered. Callers work out which geofences changed and pass only the differences to
 * refreshGeofenceMonitoring; this class does not compute them.
 */
package com.pribelix.android.sdk.internal.location.geo;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Starts location monitoring and keeps the monitored geofences and their transition state in line
 * with the geofences last fetched.
 */
public class LocationMonitor {
    private final LocationSettings locationSettings;
    private final GeofenceTransitionState geofenceTransitionState;
    private final SignificantLocation significantLocation;
    private final GeofenceRequester geofenceRequester;

    @Inject
    public LocationMonitor(LocationSettings locationSettings, GeofenceTransitionState geofenceTransitionState, SignificantLocation significantLocation, GeofenceRequester geofenceRequester) {
        this.locationSettings = locationSettings;
        this.geofenceTransitionState = geofenceTransitionState;
        this.significantLocation = significantLocation;
        this.geofenceRequester = geofenceRequester;
    }

    /**
     * Registers for significant location updates and monitors the stored geofences again, as
     * after a reboot, when the platform has dropped them. The registration is remembered for
     * restoreRegistrationIfRequired.
     */
    public void start() {
        // The flag is written first, so it is set even when the fused client is missing and no
        // updates are actually requested.
        locationSettings.setLocationUpdatesRegistered(true);
        startSignificantLocationMonitoring();
        List<Geofence> storedGeofences = new ArrayList<>();
        // Regions come from LocationSettings.restoreGeofences, so an unreadable store yields fewer
        // or no geofences instead of an error.
        for (SimpleGeofence geofence : locationSettings.restoreGeofences().values()) {
            storedGeofences.add(geofence.toGeofence());
        }
        if (!storedGeofences.isEmpty()) {
            geofenceRequester.addGeofences(storedGeofences);
        }
    }

    public void startSignificantLocationMonitoring() {
        significantLocation.startMonitoring();
    }

    public void refreshGeofenceMonitoring(List<String> geofenceIdsToRemove, List<Geofence> geofencesToAdd) {
        // Removals are issued before additions, and each side is skipped when its list is empty.
        if (!geofenceIdsToRemove.isEmpty()) {
            geofenceRequester.removeGeofences(geofenceIdsToRemove);
        }
        if (!geofencesToAdd.isEmpty()) {
            geofenceRequester.addGeofences(geofencesToAdd);
        }
    }

    public void clearTransitionsNotPresentForMonitoring(Map<String, SimpleGeofence> currentGeofences) {
        geofenceTransitionState.clearTransitionsNotPresentForMonitoring(currentGeofences);
    }
}
