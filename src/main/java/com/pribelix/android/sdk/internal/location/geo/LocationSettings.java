/*
 * Backs the geo feature with one private SharedPreferences file and the thresholds read from the
 * server's geo config. The constructor restores the saved config at once, so the threshold fields
 * and the transition ignore period are in force before anyone reads them. Regions are stored as
 * the raw JSON array and parsed again on every read. Each location is split across several keys
 * that share a prefix. All writes use apply, so they reach memory at once and reach disk later.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.pribelix.android.sdk.internal.log.Logger;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The geo config and the geo state kept between runs: the stored geofences, the last location
 * evaluated, where and when geofences were last requested, and whether location updates are
 * registered.
 */
@Singleton
public class LocationSettings {

    /**
     * The config's "geo_mode" is an index into values().
     */
    public enum GeoMode {
        Mode1,
        Mode2
    }

    private static final String PREFERENCES_FILE = "GEO_LOCATION_SETTINGS_FILE";
    private static final String GEO_DATA_CONFIG = "GEO_DATA_CONFIG";
    private static final String GEO_REGIONS = "GEO_REGIONS";
    private static final String LAST_EVALUATION = "LAST_EVALUATION";
    private static final String GEOFENCE_REQUEST_LOCATION = "GEOFENCE_REQUEST_LOCATION";
    private static final String GEOFENCE_REQUEST_ATTEMPT_TIME = "GEOFENCE_REQUEST_ATTEMPT_TIME";
    private static final String GEOFENCE_REQUEST_SUCCESS_TIME = "GEOFENCE_REQUEST_SUCCESS_TIME";
    private static final String LOCATION_UPDATES_REGISTERED = "LOCATION_UPDATES_REGISTERED";

    // Keys of the geo config.
    private static final String CONFIG_SIGNIFICANT_DISTANCE = "significant_distance";
    private static final String CONFIG_SIGNIFICANT_TIME = "significant_time";
    private static final String CONFIG_TRANSITION_IGNORE_PERIOD = "transition_ignore_period";

    // Keys of one region in "geo_regions".
    private static final String REGION_ID = "id";
    private static final String REGION_NAME = "name";
    /**
     * Required, along with id, latitude, longitude and radius, because it is read with a throwing
     * getter; name is optional and falls back to an empty string through optString.
     */
    private static final String REGION_SEGWORKS_ID = "segworks_id";
    private static final String REGION_LATITUDE = "latitude";
    private static final String REGION_LONGITUDE = "longitude";
    private static final String REGION_RADIUS = "radius";

    /**
     * A location this far from the last geofence request location re-requests geofences.
     */
    public float significantDistanceMeters = 500f;
    /**
     * Geofences are re-requested when the last successful request is older than this.
     */
    public long significantTimeSeconds = 3600L;

    private final SharedPreferences prefs;
    private final GeofenceTransitionState geofenceTransitionState;

    @Inject
    public LocationSettings(Context context, GeofenceTransitionState geofenceTransitionState) {
        // The file must be opened before restoreGeoDataConfig runs, because restoring reads from
        // it.
        this.prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        this.geofenceTransitionState = geofenceTransitionState;
        // Until a config has been saved, the defaults of 500 m and 3600 s stay in force.
        restoreGeoDataConfig();
    }

    public GeofenceTransitionState getGeofenceTransitionState() {
        return geofenceTransitionState;
    }

    /**
     * Applies the geo config. Keys that are absent keep their current values.
     */
    public void assignGeoDataConfig(JSONObject config) throws JSONException {
        // optDouble also returns the fallback when the value is not a number. For example,
        // {"significant_time": 600} changes only the time and leaves the distance at its current
        // value, such as 500.
        significantDistanceMeters = (float) config.optDouble(CONFIG_SIGNIFICANT_DISTANCE, significantDistanceMeters);
        significantTimeSeconds = config.optLong(CONFIG_SIGNIFICANT_TIME, significantTimeSeconds);
        // Unlike the two fields above, the ignore period is read strictly: a present but
        // non-numeric value throws JSONException after distance and time have already been
        // changed.
        if (config.has(CONFIG_TRANSITION_IGNORE_PERIOD)) {
            geofenceTransitionState.setTransitionIgnorePeriod(config.getInt(CONFIG_TRANSITION_IGNORE_PERIOD));
        }
    }

    /**
     * Only stores the text. It is not applied here, so assignGeoDataConfig must be called as well
     * for the config to take effect now.
     */
    public void saveGeoDataConfig(JSONObject config) {
        prefs.edit().putString(GEO_DATA_CONFIG, config.toString()).apply();
    }

    /**
     * Applies the saved geo config, if there is one.
     */
    public void restoreGeoDataConfig() {
        String config = prefs.getString(GEO_DATA_CONFIG, null);
        if (config == null) {
            return;
        }
        // A saved config that no longer parses is logged. The defaults, plus any values applied
        // before the failure, stay in force.
        try {
            assignGeoDataConfig(new JSONObject(config));
        } catch (JSONException e) {
            Logger.e("Could not restore the geo config", e);
        }
    }

