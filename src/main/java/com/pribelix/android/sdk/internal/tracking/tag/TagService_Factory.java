/*
 * Supplies TagService instances through Dagger's Factory interface. It holds providers for
 * Settings and HttpClient, and each get() takes one value from each and passes them to the
 * TagService constructor.
 */
package com.pribelix.android.sdk.internal.tracking.tag;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TagService_Factory implements Factory<TagService> {
    private final Provider<Settings> settingsProvider;

    private final Provider<HttpClient> httpClientProvider;

    public TagService_Factory(Provider<Settings> settingsProvider,
            Provider<HttpClient> httpClientProvider) {
        this.settingsProvider = settingsProvider;
        this.httpClientProvider = httpClientProvider;
    }

    @Override
    public TagService get() {
        // Builds a new TagService on every call; this factory caches nothing.
        return new TagService(settingsProvider.get(), httpClientProvider.get());
    }

    public static TagService_Factory create(Provider<Settings> settingsProvider,
            Provider<HttpClient> httpClientProvider) {
        return new TagService_Factory(settingsProvider, httpClientProvider);
    }
}
