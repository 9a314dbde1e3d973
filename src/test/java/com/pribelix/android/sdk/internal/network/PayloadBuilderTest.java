/*
 * Checks the JSON bodies PayloadBuilder builds from Settings: the session body and the register,
 * unregister and batch-tag bodies. The focus is which optional keys appear only when their value
 * has been set.
 */
package com.pribelix.android.sdk.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayloadBuilderTest {

    private Settings settings;
    private PayloadBuilder builder;

    @Before
    public void setUp() {
        settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setAppKey("KEY1");
        // This tracking id appears as trackingid in the register body.
        settings.setTrackingId("t2");
        builder = new PayloadBuilder(settings);
    }

    @Test
    public void sessionBodyAddsPreviousIdAndPortfolioOnlyWhenSet() throws Exception {
        // The second argument becomes session_length; the first-call body has no previous-id or
        // portfolio keys because none are set yet.
        JSONObject first = builder.constructPayloadObject("ph", 12, 13);
        assertFalse(first.has("prev_tracking_id"));
        assertFalse(first.has("portfolio_app_key"));
        assertEquals("KEY1", first.getString("app_key"));
        assertEquals(12, first.getInt("session_length"));
        assertEquals(settings.getSessionId(), first.getString("sid"));
        assertTrue("install time is sent as text", first.get("lit") instanceof String);

        // Once previous-tracking and portfolio values are set, their keys appear;
        // prev_portfolio_tracking_id stays out even so.
        settings.setPreviousTrackingId("t1");
        settings.setPortfolioAppKey("PKEY");
        settings.setPortfolioTrackingId("pt");
        JSONObject next = builder.constructPayloadObject("ph", 0, 0);
        assertEquals("t1", next.getString("prev_tracking_id"));
        assertEquals("PKEY", next.getString("portfolio_app_key"));
        assertEquals("pt", next.getString("portfolio_tracking_id"));
        assertFalse(next.has("prev_portfolio_tracking_id"));
    }

    @Test
    public void registerAndUnregisterBodies() throws Exception {
        // Arguments are the new token, the old token, the phash and the tag list; a non-empty old
        // token is sent as old_devicetoken.
        JSONObject register = builder.constructRegisterPayloadObject("tok2", "tok1", "ph", null);
        assertEquals("register", register.getString("type"));
        assertEquals("KEY1", register.getString("appkey"));
        assertEquals("t2", register.getString("trackingid"));
        assertEquals("tok1", register.getString("old_devicetoken"));
        JSONObject tag = new JSONObject().put("key", "level").put("value", "3");
        // The body is reparsed from its text, so this checks that the tag list is written as a
        // JSON array of key/value objects; the empty old token is also exercised.
        JSONObject sent = new JSONObject(builder.constructRegisterPayloadObject("tok2", "", "ph", Collections.singletonList(tag)).toString());
        assertEquals("level", sent.getJSONArray("tags").getJSONObject(0).getString("key"));

        JSONObject unregister = builder.constructUnRegisterPayloadObject("tok2", "", "ph");
        assertEquals("unregister", unregister.getString("type"));
        // An empty old token leaves old_devicetoken out entirely.
        assertFalse(unregister.has("old_devicetoken"));

        assertFalse("no tags list, no tags key", builder.constructBatchSetTagPayloadObject(null, "ph").has("tags"));
    }
}
