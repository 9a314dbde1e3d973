/*
 * Checks that Validation.isValidAppKey rejects a null, empty or whitespace-only key and writes
 * exactly one line under the SDK log tag for each rejection, while a non-blank key passes.
 */
package com.pribelix.android.sdk.internal.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidationTest {

    @Test
    public void missingKeysAreRejectedWithAReason() {
        for (String key : new String[]{null, "", "  \t"}) {
            // Clearing the log per key makes the count of one belong to that key alone.
            ShadowLog.clear();
            assertFalse(String.valueOf(key), Validation.isValidAppKey(key));
            assertEquals(1, ShadowLog.getLogsForTag("PribeLix-SDK").size());
        }
        assertTrue(Validation.isValidAppKey("K3Y"));
    }
}
