/*
 * Sets GeofenceRefreshJob's service field from a provider, either through injectMembers or through
 * the static injectGeoMode2Service helper.
 */
package com.pribelix.android.sdk.internal.jobs;

import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceRefreshJob_MembersInjector implements MembersInjector<GeofenceRefreshJob> {
  private final Provider<GeoMode2Service> geoMode2ServiceProvider;

  public GeofenceRefreshJob_MembersInjector(Provider<GeoMode2Service> geoMode2ServiceProvider) {
    this.geoMode2ServiceProvider = geoMode2ServiceProvider;
  }

  public static MembersInjector<GeofenceRefreshJob> create(
      Provider<GeoMode2Service> geoMode2ServiceProvider) {
    return new GeofenceRefreshJob_MembersInjector(geoMode2ServiceProvider);
  }

  @Override
  public void injectMembers(GeofenceRefreshJob instance) {
    // Asks the provider for a value on every call, so each injected job gets whatever the provider
    // hands out at that moment.
    injectGeoMode2Service(instance, geoMode2ServiceProvider.get());
  }

  public static void injectGeoMode2Service(
      GeofenceRefreshJob instance, GeoMode2Service geoMode2Service) {
    // The direct write compiles only because this class shares the job's package and the field is
    // package-private.
    instance.geoMode2Service = geoMode2Service;
  }
}
