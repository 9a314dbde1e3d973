/*
 * Hands a location to the geofence service in a background job and waits until the service reports
 * back. scheduleJob packs the location into transient extras under a private key and queues a
 * request that starts at once. The job creator turns the tag into a new instance. onRunJob then
 * injects the service, unpacks the location and waits on a one-count latch that either service
 * callback releases.
 */
package com.pribelix.android.sdk.internal.jobs;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.log.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class GeofenceRefreshJob extends Job {
    /**
     * Key shared by scheduleJob and onRunJob; it is private, so only scheduleJob can supply the
     * location this job reads.
     */
    private static final String KEY_GEOFENCE_REFRESH_LAST_LOCATION = "KEY_GEOFENCE_REFRESH_LAST_LOCATION";

    public static final String TAG = "com.pribelix.GEOFENCE_REFRESH_JOB_TAG";

    @Inject
    @Nullable
    GeoMode2Service geoMode2Service;

    /**
     * Returns the id the job library assigns to the scheduled request.
     */
    public static int scheduleJob(@NonNull Location location) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_GEOFENCE_REFRESH_LAST_LOCATION, location);

        return new JobRequest.Builder(TAG)
                .setTransientExtras(bundle)
                .startNow()
                .build()
                .schedule();
    }

    @NonNull
    @Override
    protected Job.Result onRunJob(@NonNull Params params) {
        // Must run before geoMode2Service is read; until then the field is null and the job would
        // skip processing.
        doInjection();

        final Location lastLocation = params.getTransientExtras().getParcelable(KEY_GEOFENCE_REFRESH_LAST_LOCATION);

        final CountDownLatch latch = new CountDownLatch(1);
        // With no service injected, nothing is processed and the job still reports success.
        if (geoMode2Service != null) {
            geoMode2Service.receivedLocation(lastLocation, new GeoMode2Service.GeoCallback() {
                @Override
                public void onSuccess() {
                    latch.countDown();
                }

                @Override
                public void onFailure() {
                    latch.countDown();
                }
            });
            try {
                // await returns false after 60 seconds without a callback; that value is ignored,
                // so a timeout also ends in SUCCESS.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.e("Location update processing was interrupted", e);
                // Only an interrupt while waiting makes this job fail.
                return Job.Result.FAILURE;
            }
        }

        return Result.SUCCESS;
    }

    protected void doInjection() {
        PribeLix.getInstance().getAppComponent().inject(this);
    }
}
