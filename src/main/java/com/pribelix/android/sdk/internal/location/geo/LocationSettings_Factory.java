package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new LocationSettings on each get, from a context and a GeofenceTransitionState taken
 * fresh from their providers. create is a static shortcut for the constructor.
 */
public final class LocationSettings_Factory implements Factory<LocationSettings> {
  private final Provider<Context> contextProvider;
  private final Provider<GeofenceTransitionState> geofenceTransitionStateProvider;

  public LocationSettings_Factory(
      Provider<Context> contextProvider,
      Provider<GeofenceTransitionState> geofenceTransitionStateProvider) {
    this.contextProvider = contextProvider;
    this.geofenceTransitionStateProvider = geofenceTransitionStateProvider;
  }

  @Override
  public LocationSettings get() {
    // Each call constructs a new instance, which reads the saved config again. Keeping a single
    // instance is up to the scope of the component that uses this factory.
    return new LocationSettings(contextProvider.get(), geofenceTransitionStateProvider.get());
  }

  public static LocationSettings_Factory create(
      Provider<Context> contextProvider,
      Provider<GeofenceTransitionState> geofenceTransitionStateProvider) {
    return new LocationSettings_Factory(contextProvider, geofenceTransitionStateProvider);
  }
}
