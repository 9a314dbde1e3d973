/*
 * Checks how ConfigService loads the config for app key KEY1 from the test backend, caches it, and
 * falls back to the cache when the server fails, and how callers read service switches and integer
 * values from it. Every load builds a new ConfigService over the same settings, so only what is
 * persisted carries over between loads. Statuses go to two lists: loads from the loadConfig
 * callback, and queued from a waitForConfigToLoad handler registered before loading.
 */
package com.pribelix.android.sdk.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pribelix.android.sdk.internal.config.ConfigService.ConfigCompletionStatus;
import com.pribelix.android.sdk.internal.config.ConfigService.ConfigServiceType;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigServiceTest {

    private BackendStub backend;
    private Context context;
    private Settings settings;
    private final List<ConfigCompletionStatus> loads = new ArrayList<>();
    private final List<ConfigCompletionStatus> queued = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        settings = new Settings(context);
        settings.setAppKey("KEY1");
        backend = Backends.start();
    }

    @After
    public void tearDown() {
        Backends.stop(backend);
    }

    private ConfigService load(boolean fromCache) throws Exception {
        ConfigService service = new ConfigService(context, settings, new HttpClient());
        // Registered before loadConfig, so this handler must also be told the outcome of this
        // load.
        service.waitForConfigToLoad(queued::add);
        service.loadConfig(loads::add, fromCache);
        Backends.await(() -> !loads.isEmpty());
        return service;
    }

    @Test
    public void loadsFromServerThenServesTheCache() throws Exception {
        // INBOX reads the rich_inbox switch. GEO has no entry under services, so it reads as
        // disabled, but its geo_regions values can still be read.
        backend.store.put("config:KEY1", new JSONObject("{\"services\":{\"rich_inbox\":true},\"configs\":{\"geo_regions\":{\"geo_mode\":1,\"d\":2.5}}}"));

        ConfigService service = load(false);

        assertEquals(ConfigCompletionStatus.LOADED, loads.get(0));
        assertEquals("a handler queued before the load hears of it", loads, queued);
        // Every config request carries the SDK version as a query parameter.
        assertEquals("2.0.1", backend.requests("/config").get(0).query.get("sdkVersion"));
        assertTrue(service.serviceEnabled(ConfigServiceType.INBOX));
        assertFalse(service.serviceEnabled(ConfigServiceType.GEO));
        assertEquals(1, service.integerValue(ConfigServiceType.GEO, "geo_mode", 7));
        // d holds 2.5, so integerValue returns the given default 7 instead of truncating to 2.
        assertEquals("a non-integer reads as the default", 7, service.integerValue(ConfigServiceType.GEO, "d", 7));

        // A new instance finds the cache at once, and a cache load asks no server.
        loads.clear();
        queued.clear();
        load(true);
        assertEquals(ConfigCompletionStatus.LOADED_FROM_CACHE, loads.get(0));
        assertEquals(ConfigCompletionStatus.LOADED_FROM_CACHE, queued.get(0));
        // There is still only one /config request in total, because the cache load made none.
        assertEquals(1, backend.requests("/config").size());
    }

    @Test
    public void serverErrorFallsBackToCacheElseError() throws Exception {
        // Nothing is stored yet, so the first load gets a 404 and has no cache to fall back on.
        load(false);
        assertEquals("404 without a cache", ConfigCompletionStatus.ERROR, loads.get(0));
        assertEquals(ConfigCompletionStatus.ERROR, queued.get(0));

        backend.store.put("config:KEY1", new JSONObject("{\"services\":{}}"));
        loads.clear();
        // This load succeeds with an empty services object and fills the cache; the entry is then
        // removed, so the next load gets a 404.
        load(false);
        backend.store.remove("config:KEY1");
        loads.clear();
        load(false);
        assertEquals("404 with a cache", ConfigCompletionStatus.LOADED_FROM_CACHE, loads.get(0));

        // With the server stopped, the cached config is used, and its empty services object leaves
        // INBOX disabled.
        backend.stop();
        loads.clear();
        ConfigService service = load(false);
        assertEquals("no server, with a cache", ConfigCompletionStatus.LOADED_FROM_CACHE, loads.get(0));
        assertFalse(service.serviceEnabled(ConfigServiceType.INBOX));
    }
}
