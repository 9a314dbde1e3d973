package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.pribelix.android.sdk.internal.Utils;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Constructs SignificantLocation instances from four providers: a context, the LocationSettings,
 * Utils and a fused location client. The constructor and create only store the providers, so
 * nothing is resolved until get runs.
 */
public final class SignificantLocation_Factory implements Factory<SignificantLocation> {
  private final Provider<Context> contextProvider;
  private final Provider<LocationSettings> locationSettingsProvider;
  private final Provider<Utils> utilsProvider;
  /**
   * This provider may supply null, which SignificantLocation accepts and checks before requesting
   * updates.
   */
  private final Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider;

  public SignificantLocation_Factory(
      Provider<Context> contextProvider,
      Provider<LocationSettings> locationSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider) {
    this.contextProvider = contextProvider;
    this.locationSettingsProvider = locationSettingsProvider;
    this.utilsProvider = utilsProvider;
    this.fusedLocationProviderClientProvider = fusedLocationProviderClientProvider;
  }

  @Override
  public SignificantLocation get() {
    // Every get builds a new object. The singleton scope of SignificantLocation is kept by
    // whatever component wraps this factory, not here.
    return new SignificantLocation(
        contextProvider.get(),
        locationSettingsProvider.get(),
        utilsProvider.get(),
        fusedLocationProviderClientProvider.get());
  }

  public static SignificantLocation_Factory create(
      Provider<Context> contextProvider,
      Provider<LocationSettings> locationSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<FusedLocationProviderClient> fusedLocationProviderClientProvider) {
    // Equivalent to calling the constructor with the same providers.
    return new SignificantLocation_Factory(
        contextProvider, locationSettingsProvider, utilsProvider, fusedLocationProviderClientProvider);
  }
}
