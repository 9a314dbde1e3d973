package com.pribelix.android.sdk.dagger;

import android.content.Context;

import com.pribelix.android.sdk.ActivityLifecycleCallbacks;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.internal.jobs.GeofenceRefreshJob;
import com.pribelix.android.sdk.internal.jobs.GeofenceTransitionJob;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationJob;
import com.pribelix.android.sdk.internal.jobs.SessionEndJob;
import com.pribelix.android.sdk.internal.notification.remote.OLFCMInstanceIDListenerService;
import com.pribelix.android.sdk.internal.notification.remote.OLFCMListenerService;

import dagger.BindsInstance;
import dagger.Component;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Set of components that are available to be injected with PribeLixSDK specific dagger modules
 */
@Singleton
@Component (
        modules = {AppModule.class, JobModule.class, GoogleLocationServicesModule.class}
)
public interface AppComponent {

    /**
     * inject dependencies into PribeLix instance
     */
    void inject(PribeLix pribeLix);

    /**
     * inject dependencies into ActivityLifecycleCallbacks instance
     */
    void inject(ActivityLifecycleCallbacks callbacks);

    /**
     * inject dependencies into GeoBroadcastReceiver instance
     */
    void inject(GeoBroadcastReceiver receiver);

    /**
     * inject dependencies into SessionEndJob instance
     */
    void inject(SessionEndJob job);

    /**
     * inject dependencies into LocalNotificationJob instance
     */
    void inject(LocalNotificationJob job);

    /**
     * inject dependencies into GeofenceTransitionJob instance
     */
    void inject(GeofenceTransitionJob job);

    /**
     * inject dependencies into GeofenceRefreshJob instance
     */
    void inject(GeofenceRefreshJob job);

    /**
     * inject dependencies into OLFCMListenerService instance
     */
    void inject(OLFCMListenerService service);

    /**
     * inject dependencies into OLFCMInstanceIDListenerService instance
     */
    void inject(OLFCMInstanceIDListenerService service);

    // All three values must be set before build(), or build() throws IllegalStateException. Each
    // is bound as given, and each build() creates a separate graph with its own singletons.
    @Component.Builder
    interface Builder {

        /**
         * Every Context injected in the graph is this instance. It is used for system services,
         * settings, job scheduling and location.
         */
        @BindsInstance
        Builder applicationContext(Context context);

        @BindsInstance
        Builder options(Options options);

        @BindsInstance
        Builder hasGoogleDependencies(@Named("HasGoogleDependencies") Boolean hasGoogleDependencies);

        AppComponent build();
    }
}
