/*
 * Fills the session service field of an ActivityLifecycleCallbacks after it is constructed.
 * injectMembers takes a value from the provider on each call and passes it to the static
 * injectSessionService, which writes the package-private field directly.
 */
package com.pribelix.android.sdk;

import com.pribelix.android.sdk.internal.tracking.session.SessionService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLifecycleCallbacks_MembersInjector implements MembersInjector<ActivityLifecycleCallbacks> {
  private final Provider<SessionService> sessionServiceProvider;

  public ActivityLifecycleCallbacks_MembersInjector(Provider<SessionService> sessionServiceProvider) {
    this.sessionServiceProvider = sessionServiceProvider;
  }

  public static MembersInjector<ActivityLifecycleCallbacks> create(Provider<SessionService> sessionServiceProvider) {
    return new ActivityLifecycleCallbacks_MembersInjector(sessionServiceProvider);
  }

  @Override
  public void injectMembers(ActivityLifecycleCallbacks instance) {
    // The provider is queried on every call, so whether the same SessionService comes back depends
    // on how that provider is scoped.
    injectSessionService(instance, sessionServiceProvider.get());
  }

  /**
   * Static, so a caller that already holds a SessionService can assign it without a provider; it
   * overwrites any earlier value.
   */
  public static void injectSessionService(ActivityLifecycleCallbacks instance, SessionService sessionService) {
    instance.sessionService = sessionService;
  }
}
