package com.pribelix.android.sdk.internal.notification.remote;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.log.Logger;

import javax.inject.Inject;

/**
 * This class listens for changes in your registration token, and submits them to Pribelix if they are detected
 */
public class OLFCMInstanceIDListenerService extends FirebaseInstanceIdService {

    @Inject
    RemoteNotificationService remoteNotificationService;

    // overriding the onCreate function to inject in the remote notification service, needed to push the new token
    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must run after super.onCreate() and before onTokenRefresh reads the field. It
        // requires the PribeLix instance to be set up.
        PribeLix.getInstance().getAppComponent().inject(this);
    }

    /**
     * A method which is called when the registration token changes
     * It re-registers the new token with pribelix
     */
    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.d("InstanceIDListener", "Refreshed device token: " + refreshedToken);

        // The token is passed on as is, even if it is null.
        remoteNotificationService.registerDeviceWithToken(refreshedToken);

    }

}
