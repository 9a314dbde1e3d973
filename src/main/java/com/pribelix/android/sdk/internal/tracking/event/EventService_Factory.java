/*
 * Dagger factory that builds EventService from three providers. Each get() call pulls a value from
 * every provider and constructs a new EventService, so whether an instance is reused depends on
 * how the component wraps this factory.
 */
package com.pribelix.android.sdk.internal.tracking.event;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventService_Factory implements Factory<EventService> {
  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<PayloadBuilder> payloadBuilderProvider;

  public EventService_Factory(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider) {
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.payloadBuilderProvider = payloadBuilderProvider;
  }

  @Override
  public EventService get() {
    return new EventService(settingsProvider.get(), httpClientProvider.get(), payloadBuilderProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. It stores the providers without calling
   * them, so no dependency is resolved until get() runs.
   */
  public static EventService_Factory create(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider) {
    return new EventService_Factory(settingsProvider, httpClientProvider, payloadBuilderProvider);
  }
}
