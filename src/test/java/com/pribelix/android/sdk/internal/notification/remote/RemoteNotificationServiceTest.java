/*
 * Checks how RemoteNotificationService keeps device token history as it registers and unregisters
 * through /v1/device. Each register body names the last different token as old_devicetoken. The
 * backend's device map under devices:KEY1 shows which tokens are currently registered.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteNotificationServiceTest {

    private BackendStub backend;
    private Settings settings;
    private RemoteNotificationService service;

    @Before
    public void setUp() throws Exception {
        backend = Backends.start();
        settings = new Settings(RuntimeEnvironment.getApplication());
        settings.setAppKey("KEY1");
        service = new RemoteNotificationService(settings, new HttpClient());
    }

    @After
    public void tearDown() {
        Backends.stop(backend);
    }

    /**
     * Sends run asynchronously, so this waits until the expected number of requests has arrived
     * and returns the body of the latest.
     */
    private JSONObject lastBody(int count) throws Exception {
        Backends.await(() -> backend.requests("/v1/device").size() == count);
        return backend.requests("/v1/device").get(count - 1).json();
    }

    @SuppressWarnings("unchecked")
    private Map<String, JSONObject> devices() {
        return (Map<String, JSONObject>) backend.store.get("devices:KEY1");
    }

    @Test
    public void tokenHistoryKeepsTheLastDifferentToken() throws Exception {
        service.registerDeviceWithToken("tok1");
        assertFalse("first token has no old one", lastBody(1).has("old_devicetoken"));

        service.registerDeviceWithToken("tok2");
        assertEquals("tok1", lastBody(2).getString("old_devicetoken"));
        // After the switch only tok2 is registered with the backend.
        assertEquals("[tok2]", devices().keySet().toString());

        service.registerDeviceWithToken("tok2");
        assertEquals("the same token again keeps the old one", "tok1", lastBody(3).getString("old_devicetoken"));
        // Registering the same token again does not shift the history, so tok1 stays the previous
        // token.
        assertEquals("tok1", settings.getPreviousDeviceToken());

        service.unregisterUser(null);
        JSONObject unregister = lastBody(4);
        assertEquals("unregister", unregister.getString("type"));
        assertEquals("a null token means the stored one", "tok2", unregister.getString("devicetoken"));
        assertEquals("tok2", settings.getDeviceToken());
        // Unregistering removes tok2 from the backend's map, while Settings still holds it as the
        // device token.
        assertEquals("[]", devices().keySet().toString());
    }
}
