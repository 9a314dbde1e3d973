/*
 * Reports the end of a session to the server from a background job. onRunJob injects
 * SessionService and reads the session start time and phash from persisted extras. It then starts
 * the session-end request and blocks the job thread on a one-count latch until a response, a
 * network failure or an error status releases it. Every outcome, including an interrupted wait,
 * returns SUCCESS, so a failed call is not rescheduled through the job result.
 */
package com.pribelix.android.sdk.internal.jobs;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class SessionEndJob extends Job {


    public static final String TAG = "com.pribelix.SESSION_END_JOB_TAG";

    /**
     * Keys the scheduler must use; the start date is stored as epoch milliseconds in a long.
     */
    public static final String SESSION_END_EXTRAS_START_SESSION_DATE = "SESSION_END_EXTRAS_START_SESSION_DATE";
    public static final String SESSION_END_EXTRAS_PHASH = "SESSION_END_EXTRAS_PHASH";

    /**
     * Ten seconds in milliseconds; in this class it only shapes the fallback start date.
     */
    public static final long SESSION_END_JOB_EXECUTION_DELAY = 10000L;

    @Inject
    SessionService sessionService;

    @NonNull
    @Override
    protected Result onRunJob(@NonNull final Params params) {

        Logger.d("SessionEndJob is now running");
        // Must run before sessionService is used; the field is null until then.
        doInjection();
        final PersistableBundleCompat extras = params.getExtras();

        // Without a stored start, the session is dated ten seconds before now: a job running at
        // 1,000,000 ms gets a start of 990,000 ms.
        final Date startSessionDate = new Date(extras.getLong(SESSION_END_EXTRAS_START_SESSION_DATE, new Date().getTime() - SESSION_END_JOB_EXECUTION_DELAY));
        // A missing phash becomes the empty string, not null.
        final String phash = extras.getString(SESSION_END_EXTRAS_PHASH, "");

        Logger.v("SessionEndJob received extras startSessionDate: " + startSessionDate + " and phash: " + phash);

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        sessionService.sessionEnd(startSessionDate, phash, new HttpResponseHandler() {
            @Override
            public void onResponse(String response) {
                // Each of the three callbacks counts down once, so whichever outcome arrives first
                // ends the wait.
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(IOException error) {
                // Not much to do here
                countDownLatch.countDown();
            }

            @Override
            public void onError(String response, int statusCode) {
                // Not much to do here
                countDownLatch.countDown();
            }
        });

        try {
            // No timeout: if sessionEnd never calls back, the job thread stays blocked.
            countDownLatch.await();
        } catch (InterruptedException e) {
            Logger.e("Waiting for session end web service call was interrupted. " +
                    "The session may not been ended correctly. Session start date: " + startSessionDate +
                    "phash: " + phash, e
            );
        }
        // Reached after success, failure, error status or interrupt alike.
        return Result.SUCCESS;
    }

    /**
     * executes the dependency injection of classes.
     */
    protected void doInjection() {
        PribeLix.getInstance().getAppComponent()
                .inject(this);
    }
}
