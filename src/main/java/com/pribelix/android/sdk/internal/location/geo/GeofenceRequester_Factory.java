/*
 * Dagger factory that builds a GeofenceRequester from a Context provider and a Utils provider,
 * reading both on each get() call.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;

import com.pribelix.android.sdk.internal.Utils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeofenceRequester_Factory implements Factory<GeofenceRequester> {
  private final Provider<Context> contextProvider;
  private final Provider<Utils> utilsProvider;

  public GeofenceRequester_Factory(
      Provider<Context> contextProvider, Provider<Utils> utilsProvider) {
    this.contextProvider = contextProvider;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public GeofenceRequester get() {
    // Each call returns a new instance built from the context first and then the utils, matching
    // the constructor's order.
    return new GeofenceRequester(contextProvider.get(), utilsProvider.get());
  }

  public static GeofenceRequester_Factory create(
      Provider<Context> contextProvider, Provider<Utils> utilsProvider) {
    return new GeofenceRequester_Factory(contextProvider, utilsProvider);
  }
}
