/*
 * Supplies LocalNotificationService instances to Dagger by pulling each constructor argument from
 * its own Provider.
 */
package com.pribelix.android.sdk.internal.notification.local;

import android.app.NotificationManager;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalNotificationService_Factory implements Factory<LocalNotificationService> {
  private final Provider<Settings> settingsProvider;

  private final Provider<HttpClient> httpClientProvider;

  private final Provider<JobManager> jobManagerProvider;

  private final Provider<NotificationManager> notificationManagerProvider;

  public LocalNotificationService_Factory(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<JobManager> jobManagerProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.jobManagerProvider = jobManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  /**
   * Builds a new service on every call and reads each provider at that moment, so the providers'
   * scoping decides whether dependencies are shared. The NotificationManager provider may yield
   * null, which the service constructor accepts.
   */
  @Override
  public LocalNotificationService get() {
    return new LocalNotificationService(
        settingsProvider.get(),
        httpClientProvider.get(),
        jobManagerProvider.get(),
        notificationManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor; it only stores the providers and creates no service
   * until get() is called.
   */
  public static LocalNotificationService_Factory create(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<JobManager> jobManagerProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    return new LocalNotificationService_Factory(
        settingsProvider, httpClientProvider, jobManagerProvider, notificationManagerProvider);
  }
}
