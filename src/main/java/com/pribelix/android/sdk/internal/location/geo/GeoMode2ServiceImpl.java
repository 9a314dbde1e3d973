/*
 * Turns location fixes into geofence refreshes and geofence transitions into content
 * notifications. A new fix is first compared with the last evaluated one; if it differs, it is
 * handed to GeofenceApi when it is the first fix or when distance or time since the last request
 * is significant. A transition event is mapped to stored geofences, filtered through
 * GeofenceTransitionState's ignore period, and each remaining geofence gets its own content POST.
 * The caller's thread blocks on a latch for up to 60 seconds while those POSTs complete. State is
 * shared through LocationSettings (last evaluation, request location and success time) and
 * GeofenceTransitionState (per-geofence last transition times).
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles geofencing and user location updates.
 * <p>
 * Geofences are re-requested on significant location changes, and notifications are sent
 * for geofence transitions.
 *
 */

public class GeoMode2ServiceImpl implements GeoMode2Service {
    private final Settings settings;
    /**
     * Taken from LocationSettings in the constructor rather than injected, so it is whatever
     * transition state that LocationSettings exposes.
     */
    private final GeofenceTransitionState transitionState;
    private final HttpClient httpClient;
    private NotificationSender notificationSender;
    private LocationSettings locationSettings;
    private LocationMonitor locationMonitor;
    private GeofenceApi geofenceApi;

