/*
 * Fetches the app's remote configuration JSON from the config server, keeps it in configJSON and
 * caches its text in private shared preferences. Callers then ask which services are enabled and
 * read their settings from it. On a failed or unparsable fetch, the last cached copy is used if it
 * can be read; otherwise the status becomes ERROR. configStatus is shared state: handlers passed
 * to waitForConfigToLoad while it is NOT_LOADED are queued, and each fetch outcome releases them
 * through flushServiceQueue. The read methods all go through configJSON, so they return defaults,
 * null or false until a load has succeeded.
 */
package com.pribelix.android.sdk.internal.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All calls are related to loading and saving the config data to shared preferences.
 */
@Singleton
public class ConfigService {

    private static final String CONFIG_VALUE_KEY = "CONFIGKEY";
    private static final String PREFERENCE_NAME = "CONFIGPREFERENCE";
    /* Query Server to get a list of services available in this app */

    public enum ConfigCompletionStatus {
        /**
         * This status is held only until the first load outcome; waitForConfigToLoad treats each
         * other value, ERROR included, as finished.
         */
        NOT_LOADED,
        LOADED,
        LOADED_FROM_CACHE,
        ERROR
    }

    public interface ConfigCompletionHandler {
        void completedWithStatus(ConfigCompletionStatus result);
    }

    /**
     * Each serviceName is the key looked up under both the "services" and the "configs" objects of
     * the config JSON.
     */
    public enum ConfigServiceType {
        GEO("geo_regions"),
        BEACON("ibeacon"),
        PERMISSION("permission"),
        INBOX("rich_inbox");

        private String serviceName;
        ConfigServiceType(String serviceName) {
            this.serviceName = serviceName;
        }
    }

    final HttpClient client;
    private Settings settings;
    private SharedPreferences preferences;
    /**
     * This status decides whether waitForConfigToLoad queues a handler or answers it at once.
     */
    private ConfigCompletionStatus configStatus;
    private JSONObject configJSON;
    private final List<ConfigCompletionHandler> serviceCompletionQueue = new ArrayList<>();

    @Inject
    public ConfigService(Context context, Settings settings, HttpClient client) {
        this.settings = settings;
        this.client = client;
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.configStatus = ConfigCompletionStatus.NOT_LOADED;

        // A readable cached config makes the service usable at once, before any server call.
        if (loadConfigFromFile()) {
            configStatus = ConfigCompletionStatus.LOADED_FROM_CACHE;
            flushServiceQueue();
        }
    }

    public void loadConfig(final ConfigCompletionHandler completionHandler, boolean loadFromCache) {
        // When loadFromCache is set and cached config exists, report it without contacting the server

        if (loadFromCache && loadConfigFromFile()) {
            // This path answers only the given handler and does not flush the queue.
            this.configStatus = ConfigCompletionStatus.LOADED_FROM_CACHE;
            completionHandler.completedWithStatus(configStatus);
            return;
        }

        // The URL is built from the app key and SDK version, so the server can return the config
        // for this app and SDK release.
        String urlString = PribelixEndpoints.configServiceUrl + "/config/application/android/" + settings.getAppKey() + "?sdkVersion=" + settings.getPribeLixSDKVersion();
        Logger.v("Load config from " + urlString);

        client.httpGet(urlString, new HttpResponseHandler() {
            @Override
            public void onFailure(IOException error) {
                Logger.e("Could not load config", error);

                // Handle error case
                if (loadConfigFromFile()) {
                    configStatus = ConfigCompletionStatus.LOADED_FROM_CACHE;
                    completionHandler.completedWithStatus(configStatus);
                } else {
                    configStatus = ConfigCompletionStatus.ERROR;
                    completionHandler.completedWithStatus(ConfigCompletionStatus.ERROR);
                }

                flushServiceQueue();
            }

            @Override
            public void onError(String errorText, int errorCode) {
                Logger.d("Could not load config " + errorText);

                // Error case
                if (loadConfigFromFile()) {
                    configStatus = ConfigCompletionStatus.LOADED_FROM_CACHE;
                    completionHandler.completedWithStatus(configStatus);
                } else {
                    configStatus = ConfigCompletionStatus.ERROR;
                    completionHandler.completedWithStatus(configStatus);
                }
                flushServiceQueue();
            }

            @Override
            public void onResponse(String response) {
                Logger.d("Config loaded from server");
                Logger.v("Config data " + response);

                try {
                    // Data loaded from server
                    configJSON = new JSONObject(response);
                } catch (JSONException jsonException) {
                    // An unparsable answer is handled like an error answer: the cache, else ERROR.
                    Logger.e("Error parsing JSON config", jsonException);
                    // The response text goes in as the error text, so this takes the same
                    // cache-or-ERROR path and flushes the queue. The return keeps the bad data
                    // from being saved or reported as LOADED.
                    onError(response, HttpURLConnection.HTTP_OK);
                    return;
                }

                // The new config is saved before the handlers are told, so later starts can read
                // it in the constructor. apply() writes the value in the background.
                saveConfigToFile();

                configStatus = ConfigCompletionStatus.LOADED;
                completionHandler.completedWithStatus(configStatus);

                // Let everyone know the config is now loaded
                flushServiceQueue();
            }
        });
    }

