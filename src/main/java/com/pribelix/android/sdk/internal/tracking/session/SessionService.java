/*
 * Tracks app sessions from activity lifecycle calls. registerResume and registerPause keep a count
 * of resumed activities; when that count falls to zero, a delayed session-end job is scheduled
 * instead of ending the session at once, so a quick return continues the same session. Starting a
 * session records its start time, broadcasts it and posts a start payload, and ending one posts
 * the length and a running average kept in settings. A pHash is carried across these paths through
 * settings and lastpHash, and registerIntent can replace it from a push before the next resume.
 * The tracking-ID setters post the change, re-register the device token and broadcast it.
 */
package com.pribelix.android.sdk.internal.tracking.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.jobs.SessionEndJob;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

@Singleton
public class SessionService {

    /**
     * Intent actions sent with context.sendBroadcast when a session starts and when a tracking ID
     * replaces a non-empty one.
     */
    public static final String SESSION_STARTED_BROADCAST_NAME = "com.pribelix.android.sdk.SESSION_STARTED";
    public static final String TRACKING_ID_CHANGED_BROADCAST_NAME = "com.pribelix.android.sdk.TRACKING_ID_CHANGED";

    private Context context;
    private Settings settings;
    private HttpClient httpClient;
    private InterstitialService interstitialService;
    private PayloadBuilder payloadBuilder;
    private RemoteNotificationService remoteNotificationService;
    private JobManager jobManager;
    /**
     * The pHash to put back when a resume continues the current session.
     */
    private String lastpHash = "";

    /**
     * Holds the pending session-end-job flag that most branches of registerResume and
     * registerPause test.
     */
    private final SessionState state = new SessionState();
    private Date sessionStartDate;
    /**
     * Wall-clock millis at which registerPause scheduled the end job. startSecondNewSession
     * compares the time since then with the job delay. Null until the first such pause.
     */
    private Long timerInProgressTimestamp;
    private boolean openedFromPush = false;
    /**
     * Resumes minus pauses. The end job is scheduled only when a pause brings this to zero or
     * below.
     */
    private int resumedActivityCount = 0;
    private boolean sessionInProgress = false;
    /**
     * Millis of the last resume or pause, used for the 20-second continuation window. Null until
     * the first one.
     */
    private Long lastActivityTimestamp;

    /**
     * Static, so scheduling and cancelling the end job are serialized across every instance.
     */
    private static final Object lock = new Object();

    @Inject
    public SessionService(Context context, Settings settings, HttpClient httpClient, InterstitialService interstitialService,
                          PayloadBuilder payloadBuilder, RemoteNotificationService remoteNotificationService,
                          JobManager jobManager) {
        this.context = context;
        this.settings = settings;
        this.httpClient = httpClient;
        this.interstitialService = interstitialService;
        this.payloadBuilder = payloadBuilder;
        this.remoteNotificationService = remoteNotificationService;
        this.jobManager = jobManager;
    }

    /**
     * Updates the stored session statistics and returns the rounded-up mean length in seconds.
     * Example: with 2 earlier sessions totalling 50 s, a new 21 s session makes 3 sessions and 71
     * s, and ceil(71 / 3) gives 24. Each call counts one more session.
     */
    private int getAverageSessionLength(Date startDate, Date endDate){
        long elapsedMillis = endDate.getTime() - startDate.getTime();
        // Whole seconds, truncated: 12,900 ms becomes 12.
        final int sessionLength = (int)TimeUnit.SECONDS.convert( elapsedMillis, TimeUnit.MILLISECONDS );

        settings.incrementSessionCount();
        settings.incrementTotalSessionLength(sessionLength);

        int sessionCount = settings.getSessionCount();
        return (int) Math.ceil((float) settings.getTotalSessionLength() / sessionCount);
    }

