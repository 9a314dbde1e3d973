package com.pribelix.android.sdk.internal.tracking.tag;

import android.net.Uri;

import com.pribelix.android.sdk.callbacks.GetTagResponseHandler;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpResponseHandler;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to get and update Tag Values.
 */
public class TagService {

    private Settings settings;
    private HttpClient httpClient;

    /**
     * Constructor, passing in the settings and httpClient to use for this instance.
     */
    @Inject
    public TagService(Settings settings, HttpClient httpClient) {
        this.settings = settings;
        this.httpClient = httpClient;
    }

    /**
     * Method which returns the value for the passed in tagName.
     *
     * @param tagName THe name of the tag to get the value for.
     * @param getTagResponseHandler <p>This is used to handle success calls back to the user's app</p>
     */
    public void getTagValue(String tagName, final GetTagResponseHandler getTagResponseHandler) {
        Logger.d("PribeLix: Get TagValue");

        try {
            // Percent-encode the tag name so spaces, slashes or '?' in it stay part of the one
            // path segment and don't change the URL structure.
            String encodedTagName = Uri.encode(tagName);
            String tagValueUrl = PribelixEndpoints.getTagUrl(settings.getAppKey(),
                    settings.getTrackingId(), encodedTagName);

            // The caller's handler is only called on a parsed success. Network failures, error
            // status codes and bad JSON are only logged, so the caller gets no callback at all in
            // those cases.
            httpClient.httpGet(tagValueUrl, new HttpResponseHandler() {

                @Override
                public void onFailure(IOException e) {
                    Logger.e("PribeLix: Get TagValue failure: " + e.getMessage());
                }

                @Override
                public void onError(String response, int statusCode) {
                    Logger.e("PribeLix: Get TagValue error code: " + statusCode + ", response: " + response);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // The body must be a JSON object with a "value" key. A missing key throws
                        // JSONException, which is logged, and the handler is not called.
                        getTagResponseHandler.onSuccess(responseObject.getString("value"));
                    } catch (JSONException e) {
                        Logger.e("PribeLix: Get TagValue json error: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the URL or starting the request stops here and never
            // reaches the caller.
            Logger.e("PribeLix: Exception generated while making Get TagValue call to Pribelix.");
        }
    }

    /**
     * Method which delete all the tags from the server for the configured trackingId.
     */
    public void deleteTagAll() {
        Logger.d("PribeLix: Get deleteAllTags");

        try {
            String tagValueUrl = PribelixEndpoints.deleteTagUrl(settings.getAppKey(),
                    settings.getTrackingId());

            Logger.v("PribeLix: deleteAllTags URL " + tagValueUrl);

            // Nothing observes the response, so the outcome of the delete is not reported back.
            httpClient.httpDelete(tagValueUrl);
        } catch (Exception e) {
            Logger.e("PribeLix: Exception generated while making deleteAllTags call to Pribelix.");
        }
    }

    /**
     * Method which allow for setting Tags for a user.
     */
    public void setTagValue(String tagName, String tagValue, TagType type) {
        // The payload is built outside the try, so type must not be null; an exception here
        // reaches the caller.
        JSONObject payload = new PayloadBuilder(settings).constructSetTagPayloadObject(
                tagName,
                tagValue,
                type.toString(),
                settings.getPhash());

        try {
            String url = PribelixEndpoints.updateTagUrl(settings.getAppKey(),
                    settings.getTrackingId());

            // Sent without a response handler, so the result is not observed. This uses the same
            // update endpoint as batchSetTag.
            httpClient.httpPostWithPayload(url, payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        }
    }

    /**
     * Method which allow for setting several Tags for a user in a single operation.
     */
    public void batchSetTag(List<JSONObject> tags) {
        // Built outside the try, so an exception while building the payload reaches the caller.
        JSONObject payload = new PayloadBuilder(settings).constructBatchSetTagPayloadObject(tags,
                settings.getPhash());

        try {
            String url = PribelixEndpoints.updateTagUrl(settings.getAppKey(),
                    settings.getTrackingId());

            httpClient.httpPostWithPayload(url, payload, null);
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception generated while making HTTP call to Pribelix.");
        }
    }


}
