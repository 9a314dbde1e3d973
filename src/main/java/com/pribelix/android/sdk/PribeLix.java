package com.pribelix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pribelix.android.sdk.callbacks.GetTagResponseHandler;
import com.pribelix.android.sdk.callbacks.SplitTestResponseHandler;
import com.pribelix.android.sdk.content.interstitial.Placement;
import com.pribelix.android.sdk.dagger.AppComponent;
import com.pribelix.android.sdk.dagger.DaggerAppComponent;
import com.pribelix.android.sdk.inbox.InboxUtility;
import com.pribelix.android.sdk.internal.GoogleApiAvailabilityWrapper;
import com.pribelix.android.sdk.internal.Utils;
import com.pribelix.android.sdk.internal.config.ConfigService;
import com.pribelix.android.sdk.internal.content.interstitial.InterstitialService;
import com.pribelix.android.sdk.internal.location.geo.GeoMode2Service;
import com.pribelix.android.sdk.internal.location.geo.LocationSettings;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationMetadataBundleImpl;
import com.pribelix.android.sdk.internal.notification.local.LocalNotificationService;
import com.pribelix.android.sdk.internal.notification.remote.RemoteNotificationService;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.settings.Validation;
import com.pribelix.android.sdk.internal.tracking.event.EventService;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.internal.tracking.tag.TagService;
import com.pribelix.android.sdk.tracking.tag.TagType;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * PribeLix is the primary object that performs SDK operations.
 */
@Singleton
public class PribeLix {

    /**
     * The default Notification Channel ID created by the SDK. If your host application already declares a channel, use the
     * {@link Options#notificationChannelId} option to use your own channel definition.
     */
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "ol_notifications_channel";

    protected static volatile PribeLix instance;

    protected AppComponent appComponent;

    public AppComponent getAppComponent() {
        return appComponent;
    }