    public void registerResume(Activity activity) {
        settings.setCurrentActivity(activity);

        // Runs before any session logic, so it is called on every resume, including resumes that
        // merely continue a session.
        interstitialService.displayAppOpenInterstitialIfRequired(activity);

        // Applies only when a session is flagged active and no end timer is pending. A resume
        // within 20 s of the last activity counts one more resumed activity and continues the
        // session with its pHash restored.
        // Otherwise the old session is closed first.
        if(sessionInProgress && lastActivityTimestamp != null && !state.isTimerInProgress()) {
            // checking if lastActivity date is too far in history to consider the session still active (20 seconds)
            if ((new Date().getTime()) - lastActivityTimestamp <= 20 * 1000) {
                Logger.v("PribeLix: Last Session still active. Not starting new session.");
                resumedActivityCount++;
                lastActivityTimestamp = new Date().getTime();
                settings.setPhash(lastpHash);
                return;
            } else {
                // Afterwards both flags are false, so the check below takes the
                // startFirstNewSession path.
                endPreviousSession();
            }
        }

        // No session and no pending end job means a cold start. Otherwise a session is running or
        // paused, and startSecondNewSession chooses whether to continue it, replace it or start
        // afresh.
        if (!sessionInProgress && !state.isTimerInProgress()) {
            startFirstNewSession();
        } else {
            startSecondNewSession();
            if (state.isTimerInProgress()) {
                // The resume arrived while an end job was pending, so the job is cancelled and its
                // flag cleared.
                resetTimer();
            }
        }
    }

    public void registerPause(Activity activity) {
        // Counterpart of the increments in the resume paths. The <= 0 test below also covers a
        // count that has gone negative.
        resumedActivityCount--;
        Logger.v("PribeLix: SESSION STOP");
        lastActivityTimestamp  = new Date().getTime();


        if (resumedActivityCount <= 0) {
            if (!state.isTimerInProgress()) {
                Logger.v("PribeLix: STARTING TIMER - Session will close if inactive for 10 secs.");
                // The job extras carry this session's start time and pHash, the two values
                // sessionEnd takes.
                scheduleJob(sessionStartDate.getTime(), settings.getPhash());

                state.setTimerInProgress(true);
                // From here until the next resume, the session counts as paused with a timer
                // pending rather than in progress.
                sessionInProgress = false;
                timerInProgressTimestamp = new Date().getTime();
                openedFromPush = false;
                // Saved so that a resume within the delay can restore the same pHash.
                lastpHash = settings.getPhash();
            }
        }
    }

    private void scheduleJob(long sessionStartMillis, String phash) {
        synchronized(lock) {
            PersistableBundleCompat extras = new PersistableBundleCompat();
            extras.putLong(SessionEndJob.SESSION_END_EXTRAS_START_SESSION_DATE, sessionStartMillis);
            extras.putString(SessionEndJob.SESSION_END_EXTRAS_PHASH, phash);

            Logger.v("Scheduling session end job");

            // setUpdateCurrent(true) replaces any pending job with this tag, so repeated pauses
            // leave one end job, timed from the latest pause. setExact runs the job
            // SESSION_END_JOB_EXECUTION_DELAY ms later.
            new JobRequest.Builder(SessionEndJob.TAG)
                    .setExact(SessionEndJob.SESSION_END_JOB_EXECUTION_DELAY)
                    .setExtras(extras)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
        }
    }

    private void cancelScheduledSessionEnd() {
        synchronized (lock) {
            // Cancels by tag, so it also removes jobs scheduled by earlier calls.
            jobManager.cancelAllForTag(SessionEndJob.TAG);
        }
    }

    /**
     * Sets the tracking ID first, then the portfolio ID. Each setter posts and broadcasts on its
     * own, so one call can announce a change twice.
     */
    public void setTrackingIdWithPortfolioTrackingId(String trackingID, String portfolioID) {
        setTrackingId(trackingID);
        setPortfolioTrackingId(portfolioID);
    }

    /*
    Allows to set pHash value for tracking.
    * */
    public void pushPhashForTracking(String phash) {

        // A null or empty value is rejected and the current pHash is kept. Otherwise the previous pHash
        // moves to lastpHash.
        if (phash != null && phash.length() > 0) {
            lastpHash = settings.getPhash();
            settings.setPhash(phash);
        } else {
            Logger.e("PribeLix: pHash empty or nil Error: pHash must not be nil or empty ");
        }
    }

    public void registerIntent(Intent intent) {
        // Set before any extras are read, so the push-opened flag in settings is raised even when
        // the intent carries no pHash.
        settings.setPushMessageOpened(true);

        // The pHash in use before the push is kept, but only if it is non-empty.
        if (settings.getPhash().length() > 0) {
            lastpHash = settings.getPhash();
        }

        try {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            String pHash = bundle.getString("p");
            if (pHash == null) {
                Logger.d("PribeLix: NO SESSION_END_EXTRAS_PHASH FOUND IN THE PUSH");
                return;
            }
            // check if pHash is shorter than 6 chars - discard it
            if (pHash.length() < 6) {
                Logger.e("PribeLix: ###ERROR### - InValid PHash Length - Discarding it - PHash=" + pHash);
                // A discarded value is still written below, so a short pHash replaces the current
                // one with an empty string. For example, "abc" (3 characters) is stored as "".
                pHash = "";
            } else {
                Logger.d("PribeLix: Phash Found in Push - Phash=" + pHash);
            }
            settings.setPhash(pHash);
            // Raised even for a discarded pHash. If a session is running or paused, the next
            // resume then takes a push branch of startSecondNewSession.
            openedFromPush = true;
        } catch (Exception e) {
            Logger.e("PribeLix: Exception Caught - ", e );
        }
    }

