/*
 * Starts OLFCMListenerService with a messaging intent under SdkHostApplication and checks the
 * notification it posts: its channel, its text and its small icon. The content intent must open
 * the game's activity carrying the "p" and "o" extras. The backend held by SdkHostApplication is
 * stopped after each test.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pribelix.stub.Backends;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.R;
import com.taltatia.mortar.SdkHostApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkHostApplication.class)
public class OLFCMListenerServiceTest {

    @After
    public void tearDown() {
        // Stops the backend that SdkHostApplication holds in a static field.
        Backends.stop(SdkHostApplication.backend);
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheGameWithItsPhash() {
        // The Firebase messaging action with payload, p and o extras; the payload becomes the
        // text, while p and o are passed on to the opened activity.
        Robolectric.buildService(OLFCMListenerService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("payload", "Your gift is here").putExtra("p", "push123").putExtra("o", "gift"))
                .create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("ol_notifications_channel", shown.getChannelId());
        assertEquals("Your gift is here", shadowOf(shown).getContentText());
        assertEquals("the game's icon, set at init", R.drawable.icon_notification, shown.getSmallIcon().getResId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MortarGameActivity.class.getName(), open.getComponent().getClassName());
        // Joins both extras so one assertion checks that each one arrived.
        assertEquals("push123/gift", open.getStringExtra("p") + "/" + open.getStringExtra("o"));
    }
}
