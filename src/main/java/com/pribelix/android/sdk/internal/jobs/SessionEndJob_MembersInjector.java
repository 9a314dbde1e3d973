/*
 * Puts a SessionService from the provider into a SessionEndJob's sessionService field.
 * injectMembers fetches the value, and the static setter does the assignment and can be used on
 * its own.
 */
package com.pribelix.android.sdk.internal.jobs;

import com.pribelix.android.sdk.internal.tracking.session.SessionService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionEndJob_MembersInjector implements MembersInjector<SessionEndJob> {
  private final Provider<SessionService> sessionServiceProvider;

  public SessionEndJob_MembersInjector(Provider<SessionService> sessionServiceProvider) {
    this.sessionServiceProvider = sessionServiceProvider;
  }

  public static MembersInjector<SessionEndJob> create(Provider<SessionService> sessionServiceProvider) {
    return new SessionEndJob_MembersInjector(sessionServiceProvider);
  }

  @Override
  public void injectMembers(SessionEndJob instance) {
    // A value is fetched for every job injected and is never cached here.
    injectSessionService(instance, sessionServiceProvider.get());
  }

  public static void injectSessionService(SessionEndJob instance, SessionService sessionService) {
    instance.sessionService = sessionService;
  }
}
