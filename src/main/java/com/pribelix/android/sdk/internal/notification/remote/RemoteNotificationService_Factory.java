/*
 * Supplies RemoteNotificationService instances to Dagger from a Settings provider and an
 * HttpClient provider.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoteNotificationService_Factory implements Factory<RemoteNotificationService> {
  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> httpClientProvider;

  public RemoteNotificationService_Factory(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider) {
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
  }

  /**
   * Builds a new service on every call and reads both providers at that moment. The static create
   * method below only stores the providers.
   */
  @Override
  public RemoteNotificationService get() {
    return new RemoteNotificationService(settingsProvider.get(), httpClientProvider.get());
  }

  public static RemoteNotificationService_Factory create(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider) {
    return new RemoteNotificationService_Factory(settingsProvider, httpClientProvider);
  }
}
