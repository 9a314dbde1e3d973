/*
 * Schedules, reschedules and cancels local notifications as background jobs through the
 * android-job library, and asks the server for a split-test variant of a notification's text.
 * Scheduling packs the text, campaign, metadata, activity class name and icon into a
 * PersistableBundleCompat under LocalNotificationJob's keys, so any key written here must match
 * what that job reads. The job ID returned by scheduling is what the reschedule and cancel methods
 * take. The split-test call is asynchronous, and each of its three response callbacks ends in
 * responseHandler.onSuccess, falling back to the original text when no usable variant comes back.
 */
package com.pribelix.android.sdk.internal.notification.local;

import android.app.Activity;
import android.app.NotificationManager;
import android.support.annotation.Nullable;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.LocalNotificationMetadataBundle;
import com.pribelix.android.sdk.SplitTestReturnObject;
import com.pribelix.android.sdk.callbacks.SplitTestResponseHandler;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationJob;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService {


    private JobManager jobManager;
    private HttpClient httpClient;
    /**
     * May be null when injected; only clearAllDeliveredNotifications reads it, and it checks for
     * null first.
     */
    private NotificationManager notificationManager;
    private Settings settings;


    @Inject
    public LocalNotificationService(Settings settings, HttpClient httpClient, JobManager jobManager, @Nullable NotificationManager notificationManager) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.jobManager = jobManager;
        this.notificationManager = notificationManager;
    }


    /**
     * Returns the job ID from schedule(), which the caller keeps to reschedule or cancel this
     * notification. A non-null metadataBundle must be a LocalNotificationMetadataBundleImpl, or
     * the cast below throws ClassCastException.
     */
    public int scheduleLocalNotification(String text,
                                         String campaign,
                                         long delayMillis,
                                         @Nullable LocalNotificationMetadataBundle metadataBundle,
                                         @Nullable Class<? extends Activity> notificationActivityClass,
                                         int smallIconId
    ) {


        // Negative delays are rejected before any bundle is built, so nothing is scheduled for
        // them.
        if (delayMillis < 0) {
            throw new IllegalArgumentException("Cannot schedule a local notification in the past - delayMs was: " + delayMillis);
        }

        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString(LocalNotificationJob.PUSH_TEXT, text);
        bundle.putString(LocalNotificationJob.CAMPAIGN, campaign);

        PersistableBundleCompat internalMetadataBundle;
        // The metadata key is always written, as an empty bundle when no metadata is given.
        if (metadataBundle != null) {
            internalMetadataBundle = ((LocalNotificationMetadataBundleImpl) metadataBundle).getInternalBundle();
        } else {
            internalMetadataBundle = new PersistableBundleCompat();
        }
        bundle.putPersistableBundleCompat(LocalNotificationJob.METADATA, internalMetadataBundle);
        // The activity is stored by class name because a PersistableBundleCompat holds strings and
        // numbers, not Class objects.
        if (notificationActivityClass != null) {
            bundle.putString(LocalNotificationJob.NOTIFICATION_ACTIVITY_CLASS_NAME, notificationActivityClass.getName());
        }
        // Zero or negative icon IDs leave the key unset instead of storing an invalid resource ID.
        if (smallIconId > 0) {
            bundle.putInt(LocalNotificationJob.SMALL_ICON_ID, smallIconId);
        }

        Logger.v("Scheduling local notification job");

        JobRequest.Builder jobBuilder =
                new JobRequest.Builder(LocalNotificationJob.TAG)
                        .setExtras(bundle);

        // A zero delay runs the job as soon as possible; a positive delay sets an exact trigger
        // that many milliseconds ahead, so 60000 fires about one minute after scheduling.
        if (delayMillis == 0) {
            jobBuilder.startNow();
        } else if (delayMillis > 0) {
            jobBuilder.setExact(delayMillis);
        }

        return jobBuilder.build().schedule();

    }

    /**
     * Returns the ID that schedule() gives the rebuilt request, or -1 when jobId is unknown or the
     * job has already run. The existence check comes first, so a negative newDelayMs with an
     * unknown jobId returns -1 instead of throwing.
     */
    public int rescheduleLocalNotification(int jobId, long newDelayMs) {

        JobRequest originalRequest = jobManager.getJobRequest(jobId);

        if (originalRequest == null) {
            Logger.w("Could not reschedule notification with ID " + jobId + " because it does not exist or has already been delivered.");
            return -1;
        }

        if (newDelayMs < 0) {
            throw new IllegalArgumentException("Cannot schedule a local notification in the past - newDelayMs was: " + newDelayMs);
        }

        // cancelAndEdit cancels the pending job and returns a builder that carries over its tag
        // and extras, so only the timing changes here.
        JobRequest.Builder cancelAndEdit = originalRequest.cancelAndEdit();
        if (newDelayMs == 0) {
            cancelAndEdit.startNow();
        } else {
            cancelAndEdit.setExact(newDelayMs);
        }

        return cancelAndEdit.build().schedule();
    }

    /**
     * Returns whether android-job found and cancelled a pending job with this ID.
     */
    public boolean cancelScheduledLocalNotification(int jobId) {
        return jobManager.cancel(jobId);
    }

    public void clearAllDeliveredNotifications() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        } else {
            Logger.e("Could not clear delivered notifications because the NotificationManager was null!");
        }
    }

    /**
     * Cancels only jobs tagged as local notifications and returns how many were cancelled.
     */
    public int cancelAllScheduledNotifications() {
        return jobManager.cancelAllForTag(LocalNotificationJob.TAG);
    }

    /**
     * Keys of the split test request JSON body built by splitTestNotification.
     */
    public static final String KEY_SPLIT_TEST_REQUEST_PUSH_TEXT = "pushtext";
    public static final String KEY_SPLIT_TEST_REQUEST_CAMPAIGN_TOKEN = "campaigntoken";
    public static final String KEY_SPLIT_TEST_REQUEST_RESPONSE_TYPE = "responsetype";
    public static final String KEY_SPLIT_TEST_REQUEST_PHASH = "phash";
    public static final String KEY_SPLIT_TEST_REQUEST_TRACKING_ID = "trackingid";

    /**
     * Field names of the split test response JSON body.
     */
    public static final String KEY_SPLIT_TEST_RESPONSE_PHASH = "phash";
    public static final String KEY_SPLIT_TEST_RESPONSE_MESSAGE_TEXT = "messagetext";
    public static final String KEY_SPLIT_TEST_RESPONSE_MESSAGE_CONTENT = "messagecontent";


    /**
     * Posts the text, campaign token, phash and tracking ID to the A/B testing endpoint and hands
     * the chosen variant to responseHandler.onSuccess. If encoding, building the request JSON or
     * starting the post throws, the error is only logged and the handler is not called.
     */
    public void splitTestNotification(final String notificationText, String campaignToken, final SplitTestResponseHandler responseHandler) {

        Logger.d("PribeLix: SplitTestNotification Send");
        try {
            // URLEncoder turns spaces into '+', so they become %20 afterwards; a literal '+' was
            // already encoded as %2B and is unaffected. Example: "Hi there!" encodes to
            // "Hi+there%21", then becomes "Hi%20there%21".
            final String urlEncodedPushtext = URLEncoder.encode(notificationText, "UTF-8").replace("+", "%20");
            JSONObject data = new JSONObject();
            data.put(KEY_SPLIT_TEST_REQUEST_PUSH_TEXT, urlEncodedPushtext);
            data.put(KEY_SPLIT_TEST_REQUEST_CAMPAIGN_TOKEN, campaignToken);
            data.put(KEY_SPLIT_TEST_REQUEST_RESPONSE_TYPE, "json");
            data.put(KEY_SPLIT_TEST_REQUEST_PHASH, settings.getPhash());
            data.put(KEY_SPLIT_TEST_REQUEST_TRACKING_ID, settings.getTrackingId());

            Logger.v("PribeLix: SplitTestNotification content: " + data.toString());

            try {
                httpClient.httpPost(PribelixEndpoints.mdnABTestingUrl, data, new HttpResponseHandler() {
                    @Override
                    public void onResponse(String content) {
                        Logger.d("PribeLix: SplitTestNotification Success: " + content);
                        // JSON parsing of response back into the SplitTestReturnObject
                        try {
                            JSONObject splitTestResponse = new JSONObject(content);

                            // An empty JSON object means the server chose no variant, so the
                            // caller gets the default message instead.
                            if (splitTestResponse.toString().equals("{}")) {
                                Logger.d("PribeLix: SplitTestNotification did not return any results");
                                showDefaultMessage();
                            } else {
                                // getString throws JSONException if any of the three fields is
                                // missing, which leads to the default message in the catch below.
                                String phash = splitTestResponse.getString(KEY_SPLIT_TEST_RESPONSE_PHASH);
                                String messageText = splitTestResponse.getString(KEY_SPLIT_TEST_RESPONSE_MESSAGE_TEXT);
                                String messageContent = splitTestResponse.getString(KEY_SPLIT_TEST_RESPONSE_MESSAGE_CONTENT);
                                SplitTestReturnObject returnObject = new SplitTestReturnObject(phash, messageText, messageContent);
                                responseHandler.onSuccess(returnObject);
                            }

                        } catch (JSONException e) {
                            Logger.e("PribeLix: SplitTestNotification json error: " + e.getMessage());
                            showDefaultMessage();
                        }
                    }

                    // Non-success HTTP statuses and transport failures (onFailure) both end in the
                    // default message, so the handler sees the same result as for an empty
                    // response.
                    @Override
                    public void onError(String content, int statusCode) {
                        Logger.w("PribeLix: SplitTestNotification error code " + statusCode + ", content: " + content);
                        showDefaultMessage();
                    }

                    // Fallback result with a null phash, the URL-encoded text as message text and
                    // the raw text as message content.
                    private void showDefaultMessage() {
                        SplitTestReturnObject returnObject = new SplitTestReturnObject(null, urlEncodedPushtext, notificationText);
                        responseHandler.onSuccess(returnObject);
                    }

                    @Override
                    public void onFailure(IOException e) {
                        Logger.w("PribeLix: SplitTestNotification failure " + e);
                        showDefaultMessage();
                    }
                });
            } catch (Exception e) {
                Logger.e("PribeLix: Exception generated while making SplitTestNotification call to Pribelix:" + e);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e("PribeLix: UnsupportedEncodingException Exception in SplitTestNotification.");
        } catch (JSONException e) {
            Logger.e("PribeLix: JSONException in SplitTestNotification.");
        }
    }

}
