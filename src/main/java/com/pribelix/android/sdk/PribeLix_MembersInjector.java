/*
 * Fills the dependency fields of a PribeLix object for Dagger: one Provider per field is captured
 * at construction, and injectMembers asks each provider for a value once and writes it into the
 * matching field through a static setter. The setters assign PribeLix's package-private fields
 * directly, so this class must stay in the same package as PribeLix. PribeLix's constructor runs
 * its injection before it reads settings, configService, utils and the other fields, so all of
 * these writes complete before any of those fields is used.
 */
package com.pribelix.android.sdk;

import android.app.NotificationManager;

import com.pribelix.android.sdk.inbox.InboxUtility;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.event.EventService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.internal.tracking.tag.TagService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PribeLix_MembersInjector implements MembersInjector<PribeLix> {
    /**
     * Each provider is held rather than its value, so every injectMembers call makes a fresh
     * get(); whether that yields a shared or a new object is up to the provider.
     */
    private final Provider<InterstitialService> interstitialServiceProvider;

    private final Provider<GeoMode2Service> geoMode2ServiceProvider;

    private final Provider<SessionService> sessionServiceProvider;

    private final Provider<RemoteNotificationService> remoteNotificationServiceProvider;

    private final Provider<LocalNotificationService> localNotificationServiceProvider;

    private final Provider<TagService> tagServiceProvider;

    private final Provider<EventService> eventServiceProvider;

    private final Provider<ConfigService> configServiceProvider;

    private final Provider<Settings> settingsProvider;

    private final Provider<InboxUtility> inboxUtilityProvider;

    private final Provider<LocationSettings> locationSettingsProvider;

    private final Provider<Utils> utilsProvider;

    private final Provider<NotificationManager> notificationManagerProvider;

    /**
     * Parameters arrive in the same order as the fields, and every parameter has a distinct
     * Provider type, so passing one in the wrong position fails at compile time.
     */
    public PribeLix_MembersInjector(
            Provider<InterstitialService> interstitialServiceProvider,
            Provider<GeoMode2Service> geoMode2ServiceProvider,
            Provider<SessionService> sessionServiceProvider,
            Provider<RemoteNotificationService> remoteNotificationServiceProvider,
            Provider<LocalNotificationService> localNotificationServiceProvider,
            Provider<TagService> tagServiceProvider,
            Provider<EventService> eventServiceProvider,
            Provider<ConfigService> configServiceProvider,
            Provider<Settings> settingsProvider,
            Provider<InboxUtility> inboxUtilityProvider,
            Provider<LocationSettings> locationSettingsProvider,
            Provider<Utils> utilsProvider,
            Provider<NotificationManager> notificationManagerProvider) {
        this.interstitialServiceProvider = interstitialServiceProvider;
        this.geoMode2ServiceProvider = geoMode2ServiceProvider;
        this.sessionServiceProvider = sessionServiceProvider;
        this.remoteNotificationServiceProvider = remoteNotificationServiceProvider;
        this.localNotificationServiceProvider = localNotificationServiceProvider;
        this.tagServiceProvider = tagServiceProvider;
        this.eventServiceProvider = eventServiceProvider;
        this.configServiceProvider = configServiceProvider;
        this.settingsProvider = settingsProvider;
        this.inboxUtilityProvider = inboxUtilityProvider;
        this.locationSettingsProvider = locationSettingsProvider;
        this.utilsProvider = utilsProvider;
        this.notificationManagerProvider = notificationManagerProvider;
    }

    /**
     * This static factory only forwards its thirteen providers to the constructor, giving callers
     * a MembersInjector<PribeLix> without naming this class's constructor.
     */
    public static MembersInjector<PribeLix> create(
            Provider<InterstitialService> interstitialServiceProvider,
            Provider<GeoMode2Service> geoMode2ServiceProvider,
            Provider<SessionService> sessionServiceProvider,
            Provider<RemoteNotificationService> remoteNotificationServiceProvider,
            Provider<LocalNotificationService> localNotificationServiceProvider,
            Provider<TagService> tagServiceProvider,
            Provider<EventService> eventServiceProvider,
            Provider<ConfigService> configServiceProvider,
            Provider<Settings> settingsProvider,
            Provider<InboxUtility> inboxUtilityProvider,
            Provider<LocationSettings> locationSettingsProvider,
            Provider<Utils> utilsProvider,
            Provider<NotificationManager> notificationManagerProvider) {
        return new PribeLix_MembersInjector(
                interstitialServiceProvider,
                geoMode2ServiceProvider,
                sessionServiceProvider,
                remoteNotificationServiceProvider,
                localNotificationServiceProvider,
                tagServiceProvider,
                eventServiceProvider,
                configServiceProvider,
                settingsProvider,
                inboxUtilityProvider,
                locationSettingsProvider,
                utilsProvider,
                notificationManagerProvider);
    }

    /**
     * Writes all thirteen fields in a fixed order with no null checks; a provider that throws
     * stops the sequence and leaves the fields after it unassigned.
     */
    @Override
    public void injectMembers(PribeLix instance) {
        injectInterstitialService(instance, interstitialServiceProvider.get());
        // A null from this provider is stored as is. PribeLix marks the field @Nullable and
        // checks it before use.
        injectGeoMode2Service(instance, geoMode2ServiceProvider.get());
        // PribeLix's public methods delegate to these services without null checks, so each must
        // be assigned here before such a call.
        injectSessionService(instance, sessionServiceProvider.get());
        injectRemoteNotificationService(instance, remoteNotificationServiceProvider.get());
        injectLocalNotificationService(instance, localNotificationServiceProvider.get());
        injectTagService(instance, tagServiceProvider.get());
        injectEventService(instance, eventServiceProvider.get());
        injectConfigService(instance, configServiceProvider.get());
        // The PribeLix constructor reads Settings first after injection (setAppKey, setAppIcon and
        // more), so it must be set by the time injectMembers returns.
        injectSettings(instance, settingsProvider.get());
        injectInboxUtility(instance, inboxUtilityProvider.get());
        injectLocationSettings(instance, locationSettingsProvider.get());
        injectUtils(instance, utilsProvider.get());
        // A null NotificationManager is kept as well; PribeLix checks it only on API 26 and later,
        // when it creates its default notification channel, and logs an error instead if it is
        // null.
        injectNotificationManager(instance, notificationManagerProvider.get());
    }

    /**
     * Each static setter is a plain field write with no checks, and because it is public static it
     * can assign a single field from a value already at hand, without a Provider.
     */
    public static void injectInterstitialService(PribeLix instance, InterstitialService interstitialService) {
        instance.interstitialService = interstitialService;
    }

    /**
     * Passing null here clears the geo service, which makes PribeLix's config callback return
     * before handling any geo config.
     */
    public static void injectGeoMode2Service(PribeLix instance, GeoMode2Service geoMode2Service) {
        instance.geoMode2Service = geoMode2Service;
    }

    public static void injectSessionService(PribeLix instance, SessionService sessionService) {
        instance.sessionService = sessionService;
    }

    public static void injectRemoteNotificationService(PribeLix instance, RemoteNotificationService remoteNotificationService) {
        instance.remoteNotificationService = remoteNotificationService;
    }

    public static void injectLocalNotificationService(PribeLix instance, LocalNotificationService localNotificationService) {
        instance.localNotificationService = localNotificationService;
    }

    public static void injectTagService(PribeLix instance, TagService tagService) {
        instance.tagService = tagService;
    }

    public static void injectEventService(PribeLix instance, EventService eventService) {
        instance.eventService = eventService;
    }

    public static void injectConfigService(PribeLix instance, ConfigService configService) {
        instance.configService = configService;
    }

    public static void injectSettings(PribeLix instance, Settings settings) {
        instance.settings = settings;
    }

    public static void injectInboxUtility(PribeLix instance, InboxUtility inboxUtility) {
        instance.inboxUtility = inboxUtility;
    }

    public static void injectLocationSettings(PribeLix instance, LocationSettings locationSettings) {
        instance.locationSettings = locationSettings;
    }

    public static void injectUtils(PribeLix instance, Utils utils) {
        instance.utils = utils;
    }

    public static void injectNotificationManager(PribeLix instance, NotificationManager notificationManager) {
        instance.notificationManager = notificationManager;
    }
}
