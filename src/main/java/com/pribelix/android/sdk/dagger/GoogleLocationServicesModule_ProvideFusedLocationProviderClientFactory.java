/*
 * Supplies a FusedLocationProviderClient to the injection graph. It reads a flag saying whether
 * Google dependencies are present, together with the application context, and hands both to
 * GoogleLocationServicesModule.provideFusedLocationProviderClient. The result may be null, so both
 * get and the static proxy are marked @Nullable, and unlike the JobManager factory no null check
 * is made.
 */
package com.pribelix.android.sdk.dagger;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleLocationServicesModule_ProvideFusedLocationProviderClientFactory
    implements Factory<FusedLocationProviderClient> {
  /**
   * Read on each get, not at construction, so the flag is evaluated when a client is requested.
   */
  private final Provider<Boolean> hasGoogleDependenciesProvider;

  private final Provider<Context> applicationContextProvider;

  public GoogleLocationServicesModule_ProvideFusedLocationProviderClientFactory(
      Provider<Boolean> hasGoogleDependenciesProvider,
      Provider<Context> applicationContextProvider) {
    this.hasGoogleDependenciesProvider = hasGoogleDependenciesProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  @Nullable
  public FusedLocationProviderClient get() {
    // Nothing is cached here: each get queries both providers and calls the module method again.
    return GoogleLocationServicesModule.provideFusedLocationProviderClient(
        hasGoogleDependenciesProvider.get(), applicationContextProvider.get());
  }

  /**
   * Static helper equal to the constructor that takes the two providers in the same order.
   */
  public static GoogleLocationServicesModule_ProvideFusedLocationProviderClientFactory create(
      Provider<Boolean> hasGoogleDependenciesProvider,
      Provider<Context> applicationContextProvider) {
    return new GoogleLocationServicesModule_ProvideFusedLocationProviderClientFactory(
        hasGoogleDependenciesProvider, applicationContextProvider);
  }

  /**
   * For callers that already hold both values: the same delegation as get, without providers.
   */
  @Nullable
  public static FusedLocationProviderClient proxyProvideFusedLocationProviderClient(
      Boolean hasGoogleDependencies, Context applicationContext) {
    return GoogleLocationServicesModule.provideFusedLocationProviderClient(
        hasGoogleDependencies, applicationContext);
  }
}
