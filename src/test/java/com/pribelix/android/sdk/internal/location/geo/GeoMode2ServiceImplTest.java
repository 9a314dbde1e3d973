/*
 * Runs GeoMode2ServiceImpl against a local backend. Locations passed to receivedLocation decide
 * whether regions are fetched from /geoconfig. Fetched regions are stored, registered for
 * geofencing and pruned. Transition events passed to deliverGeofenceMessages become /geo-content
 * requests and posted notifications. setUp hands one Settings, HttpClient, LocationSettings and
 * GeofenceTransitionState to every collaborator, so the tests can read the state the service
 * writes. Every test must receive a first location before it delivers transitions, because that
 * fetch is what stores and registers the regions.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeoMode2ServiceImplTest {

    /**
     * Used both in Settings and in the backend store keys for config, regions and geo content, so
     * the two must match for the service to find its data.
     */
    private static final String APP_KEY = "geoKey";

    private Application app;
    private BackendStub backend;
    /**
     * Kept so tests can seed, clear and read per-region transition times that the service and its
     * monitor also use.
     */
    private GeofenceTransitionState transitionState;
    /**
     * The same instance the service writes its last request location and stored regions into,
     * which the assertions read back.
     */
    private LocationSettings locationSettings;
    private GeoMode2ServiceImpl service;

    @Before
    public void setUp() throws Exception {
        // Wired as DaggerAppComponent wires them.
        app = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(app);
        settings.setAppKey(APP_KEY);
        backend = Backends.start();
        // Seeds the config that ConfigService loads below; it switches the geo_regions service on.
        backend.store.put("config:" + APP_KEY, new JSONObject("{\"services\":{\"geo_regions\":true},"
                + "\"configs\":{\"geo_regions\":{\"geo_mode\":1}}}"));
        HttpClient httpClient = new HttpClient();
        Utils utils = new Utils();
        transitionState = new GeofenceTransitionState(app);
        locationSettings = new LocationSettings(app, transitionState);
        // With these thresholds, a move of 0.02 degrees of latitude (about 2.2 km) counts as
        // significant and one of about 55 m does not. Time alone triggers a fetch only after an
        // hour has passed.
        locationSettings.assignGeoDataConfig(new JSONObject("{\"significant_distance\":1000,\"significant_time\":3600}"));
        LocationMonitor monitor = new LocationMonitor(locationSettings, transitionState,
                new SignificantLocation(app, locationSettings, utils, LocationServices.getFusedLocationProviderClient(app)),
                new GeofenceRequester(app, utils));
        ConfigService configService = new ConfigService(app, settings, httpClient);
        // Loads the seeded config before GeofenceApi is built around this ConfigService; the load
        // result is ignored.
        configService.loadConfig(status -> { }, false);
        Options options = new Options();
        // NotificationSender needs an activity class for its content intents; the plain Activity
        // class is enough here.
        options.notificationActivity = Activity.class;
        NotificationSender sender = new NotificationSender(app, settings, httpClient,
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE), utils, options);
        service = new GeoMode2ServiceImpl(locationSettings, settings, httpClient, monitor,
                new GeofenceApi(settings, httpClient, locationSettings, monitor, configService), sender);
    }

    @After
    public void tearDown() {
        // Stops this test's backend so the next test starts with an empty store and request log.
        Backends.stop(backend);
    }

    @Test
    public void firstLocationAndSignificantDistanceOrTimeFetchGeofencesTheSameLocationDoesNot() throws Exception {
        putRegions(region("r1", 51.5, -0.12));
        // The first location always fetches, because no earlier request location exists to compare
        // against.
        assertEquals("first location", "success", receive(location(51.5, -0.12, 10f)));
        assertEquals(1, backend.requests("/geoconfig").size());

        assertEquals("same location", "success", receive(location(51.5, -0.12, 10f)));
        // A null callback is passed because no fetch starts and nothing would answer; the request
        // location still reading 51.5 afterwards proves it.
        service.receivedLocation(location(51.5005, -0.12, 10f), null); // ~55 m: no request is started
        assertEquals(51.5, locationSettings.getGeofenceRequestLocation().getLatitude(), 0);

        // 0.02 degrees of latitude is about 2.2 km, above the significant distance, so this
        // fetches again.
        assertEquals("significant distance", "success", receive(location(51.52, -0.12, 10f)));
        assertEquals(2, backend.requests("/geoconfig").size());
        // The second request carries the new latitude, which also becomes the reference point for
        // later moves.
        assertEquals("51.52", backend.requests("/geoconfig").get(1).query.get("latitude"));

        // Shrinks the significant time so that sleeping 1100 ms exceeds it; the next location
        // moves only about 11 m, so only elapsed time can cause the third fetch.
        locationSettings.assignGeoDataConfig(new JSONObject("{\"significant_time\":1}"));
        Thread.sleep(1100);
        assertEquals("significant time", "success", receive(location(51.5201, -0.12, 10f)));
        assertEquals(3, backend.requests("/geoconfig").size());
    }

    @Test
    public void fetchStoresRegionsDropsRemovedOnesAndClearsTheirTransitionState() throws Exception {
        putRegions(region("r1", 51.5, -0.12), region("r2", 51.501, -0.12));
        receive(location(51.5, -0.12, 10f));
        // Both fetched regions are now registered with the platform's geofencing.
        assertEquals(new HashSet<>(Arrays.asList("r1", "r2")), LocationServices.monitoredGeofenceIds(app));
        // Seeds a transition time for each region so the test can later see whether pruning clears
        // it.
        transitionState.updateTransitionStateForRegion("r1", Geofence.GEOFENCE_TRANSITION_ENTER);
        transitionState.updateTransitionStateForRegion("r2", Geofence.GEOFENCE_TRANSITION_EXIT);

        // The next fetch returns r2 and r3, so r1 is the region that must be removed.
        putRegions(region("r2", 51.501, -0.12), region("r3", 51.6, -0.12));
        // A move of 0.1 degrees (about 11 km) is significant, so this fetch picks up the new list.
        assertEquals("success", receive(location(51.6, -0.12, 10f)));

        assertEquals(new HashSet<>(Arrays.asList("r2", "r3")), locationSettings.restoreGeofences().keySet());
        assertEquals(new HashSet<>(Arrays.asList("r2", "r3")), LocationServices.monitoredGeofenceIds(app));
        assertNull(locationSettings.loadGeoFence("r1"));
        // A region with no recorded transition reports Long.MAX_VALUE, so this shows that r1's
        // enter time was cleared along with the region.
        assertEquals(Long.MAX_VALUE, transitionState.getLastTransitionTimeForGeofence("r1", Geofence.GEOFENCE_TRANSITION_ENTER));
        // r2 survived the refresh, so its exit time is kept.
        assertTrue(transitionState.getLastTransitionTimeForGeofence("r2", Geofence.GEOFENCE_TRANSITION_EXIT) < Long.MAX_VALUE);
    }

    @Test
    public void geoContentMessageBecomesANotification() throws Exception {
        putRegions(region("r1", 51.5, -0.12));
        receive(location(51.5, -0.12, 10f));
        // Content is keyed by segment id and transition name, and the segment id comes from the
        // segworks_id that region() sets to "seg-" plus the id.
        backend.store.put("geo:content:" + APP_KEY + ":seg-r1:enter",
                new JSONObject().put("pushtext", "Welcome to r1").put("phash", "ph1"));

        // deliver returns the number of messages handled, here one for the single enter.
        assertEquals(1, deliver(Geofence.GEOFENCE_TRANSITION_ENTER, "r1"));

        // The request names the region by its segment id and the transition as text, not by the
        // region id.
        JSONObject region = backend.requests("/geo-content").get(0).json().getJSONObject("geoRegion");
        assertEquals("seg-r1", region.getString("segmentId"));
        assertEquals("enter", region.getString("status"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Welcome to r1", shadowOf(posted.get(0)).getContentText());
        // The phash from the content reaches the notification's content intent as the "p" extra.
        assertEquals("ph1", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("p"));
    }

    @Test
    public void enterAndExitInsideTheIgnorePeriodAreDroppedAndDwellIsInvalid() throws Exception {
        putRegions(region("r1", 51.5, -0.12));
        receive(location(51.5, -0.12, 10f));

        // The first enter counts, a repeat enter inside the ignore period is dropped, an exit
        // after the enter counts, and a repeat exit is dropped. Only the two that counted reach
        // /geo-content.
        assertEquals(1, deliver(Geofence.GEOFENCE_TRANSITION_ENTER, "r1"));
        assertEquals(0, deliver(Geofence.GEOFENCE_TRANSITION_ENTER, "r1"));
        assertEquals(1, deliver(Geofence.GEOFENCE_TRANSITION_EXIT, "r1"));
        assertEquals(0, deliver(Geofence.GEOFENCE_TRANSITION_EXIT, "r1"));
        assertEquals(2, backend.requests("/geo-content").size());

        // With a zero ignore period and a short sleep, the next enter falls outside the window and
        // counts again.
        transitionState.setTransitionIgnorePeriod(0);
        Thread.sleep(5);
        assertEquals(1, deliver(Geofence.GEOFENCE_TRANSITION_ENTER, "r1"));
        // A dwell transition returns -1 and sends no request, which leaves the total at three.
        assertEquals(-1, deliver(Geofence.GEOFENCE_TRANSITION_DWELL, "r1"));
        assertEquals(3, backend.requests("/geo-content").size());
    }

    /**
     * Replaces the region list that the next /geoconfig fetch returns.
     */
    private void putRegions(JSONObject... regions) {
        backend.store.put("geo:regions:" + APP_KEY, new JSONArray(Arrays.asList(regions)));
    }

    /**
     * Each region gets segment id "seg-" plus its id and a radius of 100, which the content keys
     * and request assertions rely on.
     */
    private static JSONObject region(String id, double latitude, double longitude) throws Exception {
        return new JSONObject().put("id", id).put("name", "Region " + id).put("segworks_id", "seg-" + id)
                .put("latitude", latitude).put("longitude", longitude).put("radius", 100);
    }

    private static Location location(double latitude, double longitude, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }

    /** Hands a location to the service, as GeofenceRefreshJob does, and waits for its answer. */
    private String receive(Location location) throws Exception {
        // An AtomicReference because the callback may run on another thread; it stays null until
        // one of the two methods runs.
        final AtomicReference<String> result = new AtomicReference<>();
        service.receivedLocation(location, new GeoMode2Service.GeoCallback() {
            @Override
            public void onSuccess() {
                result.set("success");
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        });
        // Returns only after onSuccess or onFailure has set a value.
        Backends.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Hands the platform's report of a transition to the service, as GeofenceTransitionJob does: on
     * a worker thread, while this thread runs the main looper where the answers arrive.
     */
    private long deliver(int transition, String... ids) throws Exception {
        // The event is built from an intent carrying the transition type and the triggering region
        // ids, as the platform would send it.
        final GeofencingEvent event = GeofencingEvent.fromIntent(LocationServices.geofenceTransitionIntent(transition, ids));
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<Long> count = worker.submit(() -> service.deliverGeofenceMessages(event));
            Backends.await(count::isDone);
            return count.get();
        } finally {
            // Shutdown sits in finally so the worker thread ends even when get throws.
            worker.shutdown();
        }
    }
}
