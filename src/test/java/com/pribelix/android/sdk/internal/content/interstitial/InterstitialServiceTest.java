/*
 * Drives InterstitialService against a test backend started fresh for each test, with a
 * Robolectric activity starting the callback intent. Content is stored per app key and placement
 * name; the service fetches it asynchronously and either starts the given intent with the content
 * as extras or logs why it did not. The last test wraps the same service in a SessionService to
 * check in which sessions the app-open interstitial is requested.
 */
package com.pribelix.android.sdk.internal.content.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;
import com.pribelix.stub.InboxBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialServiceTest {

    private BackendStub stub;
    private Application app;
    private Settings settings;
    private HttpClient httpClient;
    private InterstitialService service;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Settings configures the SDK's endpoints, so the stand-in is pointed at afterwards.
        settings = new Settings(app);
        settings.setAppKey("appkey1");
        stub = Backends.start();
        httpClient = new HttpClient();
        service = new InterstitialService(settings, httpClient, new PayloadBuilder(settings));
        // setup() runs the activity through create, start and resume before the tests use it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Backends.stop(stub);
    }

    /**
     * Polls the SDK's log tag for a line containing the text; when nothing starts, the log is the
     * only sign that the request has finished.
     */
    private static void awaitLog(final String text) throws Exception {
        Backends.await(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PribeLix-SDK")) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void placementContentStartsTheCallbackIntent() throws Exception {
        // Stored under the name placement_3, which Placement.PLACEMENT_3 has to map to for the
        // lookup to match.
        InboxBackend.putInterstitial(stub, "appkey1", "placement_3", "<p>Sale</p>", "ph3333");

        service.usePlacement(Placement.PLACEMENT_3, new Intent("show"), activity);

        // peek leaves the intent in the queue, so the get that follows can read it.
        Backends.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("show", started.getAction());
        // The content and phash travel in the started intent as the htmlContent and pHash extras,
        // and the caller's action is unchanged.
        assertEquals("<p>Sale</p>", started.getStringExtra("htmlContent"));
        assertEquals("ph3333", started.getStringExtra("pHash"));
    }

    @Test
    public void noContentOrNoBackendStartsNothing() throws Exception {
        InboxBackend.putInterstitial(stub, "appkey1", "placement_3", "<p>Sale</p>", "ph3333");

        // PLACEMENT_4 has no stored content, so nothing starts, and only the log line shows that
        // the request came back.
        service.usePlacement(Placement.PLACEMENT_4, new Intent("show"), activity);
        awaitLog("No interstitial content for placement placement_4");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the backend stopped, the request itself fails, and this is logged differently from
        // missing content.
        stub.stop();
        service.usePlacement(Placement.PLACEMENT_3, new Intent("show"), activity);
        awaitLog("Interstitial request failed for placement placement_3");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appOpenInterstitialShowsOnceASessionAndNotOnAPushOpen() throws Exception {
        InboxBackend.putInterstitial(stub, "appkey1", "app_open", "<p>Welcome</p>", "ph0000");
        SessionService sessions = new SessionService(app, settings, httpClient, service, new PayloadBuilder(settings),
                new RemoteNotificationService(settings, httpClient), JobManager.create(app));
        // Registers the intent to start on app open; the session's resumes then decide when
        // content is fetched for it.
        service.registerForAppOpen(new Intent("appOpen"));

        // First session: two resumes, one interstitial.
        sessions.registerResume(activity);
        // The second resume belongs to the same session, so it adds no request.
        sessions.registerResume(activity);
        Backends.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("<p>Welcome</p>", shadowOf(activity).getNextStartedActivity().getStringExtra("htmlContent"));

        // Second session, opened from a push: none.
        sessions.sessionEnd(new Date(), "", null);
        Intent push = new Intent();
        Bundle extras = new Bundle();
        extras.putString("p", "phpush1");
        push.putExtras(extras);
        // sessionEnd closed the previous session. The extra p marks this one as opened from a
        // push, so its resume fetches no interstitial.
        sessions.registerIntent(push);
        sessions.registerResume(activity);

        // Third session, a normal open: shown again.
        sessions.sessionEnd(new Date(), "", null);
        sessions.registerResume(activity);
        Backends.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Discards the third session's interstitial, so that only a later one could appear below.
        shadowOf(activity).getNextStartedActivity();
        // Sleeps and then drains the main looper, giving any stray second start time to appear
        // before the check that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // There are two fetches across three sessions: the first session and the third, never the
        // push-opened one.
        assertEquals(2, stub.requests("/interstitial-content").size());
    }
}
