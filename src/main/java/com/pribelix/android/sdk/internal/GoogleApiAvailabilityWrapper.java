/*
 * Reduces the Play services availability check to a boolean: only the SUCCESS result counts, so
 * services that are missing, outdated or disabled all give false.
 */
package com.pribelix.android.sdk.internal;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Tells whether Google Play services can be used on this device, which the SDK's location
 * features need.
 */
public class GoogleApiAvailabilityWrapper {

    public static boolean isGoogleApiAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
