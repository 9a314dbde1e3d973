package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps track of transitions into and out of Geofence boundaries. It records when and what
 * transitions occur.
 * <p>
 * This class prevents location flapping. Note the times are stored as time millis.
 *
 */
@Singleton
public class GeofenceTransitionState {

    /**
     * Key suffixes. Stored keys are the geofence id followed by one of these, and getGeofenceId
     * splits on them. An id that itself contains one of these words would be cut short.
     */
    final String TransitionType = "TransitionType";
    final String TransitionTimeExit = "TransitionTimeExit";
    final String TransitionTimeEntry = "TransitionTimeEntry";

    /**
     * In seconds. The default of 300 is five minutes.
     */
    private int transitionIgnorePeriod = 300;
    private SharedPreferences mPrefs;

    @Inject
    public GeofenceTransitionState(Context context) {
        mPrefs = context.getSharedPreferences("GEOFENCE_TRANSITION_STATE_FILE", Context.MODE_PRIVATE);
    }

    void setTransitionIgnorePeriod(int seconds) {
        this.transitionIgnorePeriod = seconds;
    }

    /**
     * Returns true if the transition for the geofence in question has not
     * occurred within the ignore period
     *
     * @param geofenceId
     * @param transitionType
     * @return
     */
    private boolean isTransitionOutsideOfTimeThreshold(String geofenceId, int transitionType) {
        boolean transitionOutsideTheThreshold = true;
        Calendar now = Calendar.getInstance();

        Logger.v("Time zone:" + now.getTimeZone());
        Logger.v("Current time:" + now);
        Logger.v("Current ignore period:" + transitionIgnorePeriod);

        now.add(Calendar.SECOND, -transitionIgnorePeriod);
        Logger.v("Time after offset:" + now);

        long triggeredTimeAsLong = getLastTransitionTimeForGeofence(geofenceId, transitionType);
        // Long.MAX_VALUE is the default when nothing is stored, so a first transition is always
        // allowed. With 300 seconds and a last exit at 10:00:00, another exit at 10:05:00 is still
        // ignored (the comparison is >=), while one at 10:05:01 is allowed.
        if (Long.MAX_VALUE != triggeredTimeAsLong && triggeredTimeAsLong >= now.getTimeInMillis()) {
            transitionOutsideTheThreshold = false;
            String message = "Geofence: " +
                    geofenceId +
                    " transition state flapping, so ignored (" + triggeredTimeAsLong + " > " + now + ")";
            Logger.d(message);
        }

        return transitionOutsideTheThreshold;
    }

    long getLastTransitionTimeForGeofence(String geofenceId, int transitionType) {
        // Entry and exit times are kept under separate keys. Any type other than EXIT, including
        // DWELL, uses the entry key.
        return mPrefs.getLong(geofenceId + transitionTimeKey(transitionType), Long.MAX_VALUE);
    }

    /**
     * Removes stored transition state for geofences that are no longer present in the
     * current geo definitions.
     *
     * @param geoFenceMap Geofence map
     */
    void clearTransitionsNotPresentForMonitoring(Map<String, SimpleGeofence> geoFenceMap) {
        ArrayList<String> toBeRemoved = new ArrayList<>();
        // Covers every key in the file, including the TransitionType keys. Each key is mapped back
        // to its geofence id before the check.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            if (!(geoFenceMap.containsKey(getGeofenceId(entry.getKey())))) {
                Logger.v("removing: " + entry.getKey());
                toBeRemoved.add(entry.getKey());
            }
        }

        if (toBeRemoved.size() > 0) {
            SharedPreferences.Editor editor = mPrefs.edit();
            for (String keyToBeRemoved : toBeRemoved) {
                editor.remove(keyToBeRemoved);
            }
            editor.apply();
        }
    }

    /* Returns the geofence id from the transition state key*/
    String getGeofenceId(String key) {
        // The pattern is an alternation of the three suffixes. The part before the first match is
        // the id.
        String[] geofenceId = key.split("TransitionTimeEntry|TransitionTimeExit|TransitionType");
        return geofenceId[0];
    }

    /**
     * Returns true if the transition has not been triggered within the transition ignore period.
     *
     * @param geofenceId
     * @param transitionType
     * @return return true is transition is valid
     */
    public boolean isTransitionOutsideOfIgnorePeriod(String geofenceId, int transitionType) {
        // True means the transition may be sent, i.e. the same transition was not recorded within
        // the ignore period.
        return isTransitionOutsideOfTimeThreshold(geofenceId, transitionType);
    }

    public void updateTransitionStateForRegion(String geofenceId, int transitionType) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(geofenceId + TransitionType, transitionType);
        // Wall-clock millis, compared later against the Calendar time minus the ignore period.
        editor.putLong(geofenceId + transitionTimeKey(transitionType), System.currentTimeMillis());
        editor.apply();
    }

    public static String transitionAsString(int transitionType) {

        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
            return "ENTER";
        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
            return "EXIT";
        } else if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
            return "DWELL";
        }
        return "UNKNOWN";
    }

    private String transitionTimeKey(int transitionType) {
        return transitionType == Geofence.GEOFENCE_TRANSITION_EXIT ? TransitionTimeExit : TransitionTimeEntry;
    }

}