    public void saveConfigToFile() {
        Logger.d("Save config to file");
        if (configJSON == null) {
            Logger.d("Can't save null config");
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONFIG_VALUE_KEY, configJSON.toString());
        editor.apply();
    }

    /**
     * On success this replaces configJSON. If the cached text cannot be parsed, configJSON keeps
     * its previous value and false is returned.
     */
    public boolean loadConfigFromFile() {
        Logger.d("Load config from file");
        String configString = preferences.getString(CONFIG_VALUE_KEY, null);
        Logger.v("Config String " + configString);
        if (configString == null) {
            Logger.d("No config found");
            return false;
        }

        try {
            configJSON = new JSONObject(configString);
        } catch (JSONException jsonException) {
            Logger.e("Error saving JSON config", jsonException);
            return false;
        }

        return true;
    }

    /**
     * getJSONObject throws JSONException if the config has no "services" object, while optBoolean
     * gives false for a missing key. Example: with {"services":{"ibeacon":true}}, BEACON gives
     * true and GEO gives false.
     */
    public boolean serviceEnabled(ConfigServiceType configServiceType) throws JSONException {
        if (configJSON == null) {
            return false;
        }

        JSONObject services = configJSON.getJSONObject("services");
        return services.optBoolean(configServiceType.serviceName, false);
    }

    /**
     * A missing "configs" object or a missing service entry gives null, but an entry that is not a
     * JSON object throws JSONException.
     */
    public JSONObject serviceConfig(ConfigServiceType configServiceType) throws JSONException {
        Logger.d("Load server " + configServiceType.name());

        if (configJSON == null || !configJSON.has("configs")) {
            Logger.d("Config is null or missing 'configs element'");
            return null;
        }

        JSONObject configJson = configJSON.getJSONObject("configs");

        if (!configJson.has(configServiceType.serviceName)) {
            Logger.w("No " + configServiceType.serviceName + " config data returned.");
            return null;
        }

        return configJSON.getJSONObject("configs").getJSONObject(configServiceType.serviceName);
    }

    private void flushServiceQueue() {
        Logger.v("Flush service queue");
        // This locks the same list that waitForConfigToLoad appends to, so no handler is added
        // during iteration. Each queued handler is answered once, then the queue is emptied.
        synchronized (serviceCompletionQueue) {
            for (ConfigCompletionHandler queueElement : serviceCompletionQueue) {
                queueElement.completedWithStatus(configStatus);
            }
            serviceCompletionQueue.clear();
        }
    }

    public void waitForConfigToLoad(final ConfigCompletionHandler completionHandler) {
        // The queue is used only before any outcome; afterwards the handler runs at once on the
        // caller's thread with the current status.
        if (this.configStatus == ConfigCompletionStatus.NOT_LOADED) {
            Logger.d("Config not loaded, adding to queue");
            synchronized (serviceCompletionQueue) {
                serviceCompletionQueue.add(completionHandler);
            }
        } else {
            Logger.d("Config already loaded");
            completionHandler.completedWithStatus(this.configStatus);
        }
    }

    /**
     * Any JSONException from the lookup is swallowed, so defaultValue is returned when the config
     * is missing, malformed or lacks the key.
     */
    public Object objectValue(final ConfigServiceType configServiceType, final String key, Object defaultValue) {
        Object value = defaultValue;
        try {
            JSONObject serviceConfig = serviceConfig(configServiceType);

            if (serviceConfig != null && serviceConfig.has(key)) {
                value = serviceConfig.get(key);
            }
        } catch (JSONException ignored) {
        }

        return value;
    }

    public int integerValue(final ConfigServiceType configServiceType, final String key, int defaultValue) {
        Object obj = objectValue(configServiceType, key, defaultValue);
        // Only an Integer is accepted, so a stored value such as 2.5 or "5" gives defaultValue.
        if (obj instanceof Integer) {
            return ((Integer) obj);
        }
        return defaultValue;
    }
}
