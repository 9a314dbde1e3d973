/*
 * Runs TagService against a BackendStub. setUp starts the stub before building Settings, so the
 * endpoints Settings configures point at the stub. The test posts a batch of tags, reads each back
 * through fetch, deletes them all and checks that a read then fails. tearDown stops the stub,
 * which also clears Backends.running.
 */
package com.pribelix.android.sdk.internal.tracking.tag;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagServiceTest {

    private BackendStub backend;
    private Settings settings;
    private TagService tags;
    private final List<String> values = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The stub must be running before new Settings, since the shadowed configureEndpoints
        // redirects only while Backends.running is set.
        backend = Backends.start();
        settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setAppKey("KEY1");
        settings.setTrackingId("player 1");
        settings.setPhash("ph1234");
        tags = new TagService(settings, new HttpClient());
    }

    @After
    public void tearDown() {
        Backends.stop(backend);
    }

    /**
     * Returns the first value given to the callback, or null once a 404 error is logged. The list
     * and the log are cleared first, so a result from an earlier fetch cannot end this wait.
     * Answers arrive on the main looper, which await idles.
     */
    private String fetch(String name) throws Exception {
        values.clear();
        ShadowLog.clear();
        tags.getTagValue(name, values::add);
        Backends.await(() -> !values.isEmpty() || ShadowLog.getLogsForTag("PribeLix-SDK").stream()
                .anyMatch(l -> l.msg.startsWith("PribeLix: Get TagValue error code: 404")));
        return values.isEmpty() ? null : values.get(0);
    }

    @Test
    public void batchIsFormPostedThenReadBackAndDeleted() throws Exception {
        tags.batchSetTag(Arrays.asList(
                new JSONObject().put("name", "level").put("value", "7").put("type", "n"),
                new JSONObject().put("name", "a b/c").put("value", "x").put("type", "s")));
        // The batch goes out in one request under /tagsapi/api/apps; the path after that prefix
        // carries the app key and the tracking id as is, space included.
        Backends.await(() -> !backend.requests("/tagsapi/api/apps").isEmpty());

        BackendStub.Request post = backend.requests("/tagsapi/api/apps").get(0);
        assertEquals("/KEY1/tracking/player 1", post.path);
        JSONObject body = post.json();
        assertEquals("ph1234", body.getString("phash"));
        assertEquals("player 1", body.getString("tracking_id"));
        assertEquals(2, body.getJSONArray("tags").length());

        assertEquals("7", fetch("level"));
        // A name with a slash must still come back as "x", so it is expected to stay one path
        // segment.
        assertEquals("a name with a slash stays one segment", "x", fetch("a b/c"));

        tags.deleteTagAll();
        // Requests under /tags/api are the two reads above and then the delete, so the third one
        // is the delete, with "*" as its tag segment.
        Backends.await(() -> backend.requests("/tags/api").size() == 3);
        assertEquals("/apps/KEY1/tracking/player 1/tag/*", backend.requests("/tags/api").get(2).path);
        // After the delete the read gets a 404 and no callback, so fetch returns null.
        assertEquals("deleted: 404 and no callback", null, fetch("level"));
    }
}
