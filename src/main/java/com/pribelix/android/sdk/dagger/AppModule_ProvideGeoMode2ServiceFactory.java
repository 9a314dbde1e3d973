/*
 * Dagger factory that produces a GeoMode2Service by reading the HasGoogleDependencies flag from
 * its provider on each get and passing it, with a lazily wrapped impl provider, to
 * AppModule.provideGeoMode2Service. The static create builds an instance, and the proxy method
 * calls the module directly with ready values.
 */
package com.pribelix.android.sdk.dagger;

import android.support.annotation.Nullable;

import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2ServiceImpl;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideGeoMode2ServiceFactory implements Factory<GeoMode2Service> {
  private final Provider<Boolean> hasGoogleDependenciesProvider;

  private final Provider<GeoMode2ServiceImpl> geoMode2ServiceProvider;

  public AppModule_ProvideGeoMode2ServiceFactory(
      Provider<Boolean> hasGoogleDependenciesProvider,
      Provider<GeoMode2ServiceImpl> geoMode2ServiceProvider) {
    this.hasGoogleDependenciesProvider = hasGoogleDependenciesProvider;
    this.geoMode2ServiceProvider = geoMode2ServiceProvider;
  }

  @Override
  @Nullable
  public GeoMode2Service get() {
    // DoubleCheck.lazy memoizes the first value it fetches, but a new Lazy is made per get, so
    // nothing is cached across calls; with a false flag the impl provider is not touched.
    return AppModule.provideGeoMode2Service(
        hasGoogleDependenciesProvider.get(), DoubleCheck.lazy(geoMode2ServiceProvider));
  }

  public static AppModule_ProvideGeoMode2ServiceFactory create(
      Provider<Boolean> hasGoogleDependenciesProvider,
      Provider<GeoMode2ServiceImpl> geoMode2ServiceProvider) {
    return new AppModule_ProvideGeoMode2ServiceFactory(
        hasGoogleDependenciesProvider, geoMode2ServiceProvider);
  }

  @Nullable
  public static GeoMode2Service proxyProvideGeoMode2Service(
      Boolean hasGoogleDependencies, Lazy<GeoMode2ServiceImpl> geoMode2ServiceLazy) {
    return AppModule.provideGeoMode2Service(hasGoogleDependencies, geoMode2ServiceLazy);
  }
}
