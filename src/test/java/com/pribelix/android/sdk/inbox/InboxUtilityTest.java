/*
 * Builds an inbox from real SDK services against a test backend started fresh for each test, with
 * app key appkey1 and tracking id user1. Tests load a config that switches the rich inbox on or
 * off, store messages in the backend per tracking id, and sync through getMessagesFromPribeLix,
 * whose callback fills fetched or failure. newInbox can be called again to build a second inbox
 * over the same settings; the first test uses this as a restart.
 */
package com.pribelix.android.sdk.inbox;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.inbox.InboxInfo;
import com.pribelix.android.sdk.internal.content.inbox.InboxService;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.event.EventService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;
import com.pribelix.stub.InboxBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InboxUtilityTest {

    private BackendStub stub;
    private Application app;
    private Settings settings;
    private HttpClient httpClient;
    private ConfigService configService;
    private InboxUtility inbox;
    /**
     * Set by the sync callback and cleared before each sync, so exactly one of fetched and failure
     * is non-null once a sync has returned.
     */
    private List<InboxMessage> fetched;
    private String failure;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Settings configures the SDK's endpoints, so the stand-in is pointed at afterwards.
        settings = new Settings(app);
        settings.setAppKey("appkey1");
        settings.setTrackingId("user1");
        stub = Backends.start();
        httpClient = new HttpClient();
        // A single ConfigService is shared by every inbox built here, so a config loaded once also
        // applies to a restarted inbox.
        configService = new ConfigService(app, settings, httpClient);
        inbox = newInbox();
    }

    @After
    public void tearDown() {
        Backends.stop(stub);
    }

    private InboxUtility newInbox() {
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        // Each call builds a new InboxInfo over the same context and settings, so a new inbox sees
        // whatever the earlier one persisted.
        return new InboxUtility(app, new InboxInfo(app, settings), settings, new InboxService(httpClient, payloadBuilder, settings),
                configService, new EventService(settings, httpClient, payloadBuilder));
    }

    private void loadConfig(boolean richInbox) throws Exception {
        // The config served for appkey1 holds nothing but the rich_inbox switch.
        stub.store.put("config:appkey1", new JSONObject().put("services", new JSONObject().put("rich_inbox", richInbox)));
        final boolean[] loaded = {false};
        // The one-element array lets the callback lambda set a flag that the test thread polls;
        // false is the fromCache flag, so the config comes from the server.
        configService.loadConfig(status -> loaded[0] = true, false);
        Backends.await(() -> loaded[0]);
    }

    private void putMessage(String trackingId, long id, long created) throws Exception {
        // Each message gets the phash ph<id> and the subject Offer <id>; for example, id 2 gives
        // ph2 and Offer 2, which the assertions check.
        InboxBackend.putInboxMessage(stub, "appkey1", trackingId, new JSONObject().put("msgId", id).put("created", created)
                .put("phash", "ph" + id).put("sline", "Offer " + id).put("metadata", new JSONObject().put("tier", "gold")));
    }

    private void sync() throws Exception {
        // Both results are cleared first, so the wait below can only end on this sync's callback.
        fetched = null;
        failure = null;
        inbox.getMessagesFromPribeLix(new InboxMessagesResponseHandler() {
            @Override
            public void onSuccess(List<InboxMessage> messages) {
                fetched = messages;
            }

            @Override
            public void onFailure(String message) {
                failure = message;
            }
        });
        Backends.await(() -> fetched != null || failure != null);
    }

    @Test
    public void syncKeepsReadStatusAcrossSyncsAndRestarts() throws Exception {
        loadConfig(true);
        putMessage("user1", 1, 1000);
        // Created after any sync date, so every sync brings it again.
        putMessage("user1", 2, System.currentTimeMillis() + 3600000);

        sync();
        // Message 2, created later, is at index 0 and message 1 at index 1.
        assertEquals(2, fetched.size());
        assertEquals("Offer 1", fetched.get(1).getSubjectLine());
        assertEquals("gold", fetched.get(1).getMetadata().getString("tier"));
        // No expiry was stored, so getExpiry returns null.
        assertNull(fetched.get(1).getExpiry());

        // Opening message 2 sends an Open event with its phash and marks it read, which lowers the
        // unread count from 2 to 1.
        inbox.openMessage(fetched.get(0));
        Backends.await(() -> !stub.requests("/0.8/register_app_event").isEmpty());
        JSONObject event = stub.requests("/0.8/register_app_event").get(0).json();
        assertEquals("Open", event.getString("event_type"));
        assertEquals("ph2", event.getString("phash"));
        assertEquals(1, inbox.getUnreadCount());

        // The next sync asks only for what is newer than the last one; message 2 comes again.
        putMessage("user1", 3, System.currentTimeMillis());
        // The result merges the kept message 1 with messages 2 and 3 from the server, 3 in all;
        // message 2 stays read, so only messages 1 and 3 count as unread.
        sync();
        // Only the first request to /rich lacks the since parameter.
        assertFalse(stub.requests("/rich").get(0).query.containsKey("since"));
        assertTrue(stub.requests("/rich").get(1).query.containsKey("since"));
        assertEquals(3, fetched.size());
        assertEquals(2, inbox.getUnreadCount());

        // A fresh inbox reads the stored messages: 2 are still unread, and index 0 holds message
        // 2, which is read.
        InboxUtility restarted = newInbox();
        assertEquals(2, restarted.getUnreadCount());
        assertTrue(restarted.getAll().get(0).isReadStatus());
    }

    @Test
    public void newTrackingIdReplacesTheMailbox() throws Exception {
        loadConfig(true);
        putMessage("user1", 1, 1000);
        sync();

        // The tracking id changes through a SessionService that shares these settings, and the
        // inbox has to notice the change on its next sync.
        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        new SessionService(app, settings, httpClient, new InterstitialService(settings, httpClient, payloadBuilder),
                payloadBuilder, new RemoteNotificationService(settings, httpClient), JobManager.create(app))
                .setTrackingId("user2");
        putMessage("user2", 7, 1500);
        // After the switch, the sync returns only user2's message 7; user1's message 1 is no
        // longer in the result.
        sync();

        assertEquals(1, fetched.size());
        assertEquals(7, fetched.get(0).getMessageId());
    }

    @Test
    public void syncFailsWhenInboxDisabledOrMailboxUnreachable() throws Exception {
        // With rich_inbox set to false, the sync fails before any request reaches /rich.
        loadConfig(false);
        sync();
        assertTrue(failure.contains("not enabled"));
        assertTrue(stub.requests("/rich").isEmpty());

        loadConfig(true);
        // With the backend stopped, the sync fails on the network; no sync has ever succeeded, so
        // getAll stays empty.
        stub.stop();
        sync();
        assertTrue(failure.startsWith("Mailbox not reached"));
        assertTrue(inbox.getAll().isEmpty());
    }
}
