/*
 * Tests LocalNotificationService against a fresh JobManager and the local backend. Scheduling
 * stores text, campaign, metadata, activity name and icon id as job extras and sets the start time
 * from the delay. Rescheduling moves only jobs that exist. splitTestNotification asks the backend
 * for a variant and falls back to the original text when the answer is incomplete, empty or
 * unreachable.
 */
package com.pribelix.android.sdk.internal.notification.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.LocalNotificationMetadataBundle;
import com.pribelix.android.sdk.SplitTestReturnObject;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalNotificationServiceTest {

    private BackendStub backend;
    private JobManager jobs;
    private LocalNotificationService service;
    /**
     * Filled by the split-test callback and cleared before each request, so index 0 is always the
     * latest answer.
     */
    private final List<SplitTestReturnObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resets JobManager's private static instance so create builds a new manager instead of
        // returning one that still holds an earlier test's jobs.
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        jobs = JobManager.create(context);
        backend = Backends.start();
        Settings settings = new Settings(context);
        // This phash is the one sent in the analytics body of the split-test request.
        settings.setPhash("ph1234");
        service = new LocalNotificationService(settings, new HttpClient(), jobs,
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        Backends.stop(backend);
    }

    @Test
    public void schedulesNowOrExactlyAndRejectsThePast() {
        LocalNotificationMetadataBundle metadata = new LocalNotificationMetadataBundleImpl();
        metadata.putString("o", "meta");
        // A zero delay schedules the job to run now; the returned id is what getJobRequest looks
        // up.
        JobRequest now = jobs.getJobRequest(service.scheduleLocalNotification("Hi", "c1", 0, metadata, Activity.class, 5));
        assertEquals("com.pribelix.LOCAL_NOTIFICATION_JOB_TAG", now.getTag());
        PersistableBundleCompat extras = now.getExtras();
        assertEquals("Hi", extras.getString("OL_TEXT", null));
        assertEquals("c1", extras.getString("CAMPAIGN", null));
        assertEquals("meta", extras.getPersistableBundleCompat("METADATA").getString("o", null));
        assertEquals("android.app.Activity", extras.getString("NOTIFICATION_ACTIVITY_CLASS_NAME", null));
        assertEquals(5, extras.getInt("SMALL_ICON_ID", -1));

        // A 60000 ms delay gives an exact job starting at 60000 ms, even with no metadata,
        // activity or icon.
        JobRequest later = jobs.getJobRequest(service.scheduleLocalNotification("Later", "c1", 60000, null, null, -1));
        assertTrue(later.isExact());
        assertEquals(60000, later.getStartMs());
        assertTrue(now.getStartMs() < later.getStartMs());
        assertNotNull("no metadata still stores an empty bundle", later.getExtras().getPersistableBundleCompat("METADATA"));
        assertEquals(-1, later.getExtras().getInt("SMALL_ICON_ID", -1));

        try {
            // A negative delay throws before anything is stored, so only the two earlier jobs
            // carry the tag.
            service.scheduleLocalNotification("Past", "c1", -1, null, null, -1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(2, jobs.getAllJobRequestsForTag("com.pribelix.LOCAL_NOTIFICATION_JOB_TAG").size());
    }

    @Test
    public void reschedulesKnownJobsOnly() {
        // -1 signals an id that has no job.
        assertEquals(-1, service.rescheduleLocalNotification(4242, 1000));
        assertEquals("an unknown id wins over a negative delay", -1, service.rescheduleLocalNotification(4242, -1));

        int id = service.scheduleLocalNotification("Hi", "c1", 60000, null, null, -1);
        // Rescheduling returns a job id whose start moves to 120000 ms while its extras are kept.
        // The cancel count of one shows the old job was replaced, not duplicated.
        JobRequest moved = jobs.getJobRequest(service.rescheduleLocalNotification(id, 120000));
        assertEquals(120000, moved.getStartMs());
        assertEquals("Hi", moved.getExtras().getString("OL_TEXT", null));

        assertEquals(1, service.cancelAllScheduledNotifications());
    }

    /**
     * Requests a variant, waits until the callback has added a result, then returns it.
     */
    private SplitTestReturnObject splitTest(String text) throws Exception {
        results.clear();
        service.splitTestNotification(text, "camp", results::add);
        Backends.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void splitTestAnswerElseTheOriginalText() throws Exception {
        // The backend's message text is URL-encoded, and the result holds it decoded, so "Hi%20B"
        // comes back as "Hi B".
        backend.store.put("splittest:camp", new JSONObject().put("phash", "ph9999")
                .put("messagetext", "Hi%20B").put("messagecontent", "content B"));
        SplitTestReturnObject chosen = splitTest("Hi there");
        assertEquals("ph9999", chosen.getPhash());
        assertEquals("Hi B", chosen.getNotificationText());
        assertEquals("content B", chosen.getContent());
        JSONObject sent = backend.requests("/message/analytics").get(0).json();
        // The outgoing push text is URL-encoded, and the phash is the one from Settings.
        assertEquals("Hi%20there", sent.getString("pushtext"));
        assertEquals("ph1234", sent.getString("phash"));

        // An answer with only a phash counts as incomplete: the phash is dropped and the content
        // falls back to the original text.
        backend.store.put("splittest:camp", new JSONObject().put("phash", "ph9999"));
        SplitTestReturnObject incomplete = splitTest("Hi there");
        assertNull(incomplete.getPhash());
        assertEquals("Hi there", incomplete.getContent());

        backend.store.remove("splittest:camp");
        assertEquals("no result ({})", "Hi there", splitTest("Hi there").getNotificationText());

        // With the backend stopped the request fails, and the result falls back just as for an
        // incomplete answer.
        backend.stop();
        SplitTestReturnObject offline = splitTest("Hi there");
        assertNull(offline.getPhash());
        assertEquals("Hi there", offline.getNotificationText());
    }
}