    /**
     * Adds the regions of a "geo_regions" array to geofences, by id.
     */
    public void getGeofencesFromJson(Map<String, SimpleGeofence> geofences, JSONArray regions) throws JSONException {
        for (int index = 0; index < regions.length(); index++) {
            JSONObject region = regions.getJSONObject(index);
            // A missing or mistyped required key throws and stops the loop, and the regions
            // already added stay in the map.
            SimpleGeofence geofence = new SimpleGeofence(
                    region.getString(REGION_ID),
                    region.optString(REGION_NAME),
                    region.getString(REGION_SEGWORKS_ID),
                    region.getDouble(REGION_LATITUDE),
                    region.getDouble(REGION_LONGITUDE),
                    (float) region.getDouble(REGION_RADIUS));
            // A later region with the same id replaces the earlier one, so duplicates collapse to
            // the last one.
            geofences.put(geofence.getId(), geofence);
        }
    }

    /**
     * Replaces the stored regions.
     */
    public void saveGeoRegions(JSONArray regions) {
        // Nothing is parsed on saving, so a malformed array is only noticed when restoreGeofences
        // reads it back.
        prefs.edit().putString(GEO_REGIONS, regions.toString()).apply();
    }

    /**
     * The stored regions by id; empty when none are stored.
     */
    public Map<String, SimpleGeofence> restoreGeofences() {
        // A new map is built on every call, so callers may change it without touching the store.
        HashMap<String, SimpleGeofence> geofences = new HashMap<>();
        String regions = prefs.getString(GEO_REGIONS, null);
        if (regions != null) {
            try {
                // If one region fails to parse, the map keeps the regions before it and loses that
                // region and every region after it.
                getGeofencesFromJson(geofences, new JSONArray(regions));
            } catch (JSONException e) {
                Logger.e("Could not restore the stored geofences", e);
            }
        }
        return geofences;
    }

    /**
     * The stored region with this id, or null.
     */
    public SimpleGeofence loadGeoFence(String id) {
        // Parses the whole stored array on each call.
        return restoreGeofences().get(id);
    }

    public Location getLastEvaluation() {
        return loadLocation(LAST_EVALUATION);
    }

    public void setLastEvaluation(Location location) {
        saveLocation(LAST_EVALUATION, location);
    }

    public Location getGeofenceRequestLocation() {
        return loadLocation(GEOFENCE_REQUEST_LOCATION);
    }

    public void setGeofenceRequestLocation(Location location) {
        saveLocation(GEOFENCE_REQUEST_LOCATION, location);
    }

    public void setGeofenceRequestAttemptTime() {
        prefs.edit().putLong(GEOFENCE_REQUEST_ATTEMPT_TIME, System.currentTimeMillis()).apply();
    }

    public void setGeofenceRequestSuccessTime() {
        prefs.edit().putLong(GEOFENCE_REQUEST_SUCCESS_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Millis of the last successful geofence request; 0 when there was none.
     */
    public long getGeofenceRequestSuccessTime() {
        return prefs.getLong(GEOFENCE_REQUEST_SUCCESS_TIME, 0L);
    }

    public boolean isLocationUpdatesRegistered() {
        return prefs.getBoolean(LOCATION_UPDATES_REGISTERED, false);
    }

    public void setLocationUpdatesRegistered(boolean registered) {
        prefs.edit().putBoolean(LOCATION_UPDATES_REGISTERED, registered).apply();
    }

    /**
     * Coordinates are kept as their exact bits, so a restored location compares equal to the one
     * saved.
     */
    private void saveLocation(String key, Location location) {
        // Only provider, coordinates and accuracy are kept, so time, altitude, speed and bearing
        // come back unset. For LAST_EVALUATION the keys are LAST_EVALUATION_PROVIDER,
        // LAST_EVALUATION_LATITUDE, and so on.
        prefs.edit()
                .putString(key + "_PROVIDER", location.getProvider())
                .putLong(key + "_LATITUDE", Double.doubleToRawLongBits(location.getLatitude()))
                .putLong(key + "_LONGITUDE", Double.doubleToRawLongBits(location.getLongitude()))
                .putFloat(key + "_ACCURACY", location.getAccuracy())
                .apply();
    }

    private Location loadLocation(String key) {
        // The latitude key alone marks a saved location, since every save writes its keys
        // together.
        if (!prefs.contains(key + "_LATITUDE")) {
            return null;
        }
        // A provider that was null when saved comes back as null and is passed to the Location
        // constructor as it is.
        Location location = new Location(prefs.getString(key + "_PROVIDER", null));
        // SharedPreferences has no double type, and storing a float would round the coordinate.
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(key + "_LATITUDE", 0L)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(key + "_LONGITUDE", 0L)));
        location.setAccuracy(prefs.getFloat(key + "_ACCURACY", 0f));
        return location;
    }
}
