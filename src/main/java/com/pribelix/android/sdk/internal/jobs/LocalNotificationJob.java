/*
 * Shows a local notification from persisted job extras after a split test decides its final text.
 * onRunJob injects the two services, reads the text and campaign, and asks
 * LocalNotificationService for a split-test result. The callback then reads the metadata and
 * activity class name from the same extras and passes everything to NotificationSender. The job
 * thread waits on a one-count latch that only that success callback releases, so it returns once
 * the notification has been handed off or the wait is interrupted.
 */
package com.pribelix.android.sdk.internal.jobs;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.SplitTestReturnObject;
import com.pribelix.android.sdk.callbacks.SplitTestResponseHandler;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;

import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Job for creating a local notification on a background thread.
 */
public class LocalNotificationJob extends Job {

    public static final String TAG = "com.pribelix.LOCAL_NOTIFICATION_JOB_TAG";

    /**
     * Keys read from the persisted extras in onRunJob; whoever schedules this job must use the
     * same strings.
     */
    public static final String PUSH_TEXT = "OL_TEXT";
    public static final String CAMPAIGN = "CAMPAIGN";
    public static final String METADATA = "METADATA";
    public static final String NOTIFICATION_ACTIVITY_CLASS_NAME = "NOTIFICATION_ACTIVITY_CLASS_NAME";

    public static final String SMALL_ICON_ID = "SMALL_ICON_ID";

    @Inject NotificationSender notificationSender;
    @Inject LocalNotificationService localNotificationService;

    @NonNull
    @Override
    protected Result onRunJob(@NonNull final Params params) {
        doInjection();

        // Persisted extras, unlike the transient extras the geofence jobs use, so the values are
        // stored with the job request.
        final PersistableBundleCompat extras = params.getExtras();

        // Missing keys yield null, which is passed on to the split test unchanged.
        final String olText = extras.getString(PUSH_TEXT, null);
        final String campaign = extras.getString(CAMPAIGN, null);

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        localNotificationService.splitTestNotification(olText, campaign, new SplitTestResponseHandler() {
            @Override
            public void onSuccess(SplitTestReturnObject splitTestObject) {
                // The text that is sent comes from the split-test result, not directly from
                // olText.
                final String phash = splitTestObject.getPhash();
                final String notificationText = splitTestObject.getNotificationText();
                final PersistableBundleCompat metadata = extras.getPersistableBundleCompat(METADATA);
                final String activityClassName = extras.getString(NOTIFICATION_ACTIVITY_CLASS_NAME, null);

                notificationSender.sendNotification(notificationText, metadata, phash, activityClassName);

                countDownLatch.countDown();
            }
        });
        try {
            // Waits with no timeout; the handler has no failure callback, so the job stays here
            // until onSuccess runs.
            countDownLatch.await();
        } catch (InterruptedException e) {
            // An interrupt is logged only as a warning, and the job still reports SUCCESS.
            Logger.w("Local notification job was interrupted during split test. Notification may not be delivered!");
        }

        return Result.SUCCESS;
    }

    protected void doInjection() {
        PribeLix.getInstance().getAppComponent().inject(this);
    }
}
