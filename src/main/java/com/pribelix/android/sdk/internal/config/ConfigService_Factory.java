package com.pribelix.android.sdk.internal.config;

import android.content.Context;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for ConfigService. It keeps providers for the Context, Settings and HttpClient,
 * and on each get() it takes a value from each provider and passes them to the ConfigService
 * constructor. Since that constructor reads the shared-preferences cache, each get() does that
 * cache load again. Unlike Utils_Factory, create() builds a new factory on each call.
 */
public final class ConfigService_Factory implements Factory<ConfigService> {
  private final Provider<Context> contextProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> clientProvider;

  public ConfigService_Factory(
      Provider<Context> contextProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public ConfigService get() {
    return new ConfigService(
        contextProvider.get(), settingsProvider.get(), clientProvider.get());
  }

  public static ConfigService_Factory create(
      Provider<Context> contextProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> clientProvider) {
    return new ConfigService_Factory(contextProvider, settingsProvider, clientProvider);
  }
}
