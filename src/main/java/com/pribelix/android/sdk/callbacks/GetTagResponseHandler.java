/*
 * Success-only callback with no failure method; it receives the tag value as a string.
 */
package com.pribelix.android.sdk.callbacks;

/**
 * Receives a tag's value read from the server.
 */
public interface GetTagResponseHandler {

    void onSuccess(String value);
}
