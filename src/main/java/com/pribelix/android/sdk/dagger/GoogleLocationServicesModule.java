/*
 * Dagger module that supplies the Google fused location client when the HasGoogleDependencies flag
 * is true and null otherwise.
 */
package com.pribelix.android.sdk.dagger;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import dagger.Provides;

import javax.inject.Named;

@dagger.Module
public abstract class GoogleLocationServicesModule {

    @Provides
    @Nullable
    static FusedLocationProviderClient provideFusedLocationProviderClient(@Named("HasGoogleDependencies") Boolean hasGoogleDependencies, Context applicationContext) {
        // With false, LocationServices is not called at all.
        return hasGoogleDependencies ? LocationServices.getFusedLocationProviderClient(applicationContext) : null;
    }
}
