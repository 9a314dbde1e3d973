/*
 * Sends app events to the backend. Each registerAppEvent overload builds a JSON payload from the
 * event name, the parameter and a pHash, then posts it to the register-event URL derived from the
 * app key in settings. The two-argument overload reads the pHash from settings, while the
 * three-argument one uses the caller's value. HTTP failures are caught and logged, so callers
 * never see an exception and get no result.
 */
package com.pribelix.android.sdk.internal.tracking.event;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import javax.inject.Inject;

import org.json.JSONObject;

public class EventService {
    private Settings settings;
    private HttpClient httpClient;
    private PayloadBuilder payloadBuilder;

    @Inject
    public EventService(Settings settings, HttpClient httpClient, PayloadBuilder payloadBuilder) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.payloadBuilder = payloadBuilder;
    }

    public void registerAppEvent(String name, String param) {
        String pHash = settings.getPhash();
        JSONObject payload = payloadBuilder.constructAppEventPayloadObject(name, param, pHash);
        try {
            // The response handler is null, so the outcome is never reported back. Any exception,
            // including one thrown while building the URL, ends in the log line below.
            httpClient.httpPostWithPayload(PribelixEndpoints.getRegisterEventUrl(settings.getAppKey()), payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        }
    }

    public void registerAppEvent(String name, String param, String pHash) {

        JSONObject payload = payloadBuilder.constructAppEventPayloadObject(name, param, pHash);
        try {
            httpClient.httpPostWithPayload(PribelixEndpoints.getRegisterEventUrl(settings.getAppKey()), payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        }
    }
}