    @Inject
    public GeoMode2ServiceImpl(LocationSettings locationSettings, Settings settings, HttpClient httpClient, LocationMonitor locationMonitor, GeofenceApi geofenceApi, NotificationSender notificationSender) {
        this.locationSettings = locationSettings;
        this.transitionState = locationSettings.getGeofenceTransitionState();
        this.settings = settings;
        this.httpClient = httpClient;
        this.locationMonitor = locationMonitor;
        this.geofenceApi = geofenceApi;
        this.notificationSender = notificationSender;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void receivedLocation(Location location, GeoCallback callback) {
        // The method is synchronized so that reading and replacing the last evaluated location
        // happen together when fixes arrive on several threads.
        Logger.v("receivedLocation: " + location.toString());

        Location previousLocation = locationSettings.getLastEvaluation();
        // Equality is exact on latitude, longitude and accuracy, so a repeated identical fix
        // reports success without any network call; a null previous location falls through and is
        // processed.
        if (previousLocation != null && locationsAreEqual(previousLocation, location)) {
            String message = "receivedLocation: new location is same as previous location, or no previous" +
                    "location was found.";
            Logger.v(message);
            callback.onSuccess();
            return;
        }
        // Stored before processing, so an identical later fix is skipped even if the geofence
        // request for this one fails.
        locationSettings.setLastEvaluation(location);

        processLocationForUpdatingGeofences(location, callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreRegistrationIfRequired() {
        // Restarts monitoring only when a stored flag says updates were registered before, so a
        // first run does nothing here.
        if (locationSettings.isLocationUpdatesRegistered()) {
            locationMonitor.start();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerLocationUpdates() {
        locationMonitor.start();
    }

    /**
     * Returns how many geofences a request was sent for. For example, three ids where one is not
     * stored and one transitioned within the ignore period gives one request and a return of 1.
     */
    private long sendMessageForTransition(int transition, List<String> geofenceIds) throws InterruptedException {
        List<SimpleGeofence> geofences = new ArrayList<>();
        for (String requestId : geofenceIds) {
            SimpleGeofence geofence = locationSettings.loadGeoFence(requestId);
            if (geofence == null) {
                Logger.w("Geofence " + requestId + " not found");
                continue;
            }

            if (transitionState.isTransitionOutsideOfIgnorePeriod(requestId, transition)) {
                geofences.add(geofence);
            }
        }

        // The latch count equals the number of sendMessage calls, and every path in sendMessage
        // counts down exactly once; with no geofences the count is 0 and await returns at once.
        CountDownLatch countDownLatch = new CountDownLatch(geofences.size());
        for (SimpleGeofence geoFence : geofences) {
            sendMessage(geoFence, transition, countDownLatch);
        }
        // The await result is ignored, so after 60 seconds the method returns the count even if
        // some responses are still outstanding.
        countDownLatch.await(60L, TimeUnit.SECONDS);
        return geofences.size();
    }

    private void sendMessage(final SimpleGeofence geoFence, final int transitionType, final CountDownLatch countDownLatch) {
        try {
            Logger.d("Request message for geo fence " + geoFence.getName());
            // The payload carries the geofence's server-side id and the transition type; the URL
            // is built from the app key and tracking id.
            JSONObject jsonObject = new PayloadBuilder(settings).constructGeoContentRequest(geoFence.getSegworksId(), transitionType);
            String requestUrl = PribelixEndpoints.getGeoContentUrl(settings.getAppKey(), settings.getTrackingId());
            httpClient.httpPost(requestUrl, jsonObject, new HttpResponseHandler() {
                @Override
                public void onFailure(IOException exception) {
                    Logger.e("Get geo response failure", exception);
                    countDownLatch.countDown();
                }

                @Override
                public void onError(String text, int httpCode) {
                    Logger.e("Get geo response error code: " + httpCode + ": " + text);
                    countDownLatch.countDown();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A notification is sent only when a non-empty "message" key exists; if
                        // its value is not a JSON object, getJSONObject throws and the catch below
                        // logs it.
                        if (jsonObject.has("message") && !"".equals(jsonObject.getString("message"))) {
                            Logger.d("Sending notification for geofence transition");
                            notificationSender.sendNotification(jsonObject.getJSONObject("message"));
                        } else {
                            Logger.d("No geo message in response.");
                        }
                    } catch (JSONException e) {
                        Logger.e("Error parsing geo message response", e);
                    } finally {
                        // Runs on every HTTP response, even unparsable ones, so the ignore period
                        // starts then; onFailure and onError do not record the transition.
                        transitionState.updateTransitionStateForRegion(geoFence.getId(), transitionType);
                        countDownLatch.countDown();
                    }
                }
            });

        } catch (JSONException e) {
            // Payload or URL construction failures still count down, so the waiting thread is not
            // held for the full 60 seconds.
            Logger.e("Error: " + e);
            countDownLatch.countDown();
        } catch (UnsupportedEncodingException e) {
            Logger.e("Geo Mode 2, failed to construct url: " + e);
            countDownLatch.countDown();
        }
    }

    private void processLocationForUpdatingGeofences(Location location, final GeoCallback geoCallback) {
        // Geofences are only re-requested on the first location, or when the distance or time since
        // the last successful request is significant.
        Location previousRegistrationLocation = locationSettings.getGeofenceRequestLocation();
        if (previousRegistrationLocation != null) {

            // Distance in meters from the location where geofences were last requested;
            // GeofenceApi stores that location when it attempts the request.
            float distance = previousRegistrationLocation.distanceTo(location);
            Calendar calendar = Calendar.getInstance();
            // The cutoff is now minus significantTimeSeconds; for example, 3600 seconds at 12:00
            // gives a cutoff of 11:00.
            calendar.add(Calendar.SECOND, (int) -locationSettings.significantTimeSeconds);
            long lastTimeInMillis = calendar.getTimeInMillis(); // now minus the significant time period
            long geofenceRequestTime = locationSettings.getGeofenceRequestSuccessTime();

            // Either condition alone triggers a request. With a 500 m threshold, a 600 m move
            // triggers one; a 100 m move does too if the last successful request is older than the
            // cutoff.
            if (locationSettings.significantDistanceMeters <= distance
                    || geofenceRequestTime < lastTimeInMillis) {
                String message = String.format(Locale.ENGLISH, "Significant Change - Last geofence data request distance :%2.2f, " +
                        " time :%d, location:", distance, geofenceRequestTime);

                logLocationEvent(message, location);
                geofenceApi.requestGeofences(location, geoCallback);
            }
        } else {
            logLocationEvent("First location", location);
            geofenceApi.requestGeofences(location, geoCallback);
        }
    }

    /**
     * Compares doubles and floats with ==, so fixes that differ only slightly count as different.
     */
    private boolean locationsAreEqual(Location location, Location anotherLocation) {
        return location.getLatitude() == anotherLocation.getLatitude() &&
                location.getLongitude() == anotherLocation.getLongitude() &&
                location.getAccuracy() == anotherLocation.getAccuracy();
    }


    private void logLocationEvent(String message, Location location) {
        Logger.d(message + ": " + location.getProvider() + ", " + location.getLatitude() + ", " + location.getLongitude());
    }

    @Override
    public long deliverGeofenceMessages(GeofencingEvent geofencingEvent) throws InterruptedException {
        // Only ENTER and EXIT are handled; DWELL or any other value returns -1 and nothing is
        // sent.
        int transitionType = geofencingEvent.getGeofenceTransition();
        if (transitionType != Geofence.GEOFENCE_TRANSITION_ENTER && transitionType != Geofence.GEOFENCE_TRANSITION_EXIT) {
            Logger.e("An invalid transition occurred:" + transitionType);
            return -1L;
        }
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

        // Request ids are copied into an array so the same ids can be joined for the log and then
        // passed on as a list.
        String[] geofenceIds = new String[triggeringGeofences.size()];
        for (int index = 0; index < triggeringGeofences.size(); index++) {
            geofenceIds[index] = triggeringGeofences.get(index).getRequestId();
        }
        String ids = TextUtils.join(",", geofenceIds);
        Logger.d("Geo transition: " + GeofenceTransitionState.transitionAsString(transitionType) + ", with ids: " + ids);
        return sendMessageForTransition(transitionType, new ArrayList<>(Arrays.asList(geofenceIds)));
    }
}
