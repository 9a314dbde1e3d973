/*
 * Holds the SDK's settings, backed by a private SharedPreferences file for values that must
 * survive restarts and by instance fields for per-session or cached values. The constructor opens
 * the preferences, decides the quick-launch flag from the stored last-launch time and configures
 * network endpoints, so an instance is ready once built. Most getters read preferences with a
 * default, and most setters write through an editor with apply(), which updates the in-memory view
 * at once and persists in the background. Lazily derived values (device UUID, tracking ID, SDK
 * install time, session ID) are created on first read, and all but the session ID are stored.
 * updateSettingsForSessionEnd clears the session-scoped state.
 */
package com.pribelix.android.sdk.internal.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;

import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.network.PribelixEndpoints;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This is a settings class, it stores all the settings and exposes them to who needs them
 */
@Singleton
public class Settings {

    /**
     * Platform names reported by getOsName; a manufacturer equal to AMAZON_MANUFACTURER, ignoring
     * case, is reported as KINDLE_PLATFORM and any other as ANDROID_PLATFORM.
     */
    private static final String KINDLE_PLATFORM = "kindle";
    private static final String AMAZON_MANUFACTURER = "amazon";
    private static final String ANDROID_PLATFORM = "android";

    /**
     * Preference keys for the container details written by setContainer and partly read by
     * getPribeLixSDKVersion.
     */
    private static final String CONTAINER_NAME = "CONTAINER_NAME";
    private static final String CONTAINER_VERSION = "CONTAINER_VERSION";
    private static final String CONTAINER_OL_SDK_VERSION = "CONTAINER_OL_SDK_VERSION";
    private static final String SDK_VERSION_NUMBER = "2.0.1";

    /**
     * Preference key holding the last notification ID handed out by getNextNotificationId.
     */
    private static final String LAST_NOTIFICATION_ID = "LAST_NOTIFICATION_ID";

    /**
     * Name of the private preferences file; the keys below are entries in it, so renaming a key
     * leaves the value already stored under the old name unread.
     */
    private static final String OL_INTERNAL_PREFS_FILE_NAME = "OL_PREFERENCES_KEY";
    private static final String DEVICE_UUID_KEY = "OL_DEVICE_UUID";
    private static final String APP_KEY_KEY = "OL_APP_KEY";
    private static final String APPLICATION_LAST_LAUNCH_KEY = "OL_APPLICATION_LAST_LAUNCH_KEY";
    private static final String TRACKING_ID_KEY = "OL_TRACKING_ID";
    private static final String PREVIOUS_TRACKING_ID_KEY = "OL_PREVIOUS_TRACKING_ID";
    private static final String PORTFOLIO_APP_KEY_KEY = "OL_PORTFOLIO_APP_KEY";
    private static final String PORTFOLIO_TRACKING_ID_KEY = "PORTFOLIO_TRACKING_ID_KEY";
    private static final String SDK_INSTALL_DATE_KEY = "OL_LIBRARY_INSTALL_DATE";
    private static final String DEVICE_TOKEN_KEY = "OL_DEVICE_TOKEN";
    private static final String PREV_DEVICE_TOKEN_KEY = "OL_PREV_DEVICE_TOKEN";
    private static final String INBOX_SYNC_DATE_KEY = "OL_RICH_SYNC_DATE";
    private static final String APP_ICON_KEY = "OL_APP_ICON_KEY";
    private static final String APP_ICON_BACKGROUND_KEY = "OL_APP_ICON_BACKGROUND_COLOR_SKEY";
    private static final String NOTIFICATION_ACTIVITY_KEY = "OL_NOTIFICATION_ACTIVITY_KEY";
    private static final String NOTIFICATION_CHANNEL_ID = "OL_NOTIFICATION_CHANNEL_ID";


    private static final String SESSION_COUNT_KEY = "OL_SESSION_COUNT";
    private static final String TOTAL_SESSION_LENGTH_KEY = "OL_TOTAL_SESSION_LENGTH";

    /**
     * A launch within this many hours of the recorded last launch counts as a quick launch; see
     * the constructor.
     */
    private static final int QUICK_LAUNCH_HOURS = 12;


    /**
     * Used to open the preferences file and to query the package manager for app details.
     */
    private Context context;

    private SharedPreferences preferences;

    /**
     * Kept in memory only, so it is lost on process restart; cleared at session end and never set
     * to an empty string.
     */
    private String prevPortfolioTrackingId;
    private String osName;

    // Session data
    private String mSessionId;

