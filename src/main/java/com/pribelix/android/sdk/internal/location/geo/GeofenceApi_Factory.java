/*
 * Dagger factory for GeofenceApi that holds five providers. On each get() call it reads every
 * provider and passes the values in the constructor's order: settings, HTTP client, location
 * settings, location monitor and config service. create is a static shortcut for the constructor.
 */
package com.pribelix.android.sdk.internal.location.geo;

import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeofenceApi_Factory implements Factory<GeofenceApi> {
  private final Provider<Settings> settingsProvider;
  private final Provider<HttpClient> httpClientProvider;
  private final Provider<LocationSettings> locationSettingsProvider;
  private final Provider<LocationMonitor> locationMonitorProvider;
  private final Provider<ConfigService> configServiceProvider;

  public GeofenceApi_Factory(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<LocationSettings> locationSettingsProvider,
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<ConfigService> configServiceProvider) {
    this.settingsProvider = settingsProvider;
    this.httpClientProvider = httpClientProvider;
    this.locationSettingsProvider = locationSettingsProvider;
    this.locationMonitorProvider = locationMonitorProvider;
    this.configServiceProvider = configServiceProvider;
  }

  @Override
  public GeofenceApi get() {
    // A new GeofenceApi is built on every call, from whatever each provider returns at that
    // moment.
    return new GeofenceApi(
        settingsProvider.get(),
        httpClientProvider.get(),
        locationSettingsProvider.get(),
        locationMonitorProvider.get(),
        configServiceProvider.get());
  }

  /**
   * Same as the constructor; the providers are stored and only read later, when get() is called.
   */
  public static GeofenceApi_Factory create(
      Provider<Settings> settingsProvider,
      Provider<HttpClient> httpClientProvider,
      Provider<LocationSettings> locationSettingsProvider,
      Provider<LocationMonitor> locationMonitorProvider,
      Provider<ConfigService> configServiceProvider) {
    return new GeofenceApi_Factory(
        settingsProvider,
        httpClientProvider,
        locationSettingsProvider,
        locationMonitorProvider,
        configServiceProvider);
  }
}
