/*
 * Exercises the SDK's public entry point against the backend shared with SdkHostApplication: the
 * rules for initialisation, the tracking-id setter and tag posting. The first test clears the
 * static instance before calling init; the other tests call getInstance directly, relying on an
 * instance already existing.
 */
package com.pribelix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.pribelix.android.sdk.tracking.tag.TagType;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;
import com.taltatia.mortar.SdkHostApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = SdkHostApplication.class)
public class PribeLixTest {

    @After
    public void tearDown() {
        Backends.stop(SdkHostApplication.backend);
    }

    /**
     * Expects init to throw IllegalArgumentException and leave no instance behind; if init
     * returns, the test fails.
     */
    private static void rejected(Options options) {
        try {
            PribeLix.init(RuntimeEnvironment.getApplication(), options);
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(PribeLix.isInitialised());
        }
    }

    @Test
    public void initRejectsBadOptionsUntilGivenGoodOnesThenKeepsThatInstance() {
        // The static instance can be reached from this package, so clearing it gives init a fresh
        // start; getInstance must then throw IllegalStateException.
        PribeLix.instance = null;
        try {
            PribeLix.getInstance();
            fail();
        } catch (IllegalStateException expected) {
        }
        Application app = RuntimeEnvironment.getApplication();
        Options options = new Options();
        // A blank app key is rejected even with a notification activity set, and a missing
        // notification activity is rejected even with a valid key.
        options.appKey = " ";
        options.notificationActivity = Activity.class;
        rejected(options);
        options.appKey = "key2";
        options.notificationActivity = null;
        rejected(options);
        options.notificationActivity = Activity.class;
        // Init succeeds only once both fields are valid, and the instance it returns carries that
        // key.
        PribeLix sdk = PribeLix.init(app, options);
        assertEquals("key2", sdk.getAppKey());
        // Calling init again returns the same object with the first key: key3 is ignored and
        // getAppKey still gives key2.
        options.appKey = "key3";
        assertSame(sdk, PribeLix.init(app, options));
        assertEquals("key2", PribeLix.getInstance().getAppKey());
    }

    @Test
    public void theTrackingIdAndThePortfolioTrackingIdGoWhereTheirNamesSay() {
        PribeLix sdk = PribeLix.getInstance();
        // The portfolio id is passed first and the tracking id second.
        sdk.setTrackingIdWithPortfolioTrackingId("portfolio1", "player1");
        assertEquals("player1", sdk.getTrackingId());
        assertEquals("portfolio1", sdk.getPortfolioTrackingId());
    }

    @Test
    public void setTagValuePostsTheTagWithItsTypeName() throws Exception {
        BackendStub backend = SdkHostApplication.backend;
        PribeLix.getInstance().setTagValue("level", "7", TagType.NUMBER);
        PribeLix.getInstance().setTagValue("hero", "Ann", TagType.TEXT);
        Set<String> sent = new TreeSet<>();
        // Both posts are sent asynchronously, so the test waits until the backend has seen two
        // requests on the tags path.
        Backends.await(() -> backend.requests("/tagsapi/api/apps").size() == 2);
        for (BackendStub.Request request : backend.requests("/tagsapi/api/apps")) {
            // A TreeSet sorts the name=type pairs, so the check does not depend on which request
            // arrived first; types go out as lowercase names, so NUMBER becomes number.
            sent.add(request.json().getString("name") + "=" + request.json().getString("type"));
        }
        assertEquals("[hero=text, level=number]", sent.toString());
    }
}