    protected PribeLix(@NonNull Application application, @NonNull Options options) {
        // Injection must come first, because every settings, config and service call below uses
        // the injected fields.
        doInjection(application, options);

        Logger.d("PribeLix Android SDK Version " + getVersion());

        logDeviceInfo();

        settings.setAppKey(options.appKey);

        // Fall back to the application icon when no icon was set.
        int icon = options.appIcon;
        // The silhouette icon replaces appIcon only on Lollipop or later, and only when it is
        // above 0.
        final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (isLollipopOrLater && (options.appIconSilhouette > 0)) {
            icon = options.appIconSilhouette;
        }
        // Only a negative value falls back to the application icon. A value of 0 is stored as is.
        if (icon < 0) {
            icon = utils.getApplicationIcon(application.getApplicationContext());
            Logger.v("Using application app icon");

            // On Lollipop or later, note that the application icon is used.
            if (isLollipopOrLater) {
                Logger.d("Using application icon for lollipop");
            }
        }

        settings.setAppIcon(icon);

        // -1 means the option was left unset and keeps the stored colour. Any other value,
        // including 0, is written.
        if (options.appIconBackgroundColor != -1) {
            settings.setIconBackgroundColor(options.appIconBackgroundColor);
        }

        // init() has already rejected a null notificationActivity.
        String notificationClass = options.notificationActivity.getName();
        settings.setNotificationActivity(notificationClass);

        // Geo features start only if the load did not fail, the geo service was injected, GEO is
        // enabled, a config is present and it is not Mode1. Each early return also skips the
        // status log at the end.
        configService.loadConfig(new ConfigService.ConfigCompletionHandler() {
            @Override
            public void completedWithStatus(ConfigService.ConfigCompletionStatus status) {
                if (status == ConfigService.ConfigCompletionStatus.ERROR) {
                    return;
                }

                if (geoMode2Service == null) {
                    return;
                }

                try {
                    if (!configService.serviceEnabled(ConfigService.ConfigServiceType.GEO)) {
                        return;
                    }

                    JSONObject geoMode2Config = configService.serviceConfig(ConfigService.ConfigServiceType.GEO);

                    if (geoMode2Config == null) {
                        return;
                    }

                    // geo_mode is an index into GeoMode.values(), so reordering the enum changes
                    // how stored configs are read. An out-of-range index or a missing key throws,
                    // and the catch below handles it.
                    final LocationSettings.GeoMode geoMode = LocationSettings.GeoMode.values()[geoMode2Config.getInt("geo_mode")];

                    if (geoMode == LocationSettings.GeoMode.Mode1) {
                        Logger.e("Found geo config set to Mode 1, but this mode is no longer supported as of PribeLix SDK 2.0.0! To fix this issue, contact PribeLix Support to set your geo config to Mode 2. Disabling geo features for now.");
                        return;
                    }

                    // The config is applied and persisted before registerLocationUpdates runs, so
                    // registration sees the new values.
                    locationSettings.assignGeoDataConfig(geoMode2Config);
                    locationSettings.saveGeoDataConfig(geoMode2Config);

                    geoMode2Service.registerLocationUpdates(); // register for location updates with the loaded geo config
                } catch (Exception ex) {
                    Logger.e("Exception caught in geo config: " + ex);
                }

                Logger.d("Loaded config with status " + status);
            }
        }, settings.isQuickLaunch());

        if (options.portfolioAppKey != null) {
            // The stored portfolio key is reset before the new one is written.
            settings.resetPortfolioAppKey();
            settings.setPortfolioAppKey(options.portfolioAppKey);
        }

        if (options.trackingId != null) {
            settings.setTrackingId(options.trackingId);
        }

        if (options.portfolioTrackingId != null) {
            settings.setPortfolioTrackingId(options.portfolioTrackingId);
        }

        if (options.appOpenInterstitialIntent != null) {
            registerForAppOpenInterstitial(options.appOpenInterstitialIntent);
        }

        automaticallyTrackSessions = options.automaticallyTrackSessions;

        // Channels exist only from Android O onward. Below O, no channel ID is set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (options.notificationChannelId != null) {
                // Use the developer-specified notification channel.
                settings.setNotificationChannelId(options.notificationChannelId);
                Logger.d("Using provided notification channel with ID: " + options.notificationChannelId);
            } else {
                // Developer didn't specify a channel definition - default to SDK's definition.
                settings.setNotificationChannelId(DEFAULT_NOTIFICATION_CHANNEL_ID);

                if (notificationManager != null) {
                    // The default channel is named after the app.
                    String notificationChannelName = settings.getAppName();

                    // Android does not change the importance of a channel that already exists with
                    // this ID, so settings here only take effect on first creation.
                    final NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
                    channel.enableVibration(true);
                    channel.enableLights(true);
                    channel.setShowBadge(true);

                    notificationManager.createNotificationChannel(channel);

                    Logger.d("Created new notification channel with ID: " + DEFAULT_NOTIFICATION_CHANNEL_ID);
                } else {
                    Logger.e("Failed to create notification channel! The NotificationManager was null");
                }
            }
        }

        // When this is on, registerResume and registerPause do nothing, because these callbacks
        // track sessions instead.
        if (options.automaticallyTrackSessions) {
            // Listen for activity lifecycle changes to track sessions
            final ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks();
            // The callbacks object is built here, not by the component, so its fields need their
            // own inject call.
            appComponent.inject(activityLifecycleCallbacks);

            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }

        Logger.d("PribeLix: SDK has been initialised.");
    }


    protected void doInjection(Application application, Options options) {
        // The component is kept in appComponent because getAppComponent() is used later, for
        // example by GeoBroadcastReceiver, to inject other objects.
        appComponent = DaggerAppComponent.builder()
            .applicationContext(application.getApplicationContext())
            .options(options)
            .hasGoogleDependencies(GoogleApiAvailabilityWrapper.isGoogleApiAvailable(application))
            .build();
        appComponent.inject(this);
    }


    /**
     * Initialise the PribeLix SDK. You will get back an instance of the PribeLix object, which is a singleton,
     * performing all Library operations.
     *
     * @param application Application Context.
     * @param options Custom library options.
     * @return PribeLix singleton Instance.
     */
    public static PribeLix init(Application application, Options options) {
        // Only the first successful call builds the instance. Later calls return it and ignore
        // their arguments, and they skip all validation.
        if (instance == null) {
            synchronized (PribeLix.class) {
                if (instance == null) {
                    Logger.d("PribeLix: Initialising SDK with options...");

                    // Every check throws before instance is assigned, so a failed init leaves the
                    // SDK uninitialised and init can be called again.
                    if (application == null) {
                        throw new IllegalArgumentException("Application cannot be null.");
                    } else if (options == null) {
                        throw new IllegalArgumentException("Options cannot be null.");
                    }

                    if (!Validation.isValidAppKey(options.appKey)) {
                        throw new IllegalArgumentException("App key was invalid - check log output for more details.");
                    }

                    if (options.notificationActivity == null) {
                        throw new IllegalArgumentException("Options.notificationActivity cannot be null.");
                    }

                    instance = new PribeLix(application, options);
                }
            }
        }
        return instance;
    }

    /**
     * Get the current instance of the PribeLix SDK component. Note that you must have successfully called the init method before
     * calling this method. If the instance is absent, an IllegalStateException is thrown.
     *
     * @return PribeLix SDK main interface.
     */

    public static synchronized PribeLix getInstance() {
        // This throws rather than returning null, so callers never have to handle a null SDK.
        if (instance == null) {
            throw new IllegalStateException("Please initialise the PribeLix SDK with init() before getting the singleton.");
        }

        return instance;
    }

    @Inject
    InterstitialService interstitialService;

    @Inject
    @Nullable
    GeoMode2Service geoMode2Service;

    @Inject
    SessionService sessionService;

    @Inject
    RemoteNotificationService remoteNotificationService;

    @Inject
    LocalNotificationService localNotificationService;

    public InboxUtility getInboxUtility() {
        return inboxUtility;
    }

    @Inject
    InboxUtility inboxUtility;

    @Inject
    TagService tagService;

    @Inject
    EventService eventService;

    @Inject
    ConfigService configService;

    @Inject
    Settings settings;

    @Inject
    LocationSettings locationSettings;

    @Inject
    Utils utils;

    @Nullable
    @Inject
    NotificationManager notificationManager;

    /**
     * The constructor always overwrites this with options.automaticallyTrackSessions.
     */
    private boolean automaticallyTrackSessions = true;


    /***
     * check if PribeLix instance is correctly initialised
     * @return boolean to verify if is initialised
     */
    public static boolean isInitialised() {
        return instance != null;
    }

    /**
     * Register an app open interstitial in the PribeLix SDK. The provided Intent must contain
     * the info about the interstitial.
     *
     * @param appOpenIntent the intent with the interstitial data
     */
    public void registerForAppOpenInterstitial(Intent appOpenIntent) {
        interstitialService.registerForAppOpen(appOpenIntent);
    }

    /**
     * Display an interstitial from the PribeLix SDK for the given placement.
     *
     * @param placement          the placement of the interstitial
     * @param callbackIntent     the callback intent
     * @param callbackActivity   the activity used for the interstitial
     */
    public void displayInterstitial(Placement placement, Intent callbackIntent, Activity callbackActivity) {
        interstitialService.usePlacement(placement, callbackIntent, callbackActivity);
    }

    public void unregisterDevice() {
        remoteNotificationService.unregisterUser(null);
    }

    public void registerDeviceWithToken(final String deviceToken) {
        remoteNotificationService.registerDeviceWithToken(deviceToken);
    }

    public void unregisterDeviceWithToken(String deviceToken) {
        remoteNotificationService.unregisterUser(deviceToken);
    }

    public void splitTestNotification(String title, String message, final SplitTestResponseHandler handler) {
        localNotificationService.splitTestNotification(title, message, handler);
    }

    /**
     * Create a new metadata bundle for a local notification.
     *
     * @return - a metadata bundle instance
     */
    public static LocalNotificationMetadataBundle createLocalNotificationMetadataBundle() {
        return new LocalNotificationMetadataBundleImpl();
    }

    /**
     * Schedule a new local notification without metadata, activity or small icon.
     *
     * @param title       Text for the notification
     * @param message     Message body for the notification
     * @param delayMillis Milliseconds from now until the notification is shown
     * @return the result of scheduling the notification
     */
    public int scheduleLocalNotification(String title, String message, long delayMillis) {
        // Null metadata, a null sender and icon id -1 stand for "none" in this overload.
        return localNotificationService.scheduleLocalNotification(title, message, delayMillis, null, null, -1);
    }

    /**
     * Schedule a new local notification.
     *
     * @param title       - text for the notification
     * @param message     - notification message
     * @param delayMillis - milliseconds from now until the notification is shown
     * @param metadata    - a metadata bundle
     * @param sender      - an activity for the notification
     * @param smallIconId - the drawable id of the notification's small icon
     * @return the result of scheduling the notification
     */
    public int scheduleLocalNotification(String title, String message, long delayMillis,
                                         @Nullable LocalNotificationMetadataBundle metadata,
                                         @Nullable Class<? extends Activity> sender, int smallIconId) {

        return localNotificationService.scheduleLocalNotification(title, message, delayMillis, metadata, sender, smallIconId);
    }

    /**
     * Reschedule an existing local notification.
     *
     * @param notificationId an existing notification ID
     * @param newDelayMillis milliseconds from now until the notification is shown
     * @return the result of rescheduling the notification
     */
    public int rescheduleLocalNotification(int notificationId, long newDelayMillis) {
        return localNotificationService.rescheduleLocalNotification(notificationId, newDelayMillis);
    }

    /**
     * Cancel an existing local notification.
     *
     * @param notificationId an existing notification ID
     * @return a boolean success status
     */
    public boolean cancelScheduledLocalNotification(int notificationId) {
        return localNotificationService.cancelScheduledLocalNotification(notificationId);
    }


    /**
     * Cancel all scheduled local notifications.
     *
     * @return an int status
     */
    public int cancelAllScheduledLocalNotifications() {
        return localNotificationService.cancelAllScheduledNotifications();
    }


    /**
     * Clear all delivered notifications.
     */
    public void clearAllDeliveredNotifications() {
        localNotificationService.clearAllDeliveredNotifications();
    }


    /**
     * Your applications Activity should call this method so the Library may perform actions on resume.
     * Note that when automatically tracking sessions, this method is doing nothing.
     *
     * @param sender Activity
     */
    public void registerResume(Activity sender) {
        // Calls are forwarded only when automatic tracking is off, because otherwise the lifecycle
        // callbacks already report these events.
        if (!automaticallyTrackSessions) {
            sessionService.registerResume(sender);
        }
    }


    public void registerPause(Activity sender) {
        // This follows the same rule as registerResume.
        if (!automaticallyTrackSessions) {
            sessionService.registerPause(sender);
        }
    }


    /**
     * Get the Portfolio App KEY.
     */
    public String getPortfolioAppKey() {
        return settings.getPortfolioAppKey();
    }

    /**
     * Get the Portfolio tracking ID.
     */
    public String getPortfolioTrackingId() {
        return settings.getPortfolioTrackingId();
    }

    public void setTrackingIdWithPortfolioTrackingId(final String portfolioTrackingId, final String trackingId) {
        sessionService.setTrackingIdWithPortfolioTrackingId(trackingId, portfolioTrackingId);
    }

    public void setTrackingID(String trackingID) {
        sessionService.setTrackingId(trackingID);
    }

    public String getTrackingId() {
        return settings.getTrackingId();
    }


    public void pushPhashForTracking(String phashString) {
        sessionService.pushPhashForTracking(phashString);
    }

    /**
     * Register a received intent, such as a push or deep-link click, for session tracking.
     *
     * @param intent intent received.
     */
    public void registerIntent(Intent intent) {
        sessionService.registerIntent(intent);
    }


    /**
     * Use this to find out if a session is already in progress.
     *
     * @return true if session is in progress
     */
    public boolean isSessionInProgress() {
        return sessionService.isSessionInProgress();
    }


    public String getAppKey() {
        return settings.getAppKey();
    }


    public String getDeviceId() {
        return settings.getDeviceUuid();
    }


    public String getDeviceToken() {
        return settings.getDeviceToken();
    }


    /**
     * Get the value of a tag for a specific key
     *
     * @param tagName tag name
     * @param handler handler that receives the tag value
     */

    public void getTagValue(String tagName, final GetTagResponseHandler handler) {
        tagService.getTagValue(tagName, handler);
    }

    public void deleteAllTags() {
        tagService.deleteTagAll();
    }

    /**
     * Set the value of a tag for a specific key
     *
     * @param tagName    tag name
     * @param tagValue   tag value
     * @param tagType    tag type
     */
    public void setTagValue(String tagName, String tagValue, TagType tagType) {
        tagService.setTagValue(tagName, tagValue, tagType);
    }

    /**
     * Set multiple tag values and tag options for the given keys.
     *
     * @param tags A list of JSONObjects that contain tags with tag names, values and tag options.
     */
    public void batchSetTag(List<JSONObject> tags) {
        tagService.batchSetTag(tags);
    }

    /**
     * Register an App Event in PribeLix.
     *
     * @param category event category
     * @param action   event action
     */
    public void registerAppEvent(String category, String action) {
        eventService.registerAppEvent(category, action);
    }

    /**
     * Register an App Event with a label in PribeLix.
     *
     * @param category event category
     * @param action   event action
     * @param label    event label
     */
    public void registerAppEvent(String category, String action, String label) {
        eventService.registerAppEvent(category, action, label);
    }

    private void logDeviceInfo() {
        Logger.d("PribeLix: ----------- Device Info -------------");
        Logger.d("PribeLix: Device Board:" + Build.BOARD);
        Logger.d("PribeLix: Device Bootloader:" + Build.BOOTLOADER);
        Logger.d("PribeLix: Device Brand:" + Build.BRAND);
        Logger.d("PribeLix: Device CPU ABI:" + Build.CPU_ABI);
        Logger.d("PribeLix: Device Name:" + Build.DEVICE);
        Logger.d("PribeLix: Device Display:" + Build.DISPLAY);
        Logger.d("PribeLix: Device Fingerprint:" + Build.FINGERPRINT);
        Logger.d("PribeLix: Device Hardware:" + Build.HARDWARE);
        Logger.d("PribeLix: Device HOST:" + Build.HOST);
        Logger.d("PribeLix: Device Build ID:" + Build.ID);
        Logger.d("PribeLix: Device Manufacturer:" + Build.MANUFACTURER);
        Logger.d("PribeLix: Device Model:" + Build.MODEL);
        Logger.d("PribeLix: Device Product:" + Build.PRODUCT);
        Logger.d("PribeLix: Device Tags:" + Build.TAGS);
        Logger.d("PribeLix: Device Type:" + Build.TYPE);
        Logger.d("PribeLix: Device User:" + Build.USER);
        Logger.d("PribeLix: Device Code Name:" + Build.VERSION.CODENAME);
        Logger.d("PribeLix: Device Release:" + Build.VERSION.RELEASE);
        Logger.d("PribeLix: ----------- Device Info -------------");
    }

    /**
     * These extras keys are matched literally against incoming push intents.
     */
    public static final String PUSH_INTENT_EXTRAS_PHASH_KEY = "p";
    public static final String PUSH_INTENT_EXTRAS_ACTION_KEY = "ol_ac";

    /**
     * The values expected for the push intent action key
     */
    public enum PUSH_INTENT_EXTRAS_ACTION_VALUE {
        INBOX("ri"),
        INTERSTITIAL("int");

        private final String value;

        PUSH_INTENT_EXTRAS_ACTION_VALUE(String value) {
            this.value = value;
        }

        /**
         * This returns the short wire value, not the constant name. Compare it with toString(),
         * not name().
         */
        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Get the current version of the SDK.
     *
     * @return version current version
     */
    public String getVersion() {
        return settings.getPribeLixSDKVersion();
    }

}
