// Stand-in for Google Play services location (the real one needs the Play services app on a
// device). A device is not rebuilt: the clients keep the requests made through them, per app, and
// a test or run plays the platform's part with sendLocation and sendGeofenceTransition, which fire
// the kept PendingIntents with the extras the platform would add.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LocationServices {

    /** What the platform keeps for one app: location requests and monitored geofences. */
    static final class Requests {
        final Map<PendingIntent, LocationRequest> locationUpdates = new LinkedHashMap<>();
        final Map<String, PendingIntent> geofences = new LinkedHashMap<>();
    }

    private static final Map<Context, Requests> REQUESTS = new WeakHashMap<>();

    static Requests requests(Context context) {
        Context app = context.getApplicationContext();
        Requests requests = REQUESTS.get(app);
        if (requests == null) {
            requests = new Requests();
            REQUESTS.put(app, requests);
        }
        return requests;
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    /**
     * The platform's part: hands a location fix to every kept location request. A request whose
     * PendingIntent was cancelled is dropped. Returns the number of intents sent.
     */
    public static synchronized int sendLocation(Context context, Location location) {
        Intent fillIn = new Intent();
        LocationResult.create(Collections.singletonList(location)).writeTo(fillIn);
        List<PendingIntent> targets = new ArrayList<>(requests(context).locationUpdates.keySet());
        int sent = 0;
        for (PendingIntent target : targets) {
            if (send(context, target, fillIn)) {
                sent++;
            } else {
                requests(context).locationUpdates.remove(target);
            }
        }
        return sent;
    }

    /**
     * The platform's part: reports one transition of the given monitored geofences, one intent
     * for each PendingIntent they were added with. Ids not monitored are left out. Returns the
     * number of intents sent.
     */
    public static synchronized int sendGeofenceTransition(Context context, int transition, String... requestIds) {
        Map<PendingIntent, ArrayList<String>> byIntent = new IdentityHashMap<>();
        for (String id : requestIds) {
            PendingIntent target = requests(context).geofences.get(id);
            if (target != null) {
                if (!byIntent.containsKey(target)) {
                    byIntent.put(target, new ArrayList<String>());
                }
                byIntent.get(target).add(id);
            }
        }
        int sent = 0;
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : byIntent.entrySet()) {
            Intent fillIn = geofenceTransitionIntent(transition, entry.getValue().toArray(new String[0]));
            if (send(context, entry.getKey(), fillIn)) {
                sent++;
            }
        }
        return sent;
    }

    /** An intent with the extras the platform adds to report one transition of these geofences. */
    public static Intent geofenceTransitionIntent(int transition, String... requestIds) {
        Intent intent = new Intent();
        GeofencingEvent.writeTo(intent, transition, new ArrayList<>(Arrays.asList(requestIds)));
        return intent;
    }

    /** The request ids of the geofences currently monitored for this app. */
    public static synchronized Set<String> monitoredGeofenceIds(Context context) {
        return new LinkedHashSet<>(requests(context).geofences.keySet());
    }

    /** The platform's part at a reboot: it forgets the app's location requests and geofences. */
    public static synchronized void reboot(Context context) {
        REQUESTS.remove(context.getApplicationContext());
    }

    private static boolean send(Context context, PendingIntent target, Intent fillIn) {
        try {
            target.send(context, 0, fillIn);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
