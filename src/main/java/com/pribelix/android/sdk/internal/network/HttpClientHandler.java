/*
 * Base callback type for HTTP outcomes. The two sub-interfaces decide whether a successful body
 * arrives as text or as JSON.
 */
package com.pribelix.android.sdk.internal.network;

import java.io.IOException;

/**
 * Receives the outcome of an HttpClient call on the main looper: an I/O failure, or a non-2xx
 * answer with its body and code. Successful answers go to the sub-interfaces.
 */
public interface HttpClientHandler {

    void onFailure(IOException error);

    void onError(String response, int statusCode);
}
