/*
 * Dagger factory that builds GeoMode2ServiceImpl from six providers. Each get() call asks every
 * provider for a value and passes the values to the constructor in its parameter order: location
 * settings, settings, HTTP client, location monitor, geofence API and notification sender. The
 * static create method only wraps the constructor, so the providers are supplied once and then
 * reused for every get().
 */
package com.pribelix.android.sdk.internal.location.geo;

import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeoMode2ServiceImpl_Factory implements Factory<GeoMode2ServiceImpl> {
  private final Provider<LocationSettings> locationSettingsProvider;
  private final Provider<Settings> settingsProvider;
  private final Provider<HttpClient> httpClientProvider;
  private final Provider<LocationMonitor> locationMonitorProvider;
  private final Provider<GeofenceApi> geofenceApiProvider;
  private final Provider<NotificationSender> notificationSenderProvider;

  public GeoMode2ServiceImpl_Factory(
      Provider<LocationSettings> locationSettingsProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<GeofenceApi> geofenceApiProvider,
      Provider<NotificationSender> notificationSenderProvider) {
    this.locationSettingsProvider = locationSettingsProvider;
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.locationMonitorProvider = locationMonitorProvider;
    this.geofenceApiProvider = geofenceApiProvider;
    this.notificationSenderProvider = notificationSenderProvider;
  }

  @Override
  public GeoMode2ServiceImpl get() {
    // Every call constructs a new service; whether callers share one instance depends on the
    // component that holds this factory.
    return new GeoMode2ServiceImpl(
        locationSettingsProvider.get(),
        settingsProvider.get(),
        httpClientProvider.get(),
        locationMonitorProvider.get(),
        geofenceApiProvider.get(),
        notificationSenderProvider.get());
  }

  public static GeoMode2ServiceImpl_Factory create(
      Provider<LocationSettings> locationSettingsProvider,
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<GeofenceApi> geofenceApiProvider,
      Provider<NotificationSender> notificationSenderProvider) {
    return new GeoMode2ServiceImpl_Factory(
        locationSettingsProvider,
        settingsProvider,
        httpClientProvider,
        locationMonitorProvider,
        geofenceApiProvider,
        notificationSenderProvider);
  }
}
