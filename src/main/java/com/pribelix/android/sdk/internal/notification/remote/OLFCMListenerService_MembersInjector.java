/*
 * Puts a NotificationSender into an OLFCMListenerService's notificationSender field. injectMembers
 * takes one from the provider, and the static setter performs the assignment and can be called on
 * its own.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import com.pribelix.android.sdk.internal.notification.NotificationSender;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OLFCMListenerService_MembersInjector implements MembersInjector<OLFCMListenerService> {
  private final Provider<NotificationSender> notificationSenderProvider;

  public OLFCMListenerService_MembersInjector(Provider<NotificationSender> notificationSenderProvider) {
    this.notificationSenderProvider = notificationSenderProvider;
  }

  public static MembersInjector<OLFCMListenerService> create(Provider<NotificationSender> notificationSenderProvider) {
    return new OLFCMListenerService_MembersInjector(notificationSenderProvider);
  }

  @Override
  public void injectMembers(OLFCMListenerService instance) {
    // The provider is asked again on every call.
    injectNotificationSender(instance, notificationSenderProvider.get());
  }

  public static void injectNotificationSender(OLFCMListenerService instance, NotificationSender notificationSender) {
    // Overwrites any sender already set, so injecting twice leaves the second value.
    instance.notificationSender = notificationSender;
  }
}
