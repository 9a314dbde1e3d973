/*
 * Dagger factory for HttpClient: create() returns one shared, stateless instance, and each get()
 * call builds a new HttpClient.
 */
package com.pribelix.android.sdk.internal.network;

import dagger.internal.Factory;

public final class HttpClient_Factory implements Factory<HttpClient> {

    private static final HttpClient_Factory INSTANCE = new HttpClient_Factory();

    @Override
    public HttpClient get() {
        return new HttpClient();
    }

    public static HttpClient_Factory create() {
        return INSTANCE;
    }
}
