/*
 * Builds an InboxService for injection from the HTTP client, payload builder and settings
 * providers. The providers are kept unchanged and queried only in get, so each call resolves the
 * three dependencies at that moment.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxService_Factory implements Factory<InboxService> {
  /**
   * Providers, not instances, are stored, so each get resolves its dependencies afresh.
   */
  private final Provider<HttpClient> httpClientProvider;

  private final Provider<PayloadBuilder> payloadBuilderProvider;

  private final Provider<Settings> settingsProvider;

  /**
   * Takes the providers in the order InboxService's constructor expects, which get follows.
   */
  public InboxService_Factory(
      Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider,
      Provider<Settings> settingsProvider) {
    this.httpClientProvider = httpClientProvider;
    this.payloadBuilderProvider = payloadBuilderProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public InboxService get() {
    // Makes a new InboxService on every call; the factory keeps no instance.
    return new InboxService(httpClientProvider.get(), payloadBuilderProvider.get(), settingsProvider.get());
  }

  /**
   * Static helper equal to the constructor that takes the three providers in the same order.
   */
  public static InboxService_Factory create(
      Provider<HttpClient> httpClientProvider,
      Provider<PayloadBuilder> payloadBuilderProvider,
      Provider<Settings> settingsProvider) {
    return new InboxService_Factory(httpClientProvider, payloadBuilderProvider, settingsProvider);
  }
}
