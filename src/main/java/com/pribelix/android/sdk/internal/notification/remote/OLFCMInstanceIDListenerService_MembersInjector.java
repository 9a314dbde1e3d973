/*
 * Sets the remoteNotificationService field of an OLFCMInstanceIDListenerService. injectMembers
 * fetches a value from the provider each time and hands it to the static setter. The setter writes
 * the field directly, which requires the field to be visible within this package.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OLFCMInstanceIDListenerService_MembersInjector implements MembersInjector<OLFCMInstanceIDListenerService> {
  private final Provider<RemoteNotificationService> remoteNotificationServiceProvider;

  public OLFCMInstanceIDListenerService_MembersInjector(Provider<RemoteNotificationService> remoteNotificationServiceProvider) {
    this.remoteNotificationServiceProvider = remoteNotificationServiceProvider;
  }

  public static MembersInjector<OLFCMInstanceIDListenerService> create(Provider<RemoteNotificationService> remoteNotificationServiceProvider) {
    return new OLFCMInstanceIDListenerService_MembersInjector(remoteNotificationServiceProvider);
  }

  @Override
  public void injectMembers(OLFCMInstanceIDListenerService instance) {
    // Runs once per injected service object, and the provider decides whether those objects share
    // one value.
    injectRemoteNotificationService(instance, remoteNotificationServiceProvider.get());
  }

  public static void injectRemoteNotificationService(OLFCMInstanceIDListenerService instance, RemoteNotificationService remoteNotificationService) {
    instance.remoteNotificationService = remoteNotificationService;
  }
}
