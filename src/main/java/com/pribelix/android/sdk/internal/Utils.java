package com.pribelix.android.sdk.internal;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

/**
 * PribeLix utility class
 */
public class Utils {

    @Inject
    public Utils() {
    }

    /**
     * The resource ID number for the current app icon.
     *
     * @return icon ID
     */
    public int getApplicationIcon(Context context) {
        // Callers may pass an Activity or Service. The icon is always read from the application's
        // info.
        Application application;
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }
        return application.getApplicationInfo().icon;
    }

    /**
     * Generate a pending intent for a particular action name
     */
    public PendingIntent getPendingIntentBroadcast(Context context, String action, Class<?> receiverClazz) {
        Intent intent = new Intent(context, receiverClazz);
        if (action != null) {
            intent.setAction(action);
        }
        // Request code 0 is fixed, so calls with the same receiver and action match one
        // PendingIntent. FLAG_CANCEL_CURRENT cancels the existing one before the new one is
        // created. It is mutable, since location services add their results to it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Generate a pending intent for a particular activity
     */
    public PendingIntent getPendingIntentActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
