/*
 * Builds an InboxInfo for injection from context and settings providers, queried on each get.
 */
package com.pribelix.android.sdk.internal.content.inbox;

import android.content.Context;

import com.pribelix.android.sdk.internal.settings.Settings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxInfo_Factory implements Factory<InboxInfo> {
  private final Provider<Context> contextProvider;

  private final Provider<Settings> settingsProvider;

  public InboxInfo_Factory(
      Provider<Context> contextProvider,
      Provider<Settings> settingsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public InboxInfo get() {
    // A new InboxInfo on every call; instances still share data, because all of them read and
    // write the same preferences file.
    return new InboxInfo(contextProvider.get(), settingsProvider.get());
  }

  /**
   * Static helper equal to the constructor that takes the two providers in the same order.
   */
  public static InboxInfo_Factory create(
      Provider<Context> contextProvider,
      Provider<Settings> settingsProvider) {
    return new InboxInfo_Factory(contextProvider, settingsProvider);
  }
}
