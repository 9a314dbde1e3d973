/*
 * Fills the geo service field of a GeoBroadcastReceiver after it is built. injectMembers takes a
 * GeoMode2Service from the provider on each call and passes it to the static
 * injectGeoMode2Service, which writes the receiver's field directly.
 */
package com.pribelix.android.sdk;

import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeoBroadcastReceiver_MembersInjector
    implements MembersInjector<GeoBroadcastReceiver> {
  private final Provider<GeoMode2Service> geoMode2ServiceProvider;

  public GeoBroadcastReceiver_MembersInjector(Provider<GeoMode2Service> geoMode2ServiceProvider) {
    this.geoMode2ServiceProvider = geoMode2ServiceProvider;
  }

  public static MembersInjector<GeoBroadcastReceiver> create(
      Provider<GeoMode2Service> geoMode2ServiceProvider) {
    return new GeoBroadcastReceiver_MembersInjector(geoMode2ServiceProvider);
  }

  @Override
  public void injectMembers(GeoBroadcastReceiver instance) {
    // A fresh provider lookup on every injection; whether the instance is shared depends on the
    // provider's scope.
    injectGeoMode2Service(instance, geoMode2ServiceProvider.get());
  }

  /**
   * Static, so a caller that already holds the service can assign it without a provider; it
   * replaces any earlier value.
   */
  public static void injectGeoMode2Service(
      GeoBroadcastReceiver instance, GeoMode2Service geoMode2Service) {
    instance.geoMode2Service = geoMode2Service;
  }
}
