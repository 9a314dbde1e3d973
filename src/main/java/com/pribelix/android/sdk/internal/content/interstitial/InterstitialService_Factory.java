/*
 * Builds an InterstitialService for injection from the settings, HTTP client and payload builder
 * providers. The providers are kept as they are and queried only in get, so each call resolves the
 * three dependencies at that moment.
 */
package com.pribelix.android.sdk.internal.content.interstitial;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InterstitialService_Factory implements Factory<InterstitialService> {
  /**
   * Providers, not instances, are stored, so dependencies are resolved only when get runs.
   */
  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<PayloadBuilder> payloadBuilderProvider;

  /**
   * Takes the providers in the order InterstitialService's constructor expects, which get follows.
   */
  public InterstitialService_Factory(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider) {
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.payloadBuilderProvider = payloadBuilderProvider;
  }

  @Override
  public InterstitialService get() {
    // Makes a new InterstitialService on every call. The factory keeps no instance, so sharing one
    // service, and with it the registered app-open intent, needs caching outside it.
    return new InterstitialService(settingsProvider.get(), httpClientProvider.get(), payloadBuilderProvider.get());
  }

  /**
   * Static helper equal to the constructor that takes the three providers in the same order.
   */
  public static InterstitialService_Factory create(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider) {
    return new InterstitialService_Factory(settingsProvider, httpClientProvider, payloadBuilderProvider);
  }
}
