/*
 * Wires the SDK object graph: the builder takes the application context, Options and the
 * Google-dependencies flag, rejects null or missing values, and initialize turns them into a web
 * of providers. Providers wrapped in DoubleCheck.provider hold one instance for the life of this
 * component, such as Settings, HttpClient, SessionService and ConfigService, while the private
 * getX helpers build fresh objects on every call from those shared singletons. Each public inject
 * call forwards to an injectX method that writes dependencies into the given object through the
 * generated members injectors. All wiring happens in the constructor, so injections work as soon
 * as build returns.
 */
package com.pribelix.android.sdk.dagger;

import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.ActivityLifecycleCallbacks;
import com.pribelix.android.sdk.ActivityLifecycleCallbacks_MembersInjector;
import com.pribelix.android.sdk.GeoBroadcastReceiver;
import com.pribelix.android.sdk.GeoBroadcastReceiver_MembersInjector;
import com.pribelix.android.sdk.Options;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.android.sdk.PribeLix_MembersInjector;
import com.pribelix.android.sdk.inbox.InboxUtility;
import com.pribelix.android.sdk.inbox.InboxUtility_Factory;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.Utils_Factory;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.config.ConfigService_Factory;
import com.pribelix.android.sdk.internal.content.inbox.InboxInfo_Factory;
import com.pribelix.android.sdk.internal.content.inbox.InboxService_Factory;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService_Factory;
import com.pribelix.android.sdk.internal.jobs.GeofenceRefreshJob;
import com.pribelix.android.sdk.internal.jobs.GeofenceRefreshJob_MembersInjector;
import com.pribelix.android.sdk.internal.jobs.GeofenceTransitionJob;
import com.pribelix.android.sdk.internal.jobs.GeofenceTransitionJob_MembersInjector;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationJob;
import com.pribelix.android.sdk.internal.jobs.LocalNotificationJob_MembersInjector;
import com.pribelix.android.sdk.internal.jobs.SessionEndJob;
import com.pribelix.android.sdk.internal.jobs.SessionEndJob_MembersInjector;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2ServiceImpl_Factory;
import com.pribelix.android.sdk.internal.location.geo.GeofenceApi_Factory;
import com.pribelix.android.sdk.internal.location.geo.GeofenceRequester_Factory;
import com.pribelix.android.sdk.internal.location.geo.GeofenceTransitionState;
import com.pribelix.android.sdk.internal.location.geo.GeofenceTransitionState_Factory;
import com.pribelix.android.sdk.internal.location.geo.LocationMonitor_Factory;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings_Factory;
import com.pribelix.android.sdk.internal.location.geo.SignificantLocation;
import com.pribelix.android.sdk.internal.location.geo.SignificantLocation_Factory;
import com.pribelix.android.sdk.internal.network.HttpClient;
import com.pribelix.android.sdk.internal.network.HttpClient_Factory;
import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.network.PayloadBuilder_Factory;
import com.pribelix.android.sdk.internal.notification.NotificationSender;
import com.pribelix.android.sdk.internal.notification.NotificationSender_Factory;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;
import com.pribelix.android.sdk.internal.notification.remote.OLFCMInstanceIDListenerService;
import com.pribelix.android.sdk.internal.notification.remote.OLFCMInstanceIDListenerService_MembersInjector;
import com.pribelix.android.sdk.internal.notification.remote.OLFCMListenerService;
import com.pribelix.android.sdk.internal.notification.remote.OLFCMListenerService_MembersInjector;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService_Factory;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.settings.Settings_Factory;
import com.pribelix.android.sdk.internal.tracking.event.EventService;
import com.pribelix.android.sdk.internal.tracking.event.EventService_Factory;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService_Factory;
import com.pribelix.android.sdk.internal.tracking.tag.TagService;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Wraps the builder's context with InstanceFactory so factories can take it as a Provider; get
   * returns the same object each time.
   */
  private Provider<Context> applicationContextProvider;

  /**
   * Held through DoubleCheck.provider, so every consumer in this component, direct or through a
   * factory, shares one Settings.
   */
  private Provider<Settings> settingsProvider;

  private Provider<HttpClient> httpClientProvider;

  /**
   * Kept as the concrete factory type and not wrapped in DoubleCheck, so this component caches no
   * PayloadBuilder.
   */
  private PayloadBuilder_Factory payloadBuilderProvider;

  private Provider<InterstitialService> interstitialServiceProvider;

  /**
   * Raw flag read by getGeoMode2Service; hasGoogleDependenciesProvider holds the same value for
   * factories that need a Provider.
   */
  private Boolean hasGoogleDependencies;

  private Provider<GeofenceTransitionState> geofenceTransitionStateProvider;

  private Provider<LocationSettings> locationSettingsProvider;

  private Provider<Boolean> hasGoogleDependenciesProvider;

  /**
   * Not wrapped in DoubleCheck, so this component keeps no cached client; it reaches
   * SignificantLocation as a provider.
   */
  private GoogleLocationServicesModule_ProvideFusedLocationProviderClientFactory
      provideFusedLocationProviderClientProvider;

  private Provider<SignificantLocation> significantLocationProvider;

  private GeofenceRequester_Factory geofenceRequesterProvider;

  private LocationMonitor_Factory locationMonitorProvider;

  private Provider<ConfigService> configServiceProvider;

  private GeofenceApi_Factory geofenceApiProvider;

  private AppModule_ProvideNotificationManagerFactory provideNotificationManagerProvider;

  private Provider<Options> optionsProvider;

  private NotificationSender_Factory notificationSenderProvider;

  /**
   * Not wrapped in DoubleCheck.provider, so this component caches no GeoMode2ServiceImpl;
   * getGeoMode2Service draws from it through a new Lazy per call.
   */
  private GeoMode2ServiceImpl_Factory geoMode2ServiceImplProvider;

  private RemoteNotificationService_Factory remoteNotificationServiceProvider;

  private Provider<JobManager> provideJobManagerProvider;

  private Provider<SessionService> sessionServiceProvider;

  /**
   * Raw context for the getX helpers, which call constructors directly instead of going through
   * providers.
   */
  private Context applicationContext;

  private InboxInfo_Factory inboxInfoProvider;

  private InboxService_Factory inboxServiceProvider;

  private EventService_Factory eventServiceProvider;

  private Provider<InboxUtility> inboxUtilityProvider;

  /**
   * Raw Options, passed straight into NotificationSender by getNotificationSender.
   */
  private Options options;

  /**
   * Private, so the way in is builder().build(), which has already checked that all three inputs
   * are set.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Returns null when the flag is false; otherwise a new Lazy wraps the uncached impl factory, so
   * nothing is shared between calls at this level.
   */
  private GeoMode2Service getGeoMode2Service() {
    return AppModule.provideGeoMode2Service(
        hasGoogleDependencies, DoubleCheck.lazy(geoMode2ServiceImplProvider));
  }

  /**
   * A new RemoteNotificationService per call, though both of its arguments are the component's
   * singletons.
   */
  private RemoteNotificationService getRemoteNotificationService() {
    return new RemoteNotificationService(settingsProvider.get(), httpClientProvider.get());
  }

  /**
   * No caching here: the system service is looked up again for each consumer, and the result may
   * be null.
   */
  private NotificationManager getNotificationManager() {
    return AppModule.provideNotificationManager(applicationContext);
  }

  /**
   * Each call yields a new service holding the shared Settings, HttpClient and JobManager plus a
   * fresh NotificationManager lookup.
   */
  private LocalNotificationService getLocalNotificationService() {
    return new LocalNotificationService(
        settingsProvider.get(),
        httpClientProvider.get(),
        provideJobManagerProvider.get(),
        getNotificationManager());
  }

  private TagService getTagService() {
    return new TagService(settingsProvider.get(), httpClientProvider.get());
  }

  private PayloadBuilder getPayloadBuilder() {
    return new PayloadBuilder(settingsProvider.get());
  }

  /**
   * EventService gets its own new PayloadBuilder, while Settings and HttpClient are the shared
   * singletons.
   */
  private EventService getEventService() {
    return new EventService(settingsProvider.get(), httpClientProvider.get(), getPayloadBuilder());
  }

  /**
   * A new Utils and a fresh NotificationManager lookup go into each sender; context and Options
   * are the raw builder values.
   */
  private NotificationSender getNotificationSender() {
    return new NotificationSender(
        applicationContext,
        settingsProvider.get(),
        httpClientProvider.get(),
        getNotificationManager(),
        new Utils(),
        options);
  }

  /**
   * Order matters: each factory captures the provider fields it receives when it is created, so a
   * provider must be assigned before any line that passes it on; moving settingsProvider below
   * payloadBuilderProvider, for example, would hand that factory a null.
   */
  private void initialize(final Builder builder) {

    this.applicationContextProvider =
        InstanceFactory.create(builder.applicationContext);
    // Settings is created on the first get and reused afterwards; DoubleCheck.provider locks that
    // first creation so concurrent callers still get one object.
    this.settingsProvider =
        DoubleCheck.provider(Settings_Factory.create(applicationContextProvider));
    this.httpClientProvider = DoubleCheck.provider(HttpClient_Factory.create());
    this.payloadBuilderProvider = PayloadBuilder_Factory.create(settingsProvider);
    // Singleton built from the shared Settings and HttpClient and the unscoped PayloadBuilder
    // factory.
    this.interstitialServiceProvider =
        DoubleCheck.provider(
            InterstitialService_Factory.create(
                settingsProvider, httpClientProvider, payloadBuilderProvider));
    this.hasGoogleDependencies = builder.hasGoogleDependencies;
    this.geofenceTransitionStateProvider =
        DoubleCheck.provider(GeofenceTransitionState_Factory.create(applicationContextProvider));
    this.locationSettingsProvider =
        DoubleCheck.provider(
            LocationSettings_Factory.create(
                applicationContextProvider, geofenceTransitionStateProvider));
    // Same Boolean as hasGoogleDependencies, wrapped so the fused-location factory can take it as
    // a Provider.
    this.hasGoogleDependenciesProvider = InstanceFactory.create(builder.hasGoogleDependencies);
    this.provideFusedLocationProviderClientProvider =
        GoogleLocationServicesModule_ProvideFusedLocationProviderClientFactory.create(
            hasGoogleDependenciesProvider, applicationContextProvider);
    this.significantLocationProvider =
        DoubleCheck.provider(
            SignificantLocation_Factory.create(
                applicationContextProvider,
                locationSettingsProvider,
                Utils_Factory.create(),
                provideFusedLocationProviderClientProvider));
    // Utils is not wrapped in DoubleCheck anywhere in this component, so its consumers do not
    // share one Utils through it.
    this.geofenceRequesterProvider =
        GeofenceRequester_Factory.create(
            applicationContextProvider, Utils_Factory.create());
    this.locationMonitorProvider =
        LocationMonitor_Factory.create(
            locationSettingsProvider,
            geofenceTransitionStateProvider,
            significantLocationProvider,
            geofenceRequesterProvider);
    this.configServiceProvider =
        DoubleCheck.provider(
            ConfigService_Factory.create(
                applicationContextProvider, settingsProvider, httpClientProvider));
    this.geofenceApiProvider =
        GeofenceApi_Factory.create(
            settingsProvider,
            httpClientProvider,
            locationSettingsProvider,
            locationMonitorProvider,
            configServiceProvider);
    this.provideNotificationManagerProvider =
        AppModule_ProvideNotificationManagerFactory.create(applicationContextProvider);
    this.optionsProvider = InstanceFactory.create(builder.options);
    this.notificationSenderProvider =
        NotificationSender_Factory.create(
            applicationContextProvider,
            settingsProvider,
            httpClientProvider,
            provideNotificationManagerProvider,
            Utils_Factory.create(),
            optionsProvider);
    // Needs location, network, geofence and notification providers, all assigned above, which is
    // why this line comes after them.
    this.geoMode2ServiceImplProvider =
        GeoMode2ServiceImpl_Factory.create(
            locationSettingsProvider,
            settingsProvider,
            httpClientProvider,
            locationMonitorProvider,
            geofenceApiProvider,
            notificationSenderProvider);
    this.remoteNotificationServiceProvider =
        RemoteNotificationService_Factory.create(settingsProvider, httpClientProvider);
    // JobManager from JobModule is a singleton, shared by SessionService and every
    // LocalNotificationService built here.
    this.provideJobManagerProvider =
        DoubleCheck.provider(JobModule_ProvideJobManagerFactory.create(applicationContextProvider));
    // SessionService depends on seven providers, all assigned above, and is itself held as a
    // singleton.
    this.sessionServiceProvider =
        DoubleCheck.provider(
            SessionService_Factory.create(
                applicationContextProvider,
                settingsProvider,
                httpClientProvider,
                interstitialServiceProvider,
                payloadBuilderProvider,
                remoteNotificationServiceProvider,
                provideJobManagerProvider));
    // Stored raw as well, for the getX helpers; InstanceFactory above wraps the same object.
    this.applicationContext = builder.applicationContext;
    this.inboxInfoProvider = InboxInfo_Factory.create(applicationContextProvider, settingsProvider);
    this.inboxServiceProvider =
        InboxService_Factory.create(httpClientProvider, payloadBuilderProvider, settingsProvider);
    this.eventServiceProvider =
        EventService_Factory.create(settingsProvider, httpClientProvider, payloadBuilderProvider);
    // InboxUtility is a singleton, yet the inbox info, inbox service and event service providers
    // it receives are unscoped factories.
    this.inboxUtilityProvider =
        DoubleCheck.provider(
            InboxUtility_Factory.create(
                applicationContextProvider,
                inboxInfoProvider,
                settingsProvider,
                inboxServiceProvider,
                configServiceProvider,
                eventServiceProvider));
    this.options = builder.options;
  }

  /**
   * Every public inject forwards to the matching private injectX, which fills the instance and
   * returns it.
   */
  @Override
  public void inject(PribeLix pribeLix) {
    injectPribeLix(pribeLix);
  }

  @Override
  public void inject(ActivityLifecycleCallbacks callbacks) {
    injectActivityLifecycleCallbacks(callbacks);
  }

  @Override
  public void inject(GeoBroadcastReceiver receiver) {
    injectGeoBroadcastReceiver(receiver);
  }

  @Override
  public void inject(SessionEndJob job) {
    injectSessionEndJob(job);
  }

  @Override
  public void inject(LocalNotificationJob job) {
    injectLocalNotificationJob(job);
  }

  @Override
  public void inject(GeofenceTransitionJob job) {
    injectGeofenceTransitionJob(job);
  }

  @Override
  public void inject(GeofenceRefreshJob job) {
    injectGeofenceRefreshJob(job);
  }

  @Override
  public void inject(OLFCMListenerService service) {
    injectOLFCMListenerService(service);
  }

  @Override
  public void inject(OLFCMInstanceIDListenerService service) {
    injectOLFCMInstanceIDListenerService(service);
  }

  /**
   * Injecting the same PribeLix twice replaces the unscoped services with new objects, while
   * the singleton fields keep identical instances. geoMode2Service and notificationManager may be
   * injected as null.
   */
  private PribeLix injectPribeLix(PribeLix instance) {
    PribeLix_MembersInjector.injectInterstitialService(
        instance, interstitialServiceProvider.get());
    PribeLix_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    PribeLix_MembersInjector.injectSessionService(instance, sessionServiceProvider.get());
    // Remote notification, local notification, tag and event services come from the getX helpers;
    // the other members come from singleton providers.
    PribeLix_MembersInjector.injectRemoteNotificationService(
        instance, getRemoteNotificationService());
    PribeLix_MembersInjector.injectLocalNotificationService(
        instance, getLocalNotificationService());
    PribeLix_MembersInjector.injectTagService(instance, getTagService());
    PribeLix_MembersInjector.injectEventService(instance, getEventService());
    PribeLix_MembersInjector.injectConfigService(instance, configServiceProvider.get());
    PribeLix_MembersInjector.injectSettings(instance, settingsProvider.get());
    PribeLix_MembersInjector.injectInboxUtility(instance, inboxUtilityProvider.get());
    PribeLix_MembersInjector.injectLocationSettings(instance, locationSettingsProvider.get());
    // A new Utils per injection, unlike the Settings and ConfigService singletons above.
    PribeLix_MembersInjector.injectUtils(instance, new Utils());
    PribeLix_MembersInjector.injectNotificationManager(instance, getNotificationManager());
    return instance;
  }

  /**
   * Shares the SessionService singleton with PribeLix and SessionEndJob.
   */
  private ActivityLifecycleCallbacks injectActivityLifecycleCallbacks(
      ActivityLifecycleCallbacks instance) {
    ActivityLifecycleCallbacks_MembersInjector.injectSessionService(
        instance, sessionServiceProvider.get());
    return instance;
  }

  /**
   * Receives null in place of a GeoMode2Service when the flag is false; the two geofence jobs
   * below are wired the same way.
   */
  private GeoBroadcastReceiver injectGeoBroadcastReceiver(GeoBroadcastReceiver instance) {
    GeoBroadcastReceiver_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    return instance;
  }

  private SessionEndJob injectSessionEndJob(SessionEndJob instance) {
    SessionEndJob_MembersInjector.injectSessionService(instance, sessionServiceProvider.get());
    return instance;
  }

  /**
   * Each job injection builds its own LocalNotificationService and NotificationSender, each doing
   * a separate NotificationManager lookup.
   */
  private LocalNotificationJob injectLocalNotificationJob(LocalNotificationJob instance) {
    LocalNotificationJob_MembersInjector.injectLocalNotificationService(
        instance, getLocalNotificationService());
    LocalNotificationJob_MembersInjector.injectNotificationSender(
        instance, getNotificationSender());
    return instance;
  }

  private GeofenceTransitionJob injectGeofenceTransitionJob(GeofenceTransitionJob instance) {
    GeofenceTransitionJob_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    return instance;
  }

  private GeofenceRefreshJob injectGeofenceRefreshJob(GeofenceRefreshJob instance) {
    GeofenceRefreshJob_MembersInjector.injectGeoMode2Service(instance, getGeoMode2Service());
    return instance;
  }

  /**
   * Gets a fresh NotificationSender per injection, built the same way as the one handed to
   * LocalNotificationJob.
   */
  private OLFCMListenerService injectOLFCMListenerService(OLFCMListenerService instance) {
    OLFCMListenerService_MembersInjector.injectNotificationSender(
        instance, getNotificationSender());
    return instance;
  }

  /**
   * This RemoteNotificationService is a new object, distinct from the one injected into PribeLix,
   * though both share Settings and HttpClient.
   */
  private OLFCMInstanceIDListenerService injectOLFCMInstanceIDListenerService(
      OLFCMInstanceIDListenerService instance) {
    OLFCMInstanceIDListenerService_MembersInjector.injectRemoteNotificationService(
        instance, getRemoteNotificationService());
    return instance;
  }

  /**
   * Collects the three bound instances; setters reject null at once and build rejects any that
   * were never set, so initialize reads them without checks.
   */
  private static final class Builder implements AppComponent.Builder {
    private Context applicationContext;

    private Options options;

    private Boolean hasGoogleDependencies;

    @Override
    public AppComponent build() {
      // Checks run in field order, so with nothing set the message names android.content.Context
      // first.
      if (applicationContext == null) {
        throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
      }
      if (options == null) {
        throw new IllegalStateException(Options.class.getCanonicalName() + " must be set");
      }
      // The message reads "java.lang.Boolean must be set"; this Boolean is the
      // HasGoogleDependencies flag.
      if (hasGoogleDependencies == null) {
        throw new IllegalStateException(Boolean.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    @Override
    public Builder applicationContext(Context applicationContext) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null argument fails
      // here rather than in build.
      this.applicationContext = Preconditions.checkNotNull(applicationContext);
      return this;
    }

    @Override
    public Builder options(Options options) {
      this.options = Preconditions.checkNotNull(options);
      return this;
    }

    @Override
    public Builder hasGoogleDependencies(Boolean hasGoogleDependencies) {
      this.hasGoogleDependencies = Preconditions.checkNotNull(hasGoogleDependencies);
      return this;
    }
  }
}
