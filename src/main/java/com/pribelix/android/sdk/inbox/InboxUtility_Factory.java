/*
 * Builds an InboxUtility for injection from six providers, one for each constructor argument. The
 * providers are stored as they are and queried only when get runs, so dependencies are resolved at
 * that point and not when the factory is made.
 */
package com.pribelix.android.sdk.inbox;

import android.content.Context;

import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.inbox.InboxInfo;
import com.pribelix.android.sdk.internal.content.inbox.InboxService;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.event.EventService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InboxUtility_Factory implements Factory<InboxUtility> {
  /**
   * Each field keeps a provider rather than its value, so every get asks for current instances.
   */
  private final Provider<Context> contextProvider;

  private final Provider<InboxInfo> inboxInfoProvider;

  private final Provider<Settings> settingsProvider;

  private final Provider<InboxService> inboxServiceProvider;

  private final Provider<ConfigService> configServiceProvider;

  private final Provider<EventService> eventServiceProvider;

  /**
   * Takes the providers in the same order as InboxUtility's constructor arguments, which get
   * relies on.
   */
  public InboxUtility_Factory(
      Provider<Context> contextProvider,
      Provider<InboxInfo> inboxInfoProvider,
      Provider<Settings> settingsProvider,
      Provider<InboxService> inboxServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<EventService> eventServiceProvider) {
    this.contextProvider = contextProvider;
    this.inboxInfoProvider = inboxInfoProvider;
    this.settingsProvider = settingsProvider;
    this.inboxServiceProvider = inboxServiceProvider;
    this.configServiceProvider = configServiceProvider;
    this.eventServiceProvider = eventServiceProvider;
  }

  @Override
  public InboxUtility get() {
    // Calls the constructor on every get. The factory keeps no instance, so single-instance
    // behaviour for the @Singleton class needs caching outside it.
    return new InboxUtility(contextProvider.get(), inboxInfoProvider.get(), settingsProvider.get(), inboxServiceProvider.get(), configServiceProvider.get(), eventServiceProvider.get());
  }

  /**
   * Static helper equal to the constructor that takes the six providers in the same order.
   */
  public static InboxUtility_Factory create(
      Provider<Context> contextProvider,
      Provider<InboxInfo> inboxInfoProvider,
      Provider<Settings> settingsProvider,
      Provider<InboxService> inboxServiceProvider,
      Provider<ConfigService> configServiceProvider,
      Provider<EventService> eventServiceProvider) {
    return new InboxUtility_Factory(contextProvider, inboxInfoProvider, settingsProvider, inboxServiceProvider, configServiceProvider, eventServiceProvider);
  }
}
