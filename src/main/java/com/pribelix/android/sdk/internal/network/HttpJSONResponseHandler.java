/*
 * Adds JSON success handling to HttpClientHandler; a body that fails to parse goes to
 * onJsonException instead of onResponse.
 */
package com.pribelix.android.sdk.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a successful answer's body parsed as a JSON object, or the parse error.
 */
public interface HttpJSONResponseHandler extends HttpClientHandler {

    void onResponse(JSONObject response);

    void onJsonException(JSONException exception);
}
