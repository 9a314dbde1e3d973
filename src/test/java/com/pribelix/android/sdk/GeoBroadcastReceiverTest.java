/*
 * Both tests start from the same state, built by monitoringThePark: geo data stored in the test
 * backend, a location delivered once geo is on, and a refresh job run until the park's geofence is
 * monitored. One test then passes an entry transition through the transition job and checks the
 * notification it produces. The other test replays a boot and checks that geofences and location
 * requests are registered again.
 */
package com.pribelix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.internal.jobs.GeofenceRefreshJob;
import com.pribelix.android.sdk.internal.jobs.GeofenceTransitionJob;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;
import com.pribelix.stub.Jobs;
import com.taltatia.mortar.PribeLixManager;
import com.taltatia.mortar.SdkHostApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Geo from the config the SDK loads at start, through the platform's broadcasts and the jobs they schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkHostApplication.class)
public class GeoBroadcastReceiverTest {

    /**
     * Taken from SdkHostApplication rather than started here, and stopped after every test.
     */
    private final BackendStub backend = SdkHostApplication.backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backends.stop(backend);
    }

    /**
     * Timestamped with the current time and given an accuracy of 10 m.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The backend's geofence near here is fetched on the platform's first fix, and monitored. */
    private void monitoringThePark() throws Exception {
        String key = PribeLixManager.GetAppKey();
        // Keyed by the app key the running SDK reports. The region's segworks_id, seg1, links it
        // to the content stored below.
        backend.store.put("geo:regions:" + key, new JSONArray().put(new JSONObject().put("id", "r1").put("name", "Park")
                .put("segworks_id", "seg1").put("latitude", 51.5).put("longitude", -0.12).put("radius", 200)));
        // Content for seg1's enter transition: the entry test expects pushtext as the notification
        // text and phash in its open intent.
        backend.store.put("geo:content:" + key + ":seg1:enter", new JSONObject().put("pushtext", "Welcome to the park")
                .put("phash", "geo123"));
        // Once the config has turned geo on, the platform has location requests to send a fix to.
        final Location here = location(51.501, -0.121);
        // 51.501, -0.121 lies about 130 m from the region's centre at 51.5, -0.12, inside its 200
        // m radius; the wait lasts until at least one request receives the location.
        Backends.await(() -> LocationServices.sendLocation(app, here) > 0);
        // Runs by hand the refresh job that the location scheduled; SUCCESS means it completed.
        assertEquals(Job.Result.SUCCESS, Jobs.run(GeofenceRefreshJob.TAG));
        // Only r1 is registered, which shows that the backend's region reached geofence
        // monitoring.
        assertEquals("[r1]", LocationServices.monitoredGeofenceIds(app).toString());
    }

    @Test
    public void aLocationFetchesTheNearGeofencesAndAnEntryBringsItsGeoNotification() throws Exception {
        monitoringThePark();
        // Exactly one receiver takes the enter transition for r1, and the job it schedules is run
        // next.
        assertEquals(1, LocationServices.sendGeofenceTransition(app, Geofence.GEOFENCE_TRANSITION_ENTER, "r1"));
        assertEquals(Job.Result.SUCCESS, Jobs.run(GeofenceTransitionJob.TAG));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first notification posted, which should be the only one, from the transition
        // job.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Welcome to the park", shadowOf(shown).getContentText());
        // The content's phash travels in the notification's content intent as the extra p.
        assertEquals("geo123", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("p"));
    }

    @Test
    public void afterABootTheLocationUpdatesAndGeofencesAreRequestedAgain() throws Exception {
        monitoringThePark();
        // The simulated reboot happens before the broadcast, so the geofences and location
        // requests checked below must come from handling ACTION_BOOT_COMPLETED.
        LocationServices.reboot(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast and runs anything it posts before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[r1]", LocationServices.monitoredGeofenceIds(app).toString());
        // Two requests receive the new location: going by the message, one based on distance and
        // one based on time.
        assertEquals("distance and time requests", 2, LocationServices.sendLocation(app, location(51.6, -0.2)));
    }
}
