/*
 * Dagger factory that builds GeofenceTransitionState from a Context provider.
 */
package com.pribelix.android.sdk.internal.location.geo;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeofenceTransitionState_Factory
    implements Factory<GeofenceTransitionState> {
  private final Provider<Context> contextProvider;

  public GeofenceTransitionState_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GeofenceTransitionState get() {
    // A new instance is built on every call, so the @Singleton scope must be applied by whatever
    // holds this factory.
    return new GeofenceTransitionState(contextProvider.get());
  }

  public static GeofenceTransitionState_Factory create(Provider<Context> contextProvider) {
    return new GeofenceTransitionState_Factory(contextProvider);
  }
}
