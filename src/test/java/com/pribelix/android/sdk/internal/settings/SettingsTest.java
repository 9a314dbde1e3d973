/*
 * Checks the Settings behaviour that lasts across instances: each new Settings counts as a launch,
 * and the tests build fresh instances on the same application context to see what the preferences
 * kept. The tests assume each one starts with an empty store, so the first Settings built in a
 * test is the first launch.
 */
package com.pribelix.android.sdk.internal.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void quickLaunchOnlyWithin12HoursOfTheLastFullLaunch() {
        // The first Settings finds no earlier launch, so it is not quick; the second, moments
        // later, falls inside the 12-hour window.
        assertFalse("first launch", new Settings(context).isQuickLaunch());
        Settings second = new Settings(context);
        assertTrue(second.isQuickLaunch());

        // 13 × 3600 × 1000 = 46,800,000 ms before now, an hour past the window.
        long thirteenHoursAgo = System.currentTimeMillis() - 13 * 3600 * 1000L;
        second.setApplicationLastLaunch(thirteenHoursAgo);
        // This launch sees a gap over 12 hours, so it is a full launch; it records its own time,
        // which makes the launch after it quick again.
        assertFalse(new Settings(context).isQuickLaunch());
        assertTrue("the late launch is recorded", new Settings(context).isQuickLaunch());
    }

    @Test
    public void notificationIdsCountUpAndWrapToZero() {
        Settings settings = new Settings(context);
        // No stored id yet gives 1; a second instance reads the stored 1 and gives 2, so the
        // counter is kept in preferences.
        assertEquals(1, settings.getNextNotificationId());
        assertEquals(2, new Settings(context).getNextNotificationId());

        // Writes the last id straight into the preferences file and key Settings is expected to
        // use. The existing instance then gives 0 rather than Integer.MAX_VALUE, so it reads the
        // stored value on every call rather than caching it.
        context.getSharedPreferences("OL_PREFERENCES_KEY", Context.MODE_PRIVATE).edit()
                .putInt("LAST_NOTIFICATION_ID", Integer.MAX_VALUE - 1).apply();
        assertEquals(0, settings.getNextNotificationId());
        assertEquals(1, settings.getNextNotificationId());
    }

    @Test
    public void trackingIdIsAnonymousUntilSetAndRenewedOnReset() {
        Settings settings = new Settings(context);
        String anonymous = settings.getTrackingId();
        // The anonymous id is the prefix followed by 28 lowercase hex digits, and a new instance
        // reads back the same one, so it is stored when first made.
        assertTrue(anonymous, anonymous.matches("@OL@[0-9a-f]{28}"));
        assertEquals(anonymous, new Settings(context).getTrackingId());

        settings.setTrackingId("player-1");
        assertEquals("player-1", new Settings(context).getTrackingId());

        // Reset drops the set id and makes a new anonymous one: same prefix, different digits.
        settings.resetTrackingId();
        String renewed = settings.getTrackingId();
        assertTrue(renewed.startsWith("@OL@"));
        assertNotEquals(anonymous, renewed);
    }
}
