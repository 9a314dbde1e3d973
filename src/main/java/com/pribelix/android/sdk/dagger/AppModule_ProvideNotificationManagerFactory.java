/*
 * Dagger factory that asks AppModule for the NotificationManager of the context supplied by its
 * provider, with a static create helper and a proxy that takes the context directly.
 */
package com.pribelix.android.sdk.dagger;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.Nullable;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppModule_ProvideNotificationManagerFactory
    implements Factory<NotificationManager> {
  private final Provider<Context> applicationContextProvider;

  public AppModule_ProvideNotificationManagerFactory(
      Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  @Nullable
  public NotificationManager get() {
    // The context provider is read on every get, so each call does a new system service lookup,
    // and the result may be null.
    return AppModule.provideNotificationManager(applicationContextProvider.get());
  }

  public static AppModule_ProvideNotificationManagerFactory create(
      Provider<Context> applicationContextProvider) {
    return new AppModule_ProvideNotificationManagerFactory(applicationContextProvider);
  }

  @Nullable
  public static NotificationManager proxyProvideNotificationManager(Context applicationContext) {
    return AppModule.provideNotificationManager(applicationContext);
  }
}
