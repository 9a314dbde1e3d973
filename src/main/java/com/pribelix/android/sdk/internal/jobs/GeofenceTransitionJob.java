/*
 * Processes a geofence transition in the background. scheduleJob stores the transition Intent in
 * transient extras and queues the job to start now. onRunJob rebuilds a GeofencingEvent from that
 * Intent and passes it to the injected service, which returns how many geofences it checked. An
 * unreadable or failed event, or an interrupt, ends in FAILURE. Every other case, including a
 * missing service, ends in SUCCESS.
 */
package com.pribelix.android.sdk.internal.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.android.gms.location.GeofencingEvent;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.log.Logger;

import javax.inject.Inject;

public class GeofenceTransitionJob extends Job {

    public static final String TAG = "com.pribelix.GEOFENCE_TRANSITION_JOB_TAG";

    /**
     * Private, so scheduleJob is the only way to attach the Intent the job reads.
     */
    private static final String KEY_GEOFENCE_TRANSITION_INTENT = "KEY_GEOFENCE_TRANSITION_INTENT";

    @Inject
    @Nullable
    GeoMode2Service geoMode2Service;

    public static int scheduleJob(@NonNull Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_GEOFENCE_TRANSITION_INTENT, intent);

        return new JobRequest.Builder(TAG)
                .setTransientExtras(bundle)
                .startNow()
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Job.Result onRunJob(@NonNull Params params) {
        // Must come before any use of geoMode2Service, which is null until injected.
        doInjection();

        final Intent transitionIntent = params.getTransientExtras().getParcelable(KEY_GEOFENCE_TRANSITION_INTENT);
        // fromIntent parses the Play services geofencing extras carried by the Intent.
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(transitionIntent);

        // Null means the Intent carried no geofencing data, so the job stops before the service is
        // called.
        if (geofencingEvent == null) {
            Logger.e("Could not get GeofencingEvent from Intent");
            return Result.FAILURE;
        }

        if (geofencingEvent.hasError()) {
            // The value is a Play services geofence status code; it is logged and not retried
            // here.
            Logger.e("Geofence event error code:" + geofencingEvent.getErrorCode());
            return Result.FAILURE;
        }

        if (geoMode2Service != null) {
            try {
                // Runs synchronously on the job thread and can throw InterruptedException, so an
                // interrupt here fails the job.
                long numberOfGeofences = geoMode2Service.deliverGeofenceMessages(geofencingEvent);
                Logger.d("Finished checking " + numberOfGeofences + " geofences for messages.");
            } catch (InterruptedException e) {
                Logger.e("Checking for geofence messages was interrupted", e);
                return Result.FAILURE;
            }
        }

        return Result.SUCCESS;
    }

    protected void doInjection() {
        PribeLix.getInstance().getAppComponent().inject(this);
    }
}
