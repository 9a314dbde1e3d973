/*
 * Fetches the geofences near a location from the server and swaps the device's monitored set for
 * the result. requestGeofences first records the attempt time and location, then waits for
 * configuration before issuing the GET. A successful response is parsed into a map keyed by
 * geofence id, stale ids are computed against the stored geofences, monitoring is refreshed,
 * regions and transition state are updated, and the success time is recorded. Every failure path
 * ends in the callback's onFailure, and the full success path ends in onSuccess.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests geofences for a location from the server and refreshes the geofence monitoring
 * with the result.
 *
 */

public class GeofenceApi {

    /**
     * Sent in the request URL as the maximum number of geofences the server should return.
     */
    private static final int MAX_GEOFENCE_LIMIT = 20;


    private Settings settings;
    private HttpClient httpClient;
    private LocationSettings locationSettings;
    private LocationMonitor locationMonitor;
    private ConfigService configService;

    @Inject
    public GeofenceApi(Settings settings, HttpClient httpClient, LocationSettings locationSettings, LocationMonitor locationMonitor, ConfigService configService) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.locationSettings = locationSettings;
        this.locationMonitor = locationMonitor;
        this.configService = configService;
    }

    public void requestGeofences(final Location location, final GeoMode2Service.GeoCallback callback) {
        // Recorded before the request, so GeoMode2ServiceImpl measures distance from this location
        // even if the request later fails.
        locationSettings.setGeofenceRequestAttemptTime();
        locationSettings.setGeofenceRequestLocation(location);
        configService.waitForConfigToLoad(new ConfigService.ConfigCompletionHandler() {
            @Override
            public void completedWithStatus(ConfigService.ConfigCompletionStatus status) {
                // The completion status is not inspected, so the geofence request proceeds whether
                // or not configuration loaded.
                getGeoFences(location, callback);
            }
        });
    }

    private void getGeoFences(final Location location, final GeoMode2Service.GeoCallback callback) {
        String url;
        try {
            url = PribelixEndpoints.getGeoFenceUrl(settings.getAppKey(), settings.getTrackingId(), location, MAX_GEOFENCE_LIMIT);
        } catch (UnsupportedEncodingException e) {
            Logger.e("Could not encode geoFence URL", e);
            callback.onFailure();
            return;
        }
        Logger.v("New geo config URL " + url);
        httpClient.httpGet(url, new HttpResponseHandler() {
            @Override
            public void onFailure(IOException exception) {
                Logger.e("Bad response from geo fence request" + exception);
                callback.onFailure();
            }

            @Override
            public void onError(String text, int httpCode) {
                Logger.e("Bad json response from geo fence request: " + text);
                callback.onFailure();
            }

            @Override
            public void onResponse(String response) {
                Logger.d("Request Geofences succeeded");
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    locationSettings.restoreGeoDataConfig();

                    locationMonitor.startSignificantLocationMonitoring();

                    // A missing "geo_regions" array throws into the catch below, after the config
                    // restore and significant-location monitoring have already run.
                    JSONArray geoRegions = jsonObject.getJSONArray("geo_regions");
                    HashMap<String, SimpleGeofence> currentGeofences = new HashMap<>();
                    locationSettings.getGeofencesFromJson(currentGeofences, geoRegions);
                    // Stale ids are computed from restoreGeofences before saveGeoRegions writes
                    // the new regions.
                    List<String> geofenceIdsToDelete = geofencesToRemove(currentGeofences);
                    processGeofencesForMonitoring(geofenceIdsToDelete, currentGeofences);
                    locationSettings.saveGeoRegions(geoRegions);
                    locationMonitor.clearTransitionsNotPresentForMonitoring(currentGeofences);
                    // Set only after the whole response is applied; GeoMode2ServiceImpl uses this
                    // time for its significant-time check.
                    locationSettings.setGeofenceRequestSuccessTime();
                    callback.onSuccess();
                } catch (JSONException exception) {
                    Logger.d("Exception occured while parsing geo fence json data :" + exception.toString());
                    callback.onFailure();
                }
            }
        });
    }


    /**
     * Returns the ids of stored geofences that are absent from the new set; for example, stored
     * {A, B} and new {B, C} gives [A].
     */
    private List<String> geofencesToRemove(Map<String, SimpleGeofence> currentGeofences) {
        List<String> geoToRemove = new ArrayList<>();

        //Collects the ids of stored geofences that are no longer in the new set.

        for (Map.Entry<String, SimpleGeofence> entry : locationSettings.restoreGeofences().entrySet()) {
            if (!(currentGeofences.containsKey(entry.getKey()))) {
                Logger.v("removing from monitoring: " + entry.getKey());
                geoToRemove.add(entry.getKey());
            }
        }
        return geoToRemove;
    }

    /**
     * All current geofences are handed over, not only new ones; with the example above, A is
     * removed and both B and C are passed to be added.
     */
    private void processGeofencesForMonitoring(List<String> geoFenceIdsToRemove, Map<String, SimpleGeofence> currentGeoFences) {
        List<Geofence> fencesToAdd = new ArrayList<>(currentGeoFences.size());
        for (SimpleGeofence geofence : currentGeoFences.values()) {
            fencesToAdd.add(geofence.toGeofence());
        }

        locationMonitor.refreshGeofenceMonitoring(geoFenceIdsToRemove, fencesToAdd);
    }

}
