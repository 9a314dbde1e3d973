/*
 * Dagger factory for SessionService. It holds one provider per constructor dependency, and each
 * get() resolves all seven and passes them in the constructor's order: context, settings, HTTP
 * client, interstitial service, payload builder, remote notification service and job manager. The
 * factory itself keeps no instance, so any single-instance behaviour comes from the component that
 * uses it. Every call to get() constructs a fresh SessionService with its own session counters and
 * flags.
 */
package com.pribelix.android.sdk.internal.tracking.session;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionService_Factory implements Factory<SessionService> {
  private final Provider<Context> contextProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<InterstitialService> interstitialServiceProvider;

  private final Provider<PayloadBuilder> payloadBuilderProvider;

  private final Provider<RemoteNotificationService> remoteNotificationServiceProvider;

  private final Provider<JobManager> jobManagerProvider;

  public SessionService_Factory(
      Provider<Context> contextProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<InterstitialService> interstitialServiceProvider,
      Provider<PayloadBuilder> payloadBuilderProvider,
      Provider<RemoteNotificationService> remoteNotificationServiceProvider,
      Provider<JobManager> jobManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.interstitialServiceProvider = interstitialServiceProvider;
    this.payloadBuilderProvider = payloadBuilderProvider;
    this.remoteNotificationServiceProvider = remoteNotificationServiceProvider;
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public SessionService get() {
    // Each argument has a distinct type, so a mismatch with the SessionService constructor's
    // parameter order fails to compile rather than silently swapping dependencies.
    return new SessionService(contextProvider.get(), settingsProvider.get(), httpClientProvider.get(), interstitialServiceProvider.get(), payloadBuilderProvider.get(), remoteNotificationServiceProvider.get(), jobManagerProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor. It stores the providers without resolving
   * them, so dependencies are only fetched when get() runs.
   */
  public static SessionService_Factory create(
      Provider<Context> contextProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<InterstitialService> interstitialServiceProvider,
      Provider<PayloadBuilder> payloadBuilderProvider,
      Provider<RemoteNotificationService> remoteNotificationServiceProvider,
      Provider<JobManager> jobManagerProvider) {
    return new SessionService_Factory(contextProvider, settingsProvider, httpClientProvider, interstitialServiceProvider, payloadBuilderProvider, remoteNotificationServiceProvider, jobManagerProvider);
  }
}
