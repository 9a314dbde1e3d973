/*
 * Exercises NotificationSender.sendNotification by reading back what it posts to the
 * NotificationManager. It checks which phash and activity end up in the content intent, that a
 * big_picture URL is downloaded and its HTTP connection returned to the pool, and how a sound name
 * is matched against raw resources. The tests use the sender from setUp, whose configured activity
 * is FallbackActivity. The picture test builds its own sender so it can inspect that sender's
 * HttpClient.
 */
package com.pribelix.android.sdk.internal.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.stub.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationSenderTest {

    private NotificationManager manager;
    private NotificationSender sender;

    /**
     * A resolvable activity class that the sender uses when the named activity cannot be found.
     */
    public static class FallbackActivity extends Activity {
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Options options = new Options();
        options.notificationActivity = FallbackActivity.class;
        sender = new NotificationSender(context, new Settings(context), new HttpClient(), manager, new Utils(), options);
    }

    /**
     * Asserts that exactly one notification was posted, then returns it.
     */
    private Notification only() {
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent intentOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void metadataPhashWinsAndAnUnknownActivityFallsBack() {
        PersistableBundleCompat metadata = new PersistableBundleCompat();
        metadata.putString("p", "fromMetadata");
        // Metadata carries its own "p" while the argument offers another; the class name passed
        // cannot be loaded.
        sender.sendNotification("Hi", metadata, "argument", "no.such.Activity");

        Intent intent = intentOf(only());
        assertEquals("fromMetadata", intent.getStringExtra("p"));
        assertEquals(FallbackActivity.class.getName(), intent.getComponent().getClassName());
        // Masking with FLAG_IMMUTABLE checks only that bit, so other flags on the pending intent
        // do not affect the result.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(only().contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void aBigPictureIsFetchedAndItsConnectionHandedBack() throws Exception {
        // The picture handler answers 200 with a body that is no image; a notification must still
        // be posted.
        BackendStub.register("/picture", (stub, request) -> new BackendStub.Reply(200, "not really a picture"));
        BackendStub backend = new BackendStub();
        HttpClient httpClient = new HttpClient();
        Context context = RuntimeEnvironment.getApplication();
        Options options = new Options();
        options.notificationActivity = FallbackActivity.class;
        sender = new NotificationSender(context, new Settings(context), httpClient, manager, new Utils(), options);
        PersistableBundleCompat metadata = new PersistableBundleCompat();
        // The URL points at this test's own backend, so the download can be counted.
        metadata.putString("big_picture", backend.baseUrl() + "/picture/1");
        sender.sendNotification("Look", metadata, "", null);

        assertEquals(1, backend.requests("/picture").size());
        assertEquals(1, shadowOf(manager).size());
        // Reads the private okHttpClient field; one idle connection in its pool shows the picture
        // response was closed and its connection handed back.
        OkHttpClient okHttpClient = ReflectionHelpers.getField(httpClient, "okHttpClient");
        assertEquals(1, okHttpClient.connectionPool().idleConnectionCount());
        // This backend is stopped here because no @After covers it.
        backend.stop();
    }

    @Test
    public void aSoundIsLookedUpAmongTheRawResources() {
        // From Android O the channel decides the sound, so the choice shows only in the log.
        PersistableBundleCompat metadata = new PersistableBundleCompat();
        // An unknown name is only logged as missing, while "splash" is found among the raw
        // resources; both notifications are still posted.
        metadata.putString("sound", "no_such_sound");
        sender.sendNotification("a", metadata, "", null);
        metadata.putString("sound", "splash");
        sender.sendNotification("b", metadata, "", null);

        assertEquals(2, shadowOf(manager).size());
        List<String> log = new ArrayList<>();
        // Collects only the messages logged under the SDK's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PribeLix-SDK")) {
            log.add(item.msg);
        }
        assertTrue(log.contains("Could not find notification sound resource with name: no_such_sound"));
        assertTrue(log.contains("Setting notification sound resource URI: android.resource://com.taltatia.mortar/raw/splash"));
    }
}
