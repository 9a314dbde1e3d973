/*
 * Adds a single success callback that receives the raw body text.
 */
package com.pribelix.android.sdk.internal.network;

/**
 * Gets a successful answer's body as text.
 */
public interface HttpResponseHandler extends HttpClientHandler {

    void onResponse(String response);
}
