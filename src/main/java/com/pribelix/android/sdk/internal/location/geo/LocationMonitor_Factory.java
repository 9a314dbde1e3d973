/*
 * Dagger factory for LocationMonitor with four providers: location settings, transition state,
 * significant-location source and geofence requester. On each get() call it reads every provider
 * and passes the values to the constructor in that order. create wraps the constructor without
 * reading any provider.
 */
package com.pribelix.android.sdk.internal.location.geo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationMonitor_Factory implements Factory<LocationMonitor> {
  private final Provider<LocationSettings> locationSettingsProvider;
  private final Provider<GeofenceTransitionState> geofenceTransitionStateProvider;
  private final Provider<SignificantLocation> significantLocationProvider;
  private final Provider<GeofenceRequester> geofenceRequesterProvider;

  public LocationMonitor_Factory(
      Provider<LocationSettings> locationSettingsProvider,
      Provider<GeofenceTransitionState> geofenceTransitionStateProvider,
      Provider<SignificantLocation> significantLocationProvider,
      Provider<GeofenceRequester> geofenceRequesterProvider) {
    this.locationSettingsProvider = locationSettingsProvider;
    this.geofenceTransitionStateProvider = geofenceTransitionStateProvider;
    this.significantLocationProvider = significantLocationProvider;
    this.geofenceRequesterProvider = geofenceRequesterProvider;
  }

  @Override
  public LocationMonitor get() {
    // Every call builds a new LocationMonitor, so any state it keeps is shared only if the
    // component reuses the result.
    return new LocationMonitor(
        locationSettingsProvider.get(),
        geofenceTransitionStateProvider.get(),
        significantLocationProvider.get(),
        geofenceRequesterProvider.get());
  }

  public static LocationMonitor_Factory create(
      Provider<LocationSettings> locationSettingsProvider,
      Provider<GeofenceTransitionState> geofenceTransitionStateProvider,
      Provider<SignificantLocation> significantLocationProvider,
      Provider<GeofenceRequester> geofenceRequesterProvider) {
    return new LocationMonitor_Factory(
        locationSettingsProvider,
        geofenceTransitionStateProvider,
        significantLocationProvider,
        geofenceRequesterProvider);
  }
}