    public boolean isSessionInProgress() {
        return sessionInProgress;
    }

    public void setPortfolioTrackingId(String newPortfolioTrackingId) {
        String oldPortfolioTrackingId = settings.getPortfolioTrackingId();
        if (!oldPortfolioTrackingId.equals(newPortfolioTrackingId)) {
            settings.setPortfolioTrackingId(newPortfolioTrackingId);
            // An empty old value means this is the first assignment, so the new ID is stored
            // without a previous-ID record or a change notification.
            if (oldPortfolioTrackingId.length() > 0) {
                settings.setPrevPortfolioTrackingId(oldPortfolioTrackingId);
                trackingIdWasChanged();
            }
        }
    }

    public void setTrackingId(String newTrackingId) {
        // Null, empty or unchanged IDs leave everything untouched.
        if (isTrackingIdChanged(newTrackingId)) {
            String oldTrackingId = settings.getTrackingId();

            settings.setTrackingId(newTrackingId);
            // Resets the inbox sync date to the epoch whenever the ID changes, including its first
            // assignment.
            settings.setInboxSyncDate(new Date(0));
            if (oldTrackingId.length() > 0) {
                settings.setPreviousTrackingId(oldTrackingId);
                trackingIdWasChanged();
            }
        }
    }

    /**
     * Takes the start date and pHash as arguments rather than reading this instance's fields. The
     * average is computed, and the stored counters advanced, before the POST, so they change even
     * if the POST throws. updateSettingsForSessionEnd runs only if httpPostWithPayload does not
     * throw.
     */
    public void sessionEnd(Date startDate, String pHash, HttpResponseHandler responseHandler) {
        Date endDate = new Date();
        final int sessionLength = getSessionLength(startDate, endDate);
        final int averageSessionLength = getAverageSessionLength(startDate, endDate);

        JSONObject sessionPayload = payloadBuilder.constructPayloadObject(pHash, sessionLength, averageSessionLength);

        try {
            httpClient.httpPostWithPayload(PribelixEndpoints.sessionEndUrl, sessionPayload, responseHandler);
            settings.updateSettingsForSessionEnd();
        }catch (Exception e) {
            Logger.e("PribeLix: sessionEnd exception caught", e);
        }
    }

    private void sessionStart() {
        // The start date is set first because registerPause and endPreviousSession later read it
        // to schedule or report the end.
        sessionStartDate = new Date();
        broadcastSessionStart();
        String pHash = settings.getPhash();
        // A start payload carries zero for both length and average.
        JSONObject sessionInfoPayload = payloadBuilder.constructPayloadObject(pHash,0,0);

        try {
            httpClient.httpPostWithPayload(PribelixEndpoints.sessionStartUrl, sessionInfoPayload, null);
        }catch (Exception e) {
            Logger.e("PribeLix: sessionStart exception caught", e);
        }
    }

    /**
     * Ends the running session immediately with the current pHash. It then clears the count, the
     * flags and the pending job so that the caller can start a new session.
     */
    private void endPreviousSession() {
        Logger.d("PribeLix: Closing previous session (if any).");
        sessionEnd(sessionStartDate, settings.getPhash(),null);
        resumedActivityCount = 0;
        sessionInProgress = false;
        state.setTimerInProgress(false);
        cancelScheduledSessionEnd();
    }

