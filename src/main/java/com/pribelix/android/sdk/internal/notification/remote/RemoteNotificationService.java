/*
 * Sends device registration and unregistration requests to the push endpoint. Both paths store the
 * device token in Settings, then read the previous token and phash from it, build the JSON payload
 * with PayloadBuilder and post it. Any exception from the post is logged and swallowed, so callers
 * get no failure signal.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class RemoteNotificationService {

    private HttpClient httpClient;
    private Settings settings;


    @Inject
    public RemoteNotificationService(Settings settings, HttpClient httpClient) {
        this.settings = settings;
        this.httpClient = httpClient;
    }


    /**
     * Registers without tags by passing null to the shared registration path.
     */
    public void registerDeviceWithToken(String token) {

        registerDeviceWithTokenAndTags(token, null);

    }


    public void unregisterUser(String deviceToken) {
        // A null token falls back to the stored one, which is then written back unchanged before
        // the payload is built.
        if (deviceToken == null) {
            deviceToken = settings.getDeviceToken();
        }

        Logger.d("PribeLix: UnRegister User called");

        settings.setDeviceToken(deviceToken);

        String previousDeviceToken = settings.getPreviousDeviceToken();

        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        JSONObject content = payloadBuilder.constructUnRegisterPayloadObject(deviceToken, previousDeviceToken, settings.getPhash());

        try {
            httpClient.httpPost(PribelixEndpoints.pushUrl, content);
        } catch (Exception e) {
            Logger.e("PribeLix: Exception Caught", e);
        }
    }


    private void registerDeviceWithTokenAndTags(String deviceToken, List<JSONObject> tags) {
        Logger.d("PribeLix: Registering Device Token");

        settings.setDeviceToken(deviceToken);

        String previousDeviceToken = settings.getPreviousDeviceToken();

        PayloadBuilder payloadBuilder = new PayloadBuilder(settings);
        JSONObject content = payloadBuilder.constructRegisterPayloadObject(deviceToken, previousDeviceToken, settings.getPhash(), tags);

        try {
            httpClient.httpPost(PribelixEndpoints.pushUrl, content);
        } catch (Exception e) {
            Logger.e("PribeLix: Fauled to register device. Exception Caught", e);
        }
    }

}
