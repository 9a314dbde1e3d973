/*
 * Supplies PayloadBuilder instances for dependency injection; each get() reads Settings from its
 * provider and constructs a new PayloadBuilder, so this factory never shares one instance.
 */
package com.pribelix.android.sdk.internal.network;

import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PayloadBuilder_Factory implements Factory<PayloadBuilder> {
  private final Provider<Settings> settingsProvider;

  public PayloadBuilder_Factory(Provider<Settings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public PayloadBuilder get() {
    return new PayloadBuilder(settingsProvider.get());
  }

  public static PayloadBuilder_Factory create(Provider<Settings> settingsProvider) {
    return new PayloadBuilder_Factory(settingsProvider);
  }
}
