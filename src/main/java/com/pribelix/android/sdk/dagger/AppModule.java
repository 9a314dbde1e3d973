/*
 * Dagger module whose static provider methods hand out the system NotificationManager and a
 * GeoMode2Service chosen by the HasGoogleDependencies flag that is bound in the component builder.
 */
package com.pribelix.android.sdk.dagger;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.Nullable;

import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2ServiceImpl;

import dagger.Lazy;
import dagger.Provides;

import javax.inject.Named;

/**
 * Provides PribeLixSDK specific dependencies
 */
@dagger.Module
public abstract class AppModule {

    @Provides
    @Nullable
    static NotificationManager provideNotificationManager(Context applicationContext) {
        // Unscoped, so the lookup runs again on every request; the @Nullable mark lets injection
        // sites accept a null result.
        return (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Provides
    @Nullable
    static GeoMode2Service provideGeoMode2Service(@Named("HasGoogleDependencies") Boolean hasGoogleDependencies, Lazy<GeoMode2ServiceImpl> geoMode2ServiceLazy) {
        // GeoMode2ServiceImpl is only created when the Google dependencies are present
        return hasGoogleDependencies ? geoMode2ServiceLazy.get() : null;
    }
}