    /**
     * Reached when a session is in progress or an end job is pending. If the pause lasted longer
     * than the job delay, a new session starts, with the pHash cleared on a normal open and kept
     * on a push open. Within the delay, a normal open continues with lastpHash, while a push open
     * ends the old session and starts another. With no recorded pause time, only the count and
     * flag change.
     */
    private void startSecondNewSession() {
        resumedActivityCount++;
        sessionInProgress = true;
        if ( timerInProgressTimestamp !=null) {
            // Checking if timer date is too far in history to consider the session still active
            if ((new Date().getTime()) - timerInProgressTimestamp > SessionEndJob.SESSION_END_JOB_EXECUTION_DELAY) {
                if (!openedFromPush) {
                    Logger.v("PribeLix: STARTING SESSION (2)");
                    lastActivityTimestamp = new Date().getTime();
                    lastpHash = "";
                    // Clears both copies so the new session starts with no pHash.
                    settings.setPhash("");
                    sessionStart();
                } else {
                    Logger.v("PribeLix: STARTING SESSION (2) WITH NOTIFICATION");
                    lastActivityTimestamp  = new Date().getTime();
                    sessionStart();
                    // Remembered so that a later quick resume restores the push pHash.
                    lastpHash = settings.getPhash();
                }
            } else {
                if (!openedFromPush) { // if App is opened normally
                    Logger.v("PribeLix: NO NEED TO START NEW SESSION");
                    settings.setPhash(lastpHash);
                }
                else { // if App is opened through a PUSH Notification
                    Logger.d("PribeLix: Closing previous session (if any).");
                    String pHashToClose = settings.getPhash(); // this is the NEW pHash - so we need to use it for sessionEnd API
                    sessionEnd(sessionStartDate, pHashToClose, null);
                    // starting new session for new push notification
                    settings.setPhash(pHashToClose);
                    resumedActivityCount = 0;
                    state.setTimerInProgress(false);
                    cancelScheduledSessionEnd();

                    Logger.d("PribeLix: STARTING NEW SESSION (2) WITH NOTIFICATION");
                    lastActivityTimestamp  = new Date().getTime();

                    sessionStart();
                    lastpHash = settings.getPhash();
                }
            }
        }
    }

    /**
     * Cold-start path: counts this resume and posts the start, then clears any leftover end job
     * and lastpHash.
     */
    private void startFirstNewSession() {
        resumedActivityCount++;
        Logger.d("PribeLix: STARTING NEW SESSION");
        lastActivityTimestamp  = new Date().getTime();
        sessionStart();
        sessionInProgress = true;
        state.setTimerInProgress(false);
        cancelScheduledSessionEnd();
        lastpHash = "";
    }

    private void resetTimer() {
        Logger.v("PribeLix: TIMER CANCELLED");
        state.setTimerInProgress(false);
        cancelScheduledSessionEnd();
    }

    /**
     * Truncated whole seconds, the same value that getAverageSessionLength adds to the total.
     */
    private int getSessionLength(Date startDate, Date endDate) {
        long elapsedMillis = endDate.getTime() - startDate.getTime();
        return (int)TimeUnit.SECONDS.convert( elapsedMillis, TimeUnit.MILLISECONDS );
    }

    private boolean isTrackingIdChanged(String newTrackingId) {
        return newTrackingId != null && newTrackingId.length() > 0 && !newTrackingId.equals(settings.getTrackingId());
    }

    /**
     * Reports the change to the server first, then re-sends the device token, then notifies local
     * receivers.
     */
    private void trackingIdWasChanged() {
        postTrackingIdChange();
        registerDeviceForTrackingIdChange();
        broadcastTrackingIdChanged();
    }

    private void broadcastTrackingIdChanged() {
        Intent intent = new Intent(TRACKING_ID_CHANGED_BROADCAST_NAME);
        // Carries the new ID, because settings already hold it when this runs.
        intent.putExtra("TRACKINGID", settings.getTrackingId());
        context.sendBroadcast(intent);
    }

    private void broadcastSessionStart() {
        Intent intent = new Intent(SESSION_STARTED_BROADCAST_NAME);
        context.sendBroadcast(intent);
    }

    private void postTrackingIdChange() {
        // Builds its own PayloadBuilder from settings instead of using the injected one. The
        // payload holds the current pHash, with zero length and zero average.
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        JSONObject payload = payloadBuilder.constructPayloadObject(settings.getPhash(),0, 0);

        try {
            httpClient.httpPostWithPayload(PribelixEndpoints.trackingIdUrl, payload, null);
        }catch (Exception e) {
            Logger.e("PribeLix: Exception Caught", e);
        }
    }

    private void registerDeviceForTrackingIdChange() {
        String deviceToken = settings.getDeviceToken();
        // Skipped when no device token is stored yet.
        if (deviceToken != null && !deviceToken.isEmpty()) {
            remoteNotificationService.registerDeviceWithToken(deviceToken);
        }
    }
}
