/*
 * Sets the two service fields of a LocalNotificationJob: its notification sender and its local
 * notification service. create and the constructor only keep the providers, and nothing is fetched
 * until injectMembers runs. injectMembers takes one value from each provider and passes it to the
 * matching static setter. The setters write the job's fields directly, so either one can be called
 * alone, for instance to put a test double into a single field.
 */
package com.pribelix.android.sdk.internal.jobs;

import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocalNotificationJob_MembersInjector implements MembersInjector<LocalNotificationJob> {
  private final Provider<NotificationSender> notificationSenderProvider;

  private final Provider<LocalNotificationService> localNotificationServiceProvider;

  public LocalNotificationJob_MembersInjector(
      Provider<NotificationSender> notificationSenderProvider,
      Provider<LocalNotificationService> localNotificationServiceProvider) {
    this.notificationSenderProvider = notificationSenderProvider;
    this.localNotificationServiceProvider = localNotificationServiceProvider;
  }

  public static MembersInjector<LocalNotificationJob> create(
      Provider<NotificationSender> notificationSenderProvider,
      Provider<LocalNotificationService> localNotificationServiceProvider) {
    return new LocalNotificationJob_MembersInjector(
        notificationSenderProvider, localNotificationServiceProvider);
  }

  @Override
  public void injectMembers(LocalNotificationJob instance) {
    // The sender is set before the local notification service, but each setter touches only its
    // own field, so the order does not change the result.
    injectNotificationSender(instance, notificationSenderProvider.get());
    injectLocalNotificationService(instance, localNotificationServiceProvider.get());
  }

  public static void injectNotificationSender(
      LocalNotificationJob instance, NotificationSender notificationSender) {
    instance.notificationSender = notificationSender;
  }

  public static void injectLocalNotificationService(
      LocalNotificationJob instance, LocalNotificationService localNotificationService) {
    instance.localNotificationService = localNotificationService;
  }
}
