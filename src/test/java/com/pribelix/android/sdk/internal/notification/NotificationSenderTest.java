package com.pribelix.android.sdk.internal.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationSenderTest {

    private NotificationManager manager;
    private NotificationSender sender;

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
        sender.sendNotification("Hi", metadata, "argument", "no.such.Activity");

        Intent intent = intentOf(only());
        assertEquals("fromMetadata", intent.getStringExtra("p"));
        assertEquals(FallbackActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void aSoundIsLookedUpAmongTheRawResources() {
        // From Android O the channel decides the sound, so the choice shows only in the log.
        PersistableBundleCompat metadata = new PersistableBundleCompat();
        metadata.putString("sound", "no_such_sound");
        sender.sendNotification("a", metadata, "", null);
        metadata.putString("sound", "splash");
        sender.sendNotification("b", metadata, "", null);

        assertEquals(2, shadowOf(manager).size());
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PribeLix-SDK")) {
            log.add(item.msg);
        }
        assertTrue(log.contains("Could not find notification sound resource with name: no_such_sound"));
        assertTrue(log.contains("Setting notification sound resource URI: android.resource://com.taltatia.mortar/raw/splash"));
    }
}
