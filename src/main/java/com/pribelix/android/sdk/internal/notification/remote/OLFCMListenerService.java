/*
 * Receives Firebase Cloud Messaging messages and passes each one to the injected
 * NotificationSender. The field is filled from the PribeLix app component in onCreate, so the
 * PribeLix instance must be set up before this service starts receiving messages.
 */
package com.pribelix.android.sdk.internal.notification.remote;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.notification.NotificationSender;

import javax.inject.Inject;

public class OLFCMListenerService extends FirebaseMessagingService {

    @Inject
    NotificationSender notificationSender;

    // overriding the onCreate function to inject in the notification sender service
    @Override
    public void onCreate() {
        super.onCreate();
        PribeLix.getInstance().getAppComponent().inject(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        notificationSender.sendNotification(message);
    }

}
