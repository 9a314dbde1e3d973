/*
 * Supplies NotificationSender instances for dependency injection. It holds one Provider per
 * constructor dependency, and each get() asks every provider for its current value and passes them
 * to the NotificationSender constructor in declared order: context, settings, httpClient,
 * notificationManager, utils, options. The static create method only wraps the providers into a
 * factory; nothing is resolved until get(). NotificationSender accepts a null NotificationManager,
 * so no check is made here. If the constructor's parameters change, the fields, both construction
 * paths and get() must change together so the argument order still matches.
 */
package com.pribelix.android.sdk.internal.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationSender_Factory implements Factory<NotificationSender> {
  private final Provider<Context> contextProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<NotificationManager> notificationManagerProvider;

  private final Provider<Utils> utilsProvider;

  private final Provider<Options> optionsProvider;

  public NotificationSender_Factory(Provider<Context> contextProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<Utils> utilsProvider,
      Provider<Options> optionsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.utilsProvider = utilsProvider;
    this.optionsProvider = optionsProvider;
  }

  @Override
  public NotificationSender get() {
    // Each call builds a new NotificationSender from fresh provider values; this factory does not
    // cache one.
    return new NotificationSender(contextProvider.get(), settingsProvider.get(), httpClientProvider.get(), notificationManagerProvider.get(), utilsProvider.get(), optionsProvider.get());
  }

  public static NotificationSender_Factory create(Provider<Context> contextProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<Utils> utilsProvider,
      Provider<Options> optionsProvider) {
    return new NotificationSender_Factory(contextProvider, settingsProvider, httpClientProvider, notificationManagerProvider, utilsProvider, optionsProvider);
  }
}