    /**
     * Cached on first use by getAppVersion and getAppName; null means not yet looked up.
     */
    private String appVersion;
    private String appName;


    /**
     * Both use 0 to mean not yet loaded.
     */
    private long pribeLixSDKInstallTime;
    private long appCleanInstallTime;

    /**
     * Per-session flags, reset to false by updateSettingsForSessionEnd.
     */
    private boolean pushMessageOpened;
    private boolean appOpenInterstitialShown;

    /**
     * In-memory only, reset to "" at session end.
     */
    private String phash = "";
    private boolean quickLaunch = false;

    /**
     * Last Activity passed to setCurrentActivity, held as a strong reference until replaced.
     */
    private Activity currentActivity;

    @Inject
    public Settings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(OL_INTERNAL_PREFS_FILE_NAME, Context.MODE_PRIVATE);

        //Configuring quick launch
        long currentLastTimeLaunched = getApplicationLastLaunch();

        // The cutoff is the current time minus QUICK_LAUNCH_HOURS.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, -QUICK_LAUNCH_HOURS);
        long cutoffTimeForQuickLaunch = calendar.getTimeInMillis();

        // Only a non-quick launch updates the stored time, so the window runs from the launch that
        // opened it, not from the latest one. Example: with 08:00 recorded, a launch at 15:00 has
        // a cutoff of 03:00, so it is quick and 08:00 stays; a launch at 21:00 (cutoff 09:00) is
        // not quick and records 21:00. On first run the stored 0 is older than any cutoff.
        if (currentLastTimeLaunched < cutoffTimeForQuickLaunch) {
            quickLaunch = false;
            setApplicationLastLaunch(System.currentTimeMillis());
        } else {
            quickLaunch = true;
        }

