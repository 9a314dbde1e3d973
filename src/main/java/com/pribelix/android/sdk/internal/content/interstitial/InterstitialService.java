/*
 * Holds one optional intent for the app-open interstitial and, on request, POSTs to the
 * placement's endpoint, then puts the returned html and phash into the caller's intent and starts
 * it from the caller's activity. The two flags it checks live in Settings, and registerForAppOpen
 * must run before resumes for the app-open case to fire. Nothing is returned: missing content,
 * malformed answers and network errors end only in log lines.
 */
package com.pribelix.android.sdk.internal.content.interstitial;

import android.app.Activity;
import android.content.Intent;

import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the content of an interstitial placement and starts the caller's intent with it. The
 * app-open interstitial shows once a session, and not when the app was opened from a push.
 */
@Singleton
public class InterstitialService {

    private Settings settings;
    private HttpClient httpClient;
    private PayloadBuilder payloadBuilder;
    /**
     * Null until registerForAppOpen is called; while it is null, the app-open path does nothing.
     */
    private Intent appOpenIntent;

    @Inject
    public InterstitialService(Settings settings, HttpClient httpClient, PayloadBuilder payloadBuilder) {
        this.settings = settings;
        this.httpClient = httpClient;
        this.payloadBuilder = payloadBuilder;
    }

    public void registerForAppOpen(Intent appOpenIntent) {
        // Replaces any earlier intent; passing null turns the app-open interstitial off.
        this.appOpenIntent = appOpenIntent;
    }

    /**
     * Called on every resume. The shown flag is set before the fetch, so resumes while it runs (the
     * interstitial's own one too) don't fetch again; Settings clears both flags at session end.
     */
    public void displayAppOpenInterstitialIfRequired(Activity activity) {
        // Example: after the first resume of a session the shown flag is already true, so the
        // second resume returns here; a session started from a push returns here as well.
        if (appOpenIntent == null || settings.isAppOpenInterstitialShown() || settings.isPushMessageOpened()) {
            return;
        }
        settings.setAppOpenInterstitialShown(true);
        usePlacement(Placement.PLACEMENT_APP_OPEN, appOpenIntent, activity);
    }

    /**
     * An answer without html content means the placement has nothing to show. Failures are only
     * logged.
     */
    public void usePlacement(final Placement placement, final Intent callbackIntent, final Activity callbackActivity) {
        try {
            // constructGetInterstitialBodyContent may throw JSONException, which is caught below
            // before any request is sent.
            JSONObject body = payloadBuilder.constructGetInterstitialBodyContent();
            // Placement.toString gives the placement id, so the app-open case builds its URL with
            // app_open rather than the constant name.
            String url = PribelixEndpoints.getInterstitialUrl(settings.getAppKey(), settings.getTrackingId(), placement.toString());
            httpClient.httpPost(url, body, new HttpResponseHandler() {
                @Override
                public void onResponse(String response) {
                    String htmlContent;
                    String pHash;
                    try {
                        JSONObject content = new JSONObject(response);
                        // optString gives an empty string for a missing key, which the emptiness
                        // check below treats as no content; phash may therefore be empty as well.
                        htmlContent = content.optString("html");
                        pHash = content.optString("phash");
                    } catch (JSONException e) {
                        Logger.e("PribeLix: Malformed interstitial content for placement " + placement, e);
                        return;
                    }
                    if (htmlContent.isEmpty()) {
                        Logger.d("PribeLix: No interstitial content for placement " + placement);
                        return;
                    }
                    // The extras are written into the caller's own intent, so reusing one intent
                    // overwrites the previous content.
                    callbackIntent.putExtra("htmlContent", htmlContent);
                    callbackIntent.putExtra("pHash", pHash);
                    callbackActivity.startActivity(callbackIntent);
                }

                @Override
                public void onFailure(IOException exception) {
                    // For app open, the shown flag stays set after a failure, so the interstitial
                    // is not retried in the same session.
                    Logger.e("PribeLix: Interstitial request failed for placement " + placement, exception);
                }

                @Override
                public void onError(String text, int httpCode) {
                    // Server errors are logged with their code and text, and the intent is never
                    // started.
                    Logger.e("PribeLix: Interstitial request error " + httpCode + " for placement " + placement + ": " + text);
                }
            });
        } catch (JSONException e) {
            Logger.e("PribeLix: Could not build the interstitial request", e);
        }
    }
}