        // Endpoint setup runs on every construction, after the preferences are open.
        PribelixEndpoints.configureEndpoints(context);
    }

    /* SETTERS AND GETTERS */

    public String getNotificationChannelId() {
        // Defaults to "ol_notifications_channel" until a channel ID is stored.
        return this.preferences.getString(NOTIFICATION_CHANNEL_ID, "ol_notifications_channel");
    }

    public void setNotificationChannelId(String notificationChannelId) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(NOTIFICATION_CHANNEL_ID, notificationChannelId);
        editor.apply();
    }

    public boolean isQuickLaunch() {
        return quickLaunch;
    }

    public long getApplicationLastLaunch() {
        // Returns 0 when nothing is recorded, which the constructor treats as older than any
        // cutoff.
        return this.preferences.getLong(APPLICATION_LAST_LAUNCH_KEY, 0);
    }

    public void setApplicationLastLaunch(long timeLastLaunched) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(APPLICATION_LAST_LAUNCH_KEY, timeLastLaunched);
        editor.apply();
    }

    public int getAppIcon() {
        // 0 means no icon resource has been stored.
        return this.preferences.getInt(APP_ICON_KEY, 0);
    }

    public void setAppIcon(int newAppIcon) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(APP_ICON_KEY, newAppIcon);
        editor.apply();
    }

    public
    @ColorInt
    int getIconBackgroundColor() {
        // Stored as a "#RRGGBB" string; when absent, white is returned.
        String hexColor = this.preferences.getString(APP_ICON_BACKGROUND_KEY, null);
        if (hexColor != null) {
            return Color.parseColor(hexColor);
        } else {
            return Color.WHITE;
        }
    }

    public void setIconBackgroundColor(@ColorInt int iconBackground) {
        // Masks to the low 24 bits, dropping alpha: 0x80FF0000 is stored as "#FF0000" and read
        // back as the opaque 0xFFFF0000.
        String hexColor = String.format("#%06X", (0xFFFFFF & iconBackground));
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(APP_ICON_BACKGROUND_KEY, hexColor);
        editor.apply();
    }

    public String getNotificationActivity() {
        return this.preferences.getString(NOTIFICATION_ACTIVITY_KEY, null);
    }

    public void setNotificationActivity(String activity) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(NOTIFICATION_ACTIVITY_KEY, activity);
        editor.apply();
    }

    /**
     * Synchronized so that concurrent callers on this instance each get a distinct ID; apply()
     * updates the in-memory preferences at once, so the next call sees the new value before it
     * reaches disk.
     */
    public synchronized int getNextNotificationId() {
        int lastId = this.preferences.getInt(LAST_NOTIFICATION_ID, 0);
        int nextId = lastId + 1;
        // Wraps before reaching Integer.MAX_VALUE, so IDs stay in 0..MAX_VALUE-1. The first ID
        // ever returned is 1, and the one after MAX_VALUE-1 is 0.
        if (nextId == Integer.MAX_VALUE) {
            nextId = 0;
        }
        this.preferences.edit().putInt(LAST_NOTIFICATION_ID, nextId).apply();
        return nextId;
    }

    /**
     * Generated once and then reused from preferences, so the app key in effect at the first call
     * is built into the stored ID and later setAppKey calls don't change it.
     */
    public String getDeviceUuid() {
        String deviceUuid = this.preferences.getString(DEVICE_UUID_KEY, "");

        if (!deviceUuid.isEmpty()) {
            return deviceUuid;
        } else {
            deviceUuid = DeviceUuidService.generateHashDeviceUUID(getAppKey(), this.context, this);

            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(DEVICE_UUID_KEY, deviceUuid);
            editor.apply();

            return deviceUuid;
        }
    }

    public String getAppKey() {
        return this.preferences.getString(APP_KEY_KEY, null);
    }

    public void setAppKey(String appKey) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(APP_KEY_KEY, appKey);
        editor.apply();
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setPhash(String phash) {
        this.phash = phash;
    }

    public String getPhash() {
        return this.phash;
    }

    /**
     * Creates and stores an anonymous ID on the first call, and again after resetTrackingId has
     * removed the stored one.
     */
    public String getTrackingId() {
        String trackingId = this.preferences.getString(TRACKING_ID_KEY, "");

        if (!trackingId.isEmpty()) {
            return trackingId;
        } else {
            trackingId = generateAnonymousTrackingId();
            setTrackingId(trackingId);
            return trackingId;
        }
    }

    private String generateAnonymousTrackingId() {
        // A UUID without dashes is 32 hex characters; dropping the first 4 and adding the
        // 4-character "@OL@" prefix gives a 32-character ID.
        return "@OL@" + UUID.randomUUID().toString().replace("-", "").substring(4);
    }

    public void setTrackingId(String trackingId) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(TRACKING_ID_KEY, trackingId);
        editor.apply();
    }

    public void resetTrackingId() {
        // The contains() check skips the editor write when no ID is stored.
        if (this.preferences.contains(TRACKING_ID_KEY)) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.remove(TRACKING_ID_KEY);
            editor.apply();
        }
    }

    public String getPreviousTrackingId() {
        return this.preferences.getString(PREVIOUS_TRACKING_ID_KEY, "");
    }

    public void setPreviousTrackingId(String previousTrackingId) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PREVIOUS_TRACKING_ID_KEY, previousTrackingId);
        editor.apply();
    }

    public String getPlatform() {
        return getOsName();
    }

    public String getLanguage() {
        // Keeps only the first two characters, lowercased; a language code shorter than two
        // characters becomes "".
        String language = Locale.getDefault().getLanguage();
        if (language != null && language.length() >= 2) {
            language = language.substring(0, 2).toLowerCase();
        } else {
            language = "";
        }

        return language;
    }

    /**
     * Returns the current total offset (standard plus daylight saving) as signed minutes, e.g.
     * UTC+5:30 gives 19800000 ms, then 330 minutes, then "+330". A zero offset takes the else
     * branch and yields "-0".
     */
    public String getUTCOffsetMillis() {
        String result;

        TimeZone tzone = TimeZone.getDefault();

        Calendar calendar = new GregorianCalendar(tzone, Locale.getDefault());
        int offset = calendar.get(Calendar.ZONE_OFFSET);
        int dst = calendar.get(Calendar.DST_OFFSET);

        int offsetMinutes = (offset + dst) / (60 * 1000);

        if (offsetMinutes > 0) {
            result = "+";
        } else {
            offsetMinutes = offsetMinutes * -1;
            result = "-";
        }

        result = result + Integer.toString(offsetMinutes);

        return result;
    }

    public String getOsName() {
        // Cached after the first call, since Build.MANUFACTURER is fixed for the life of the
        // process.
        if (osName == null) {
            if (getManufacturer().equalsIgnoreCase(AMAZON_MANUFACTURER)) {
                osName = KINDLE_PLATFORM;
            } else {
                osName = ANDROID_PLATFORM;
            }
        }
        return osName;
    }

    public String getManufacturer() {
        try {
            String deviceManufacturer = Build.MANUFACTURER;
            // Null and empty both map to "unknown", and the result is lowercased.
            if (deviceManufacturer == null) {
                deviceManufacturer = "unknown";
            }
            if (deviceManufacturer.length() == 0) {
                deviceManufacturer = "unknown";
            }

            return deviceManufacturer.toLowerCase();
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception Getting Device Manufacturer: ", e);
        }
        return "unknown";
    }

    public String getOsVersion() {
        String version = "unknown";
        try {
            version = Build.VERSION.RELEASE;
            if (version == null) {
                version = "unknown";
            }
            if (version.length() == 0) {
                version = "unknown";
            }
            // Normalizes to lowercase, with underscores turned into dots.
            version = version.toLowerCase().replace("_", ".");

        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception Getting OS Version: ", e);
            version = "unknown";
        }
        return version;
    }

    public String getDeviceType() {
        // Build.MODEL is returned as is, so a null MODEL yields null; "unknown" remains only when
        // reading it throws.
        String deviceType = "unknown";
        try {
            deviceType = Build.MODEL;
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception Getting Device Type: ", e);
        }

        return deviceType;
    }

    public String getDeviceVersion() {
        String deviceVersion = "unknown";
        try {
            deviceVersion = Build.PRODUCT;
        } catch (Exception e) {
            Logger.e("PribeLix: ###ERROR### - Exception Getting Device Version: ", e);
        }
        return deviceVersion;
    }

    public long getAppCleanInstallTime() throws PackageManager.NameNotFoundException {
        // 0 marks "not yet read": the package manager is queried once and the first-install time
        // cached. A failed lookup reaches the caller as NameNotFoundException.
        if (0 == appCleanInstallTime) {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appCleanInstallTime = info.firstInstallTime;
        }
        return appCleanInstallTime;
    }

    public long getPribeLixSDKInstallTime() {
        // Checks the field, then preferences; only when both are 0 is the current time taken and
        // persisted, so the first call ever fixes the install time for later runs.
        if (0 == pribeLixSDKInstallTime) {
            pribeLixSDKInstallTime = this.preferences.getLong(SDK_INSTALL_DATE_KEY, 0);
            if (0 == pribeLixSDKInstallTime) {
                pribeLixSDKInstallTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putLong(SDK_INSTALL_DATE_KEY, pribeLixSDKInstallTime);
                editor.apply();
            }
        }
        return pribeLixSDKInstallTime;
    }

    public String getSessionId() {
        // Created lazily and kept in memory only, so a new ID starts with the first call after
        // updateSettingsForSessionEnd or after a process restart.
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    /**
     * Clears the session-scoped state: the session ID, both previous tracking IDs (in memory and
     * in preferences), the two per-session flags and the phash.
     */
    public void updateSettingsForSessionEnd() {
        mSessionId = null;
        prevPortfolioTrackingId = null;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(PREVIOUS_TRACKING_ID_KEY);
        editor.apply();
        appOpenInterstitialShown = false;
        pushMessageOpened = false;
        setPhash("");
    }

    public void setPortfolioAppKey(String portfolioAppKey) {
        // Skips empty keys and the value already stored, so this never clears the key;
        // resetPortfolioAppKey removes it.
        if (portfolioAppKey.length() > 0 && !portfolioAppKey.equals(getPortfolioAppKey())) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString(PORTFOLIO_APP_KEY_KEY, portfolioAppKey);
            editor.apply();
        }
    }

    public String getPortfolioAppKey() {
        return this.preferences.getString(PORTFOLIO_APP_KEY_KEY, null);
    }

    public void resetPortfolioAppKey() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(PORTFOLIO_APP_KEY_KEY);
        editor.apply();
    }

    public void setPortfolioTrackingId(String portfolioTrackingId) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PORTFOLIO_TRACKING_ID_KEY, portfolioTrackingId);
        editor.apply();
    }

    public String getPortfolioTrackingId() {
        return this.preferences.getString(PORTFOLIO_TRACKING_ID_KEY, "");
    }

    public String getPrevPortfolioTrackingId() {
        return prevPortfolioTrackingId;
    }

    public void setPrevPortfolioTrackingId(String prevPortfolioTrackingId) {
        // Empty strings are ignored, so an earlier value survives until session end clears it.
        if (!prevPortfolioTrackingId.equals("")) {
            this.prevPortfolioTrackingId = prevPortfolioTrackingId;
        }
    }

    public String getAppVersion() {
        // Falls back to "1.0" if the lookup throws, and caches that fallback for the rest of the
        // process.
        if (appVersion == null) {
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                appVersion = "1.0";
                Logger.d("PribeLix: ###ERROR### - Problems getting App Version Name");
            }
        }
        return appVersion;
    }

    public String getAppVersionName() {
        try {
            // Unlike getAppVersion, this queries every time and turns a lookup failure into a
            // RuntimeException.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public String getAppName() {
        if (appName == null) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
            // Uses "(unknown)" when the application info can't be found; the label is cast to
            // String and cached.
            appName = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        }
        return appName;
    }

    public boolean isPushMessageOpened() {
        return pushMessageOpened;
    }

    public boolean isAppOpenInterstitialShown() {
        return appOpenInterstitialShown;
    }

    public void setPushMessageOpened(boolean pushMessageOpened) {
        this.pushMessageOpened = pushMessageOpened;
    }

    public void setAppOpenInterstitialShown(boolean appOpenInterstitialShown) {
        this.appOpenInterstitialShown = appOpenInterstitialShown;
    }

    public int getSessionCount() {
        return this.preferences.getInt(SESSION_COUNT_KEY, 0);
    }

    /**
     * Reads the stored count and writes it plus one; a reader sees the new value right after
     * apply().
     */
    public void incrementSessionCount() {
        SharedPreferences.Editor editor = this.preferences.edit();
        int sessionCount = getSessionCount();
        editor.putInt(SESSION_COUNT_KEY, (sessionCount + 1));
        editor.apply();
    }

    public int getTotalSessionLength() {
        return this.preferences.getInt(TOTAL_SESSION_LENGTH_KEY, 0);
    }

    /**
     * Adds lengthToAdd to the stored running total, which starts at 0.
     */
    public void incrementTotalSessionLength(int lengthToAdd) {
        SharedPreferences.Editor editor = this.preferences.edit();
        int totalSessionLength = getTotalSessionLength();
        editor.putInt(TOTAL_SESSION_LENGTH_KEY, totalSessionLength + lengthToAdd);
        editor.apply();
    }

    public String getDeviceToken() {
        return this.preferences.getString(DEVICE_TOKEN_KEY, "");
    }

    public void setDeviceToken(String deviceToken) {

        // Only a changed token moves the stored one into the previous-token entry. The first token
        // ever stored leaves that entry empty, and storing the same token again leaves it as it
        // was.
        if (this.preferences.contains(DEVICE_TOKEN_KEY)) {
            String previousToken = getDeviceToken();
            if (!previousToken.equals(deviceToken)) {
                Logger.d("PribeLix: Old registration Id is: " + previousToken);
                setPreviousDeviceToken(previousToken);
            }
        }
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(DEVICE_TOKEN_KEY, deviceToken);
        editor.apply();
    }

    public String getPreviousDeviceToken() {
        return this.preferences.getString(PREV_DEVICE_TOKEN_KEY, "");
    }

    private void setPreviousDeviceToken(String deviceToken) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PREV_DEVICE_TOKEN_KEY, deviceToken);
        editor.apply();
    }

    public Date getInboxSyncDate() {
        // Returns null when no sync date has been stored, so callers can tell "never synced" apart
        // from the epoch.
        if (!this.preferences.contains(INBOX_SYNC_DATE_KEY)) {
            return null;
        }
        long timestamp = this.preferences.getLong(INBOX_SYNC_DATE_KEY, 0);
        return new Date(timestamp);
    }

    public void setInboxSyncDate(Date inboxSyncDate) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(INBOX_SYNC_DATE_KEY, inboxSyncDate.getTime());
        editor.apply();
    }

    public String getPribeLixSDKVersion() {
        // With a container set, the version is "2.0.1-<container name>-<container SDK version>",
        // e.g. setContainer("1.2", "wrapper", "3.0") gives "2.0.1-wrapper-1.2"; the container's
        // own version is not part of it.
        if (this.preferences.getString(CONTAINER_NAME, null) != null) {
            return SDK_VERSION_NUMBER + "-" + this.preferences.getString(CONTAINER_NAME, null) + "-" + this.preferences.getString(CONTAINER_OL_SDK_VERSION,
                    null);
        }
        return SDK_VERSION_NUMBER;
    }

    /**
     * The first argument is the SDK version the container declares, the second the container's
     * name and the third its own version, which differs from the order they are stored in.
     */
    public void setContainer(String dependencyOlSdkVersion, String dependencyOlArtifact, String dependencyOlArtifactVersion) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(CONTAINER_NAME, dependencyOlArtifact);
        editor.putString(CONTAINER_VERSION, dependencyOlArtifactVersion);
        editor.putString(CONTAINER_OL_SDK_VERSION, dependencyOlSdkVersion);
        editor.apply();
    }
}
