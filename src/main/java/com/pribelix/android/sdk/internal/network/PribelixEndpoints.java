/*
 * Holds the base addresses of the SDK's backend services in static fields and builds request URLs
 * from them. configureEndpoints must run before any URL is read or built: it chooses staging or
 * production from the app's package name and assigns every field. Until then each field is null,
 * so a builder returns text such as null?app_key=k. Calling it again replaces all values at once.
 * Some bases are public fields read directly; the private ones are reached only through the
 * builder methods.
 */
package com.pribelix.android.sdk.internal.network;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PribelixEndpoints {

    private static final String STAGING_DEV_APP_PACKAGE = "com.pribelix.devappstaging";
    private static final String STAGING_TEST_APP_PACKAGE = "com.pribelix.android.sdk.test.devappstaging";
    private static final String STAGING_INBOX_CLASSIC = "com.pribelix.richclassicstaging";

    private static String appEventUrl;
    public static String configServiceUrl;
    public static String sessionStartUrl;
    public static String sessionEndUrl;
    private static String tagUpdateUrl;
    private static String tagUrl;
    public static String pushUrl;
    public static String mdnABTestingUrl;
    public static String geoFenceUrl;
    private static String geoContentUrl;
    private static String interstitialUrl;
    public static String trackingIdUrl;
    public static String inboxGetMessageUrl;

    /**
     * This is a substring match, so a package such as com.pribelix.devappstaging.debug also counts
     * as staging. Any other package gets production.
     */
    private static boolean isRunningStaging(Context context) {
        return context.getPackageName().contains(STAGING_DEV_APP_PACKAGE)
                || context.getPackageName().contains(STAGING_TEST_APP_PACKAGE)
                || context.getPackageName().contains(STAGING_INBOX_CLASSIC);
    }

    public static void configureEndpoints(Context context) {
        if (isRunningStaging(context)) {
            configureStagingEndpoints();
        } else {
            configureProductionEndpoints();
        }
    }

    private static void configureProductionEndpoints() {
        pushUrl = "https://ws.prod-service.example/v1/device";
        mdnABTestingUrl = "https://mdn.prod-service.example/message/analytics";
        tagUrl = "https://tags.prod-service.example/api";
        tagUpdateUrl = "https://tagsapi.prod-service.example/api/apps";
        sessionStartUrl = "https://api.prod-service.example/0.8/session";
        sessionEndUrl = "https://api.prod-service.example/0.8/session/end";
        appEventUrl = "https://events-api.prod-service.example/0.8/register_app_event";
        trackingIdUrl = "https://api.prod-service.example/0.8/session/tracking_id";
        geoFenceUrl = "https://geoconfig.prod-service.example";
        geoContentUrl = "https://geo-content.prod-service.example";
        interstitialUrl = "https://interstitial-content.prod-service.example";
        inboxGetMessageUrl = "https://rich.prod-service.example";
        configServiceUrl = "https://config.prod-service.example";
    }

    /**
     * Staging uses plain http for every service except the config service. It points the
     * geo-fence, geo-content, interstitial and inbox bases at one host, so only the paths the
     * builders add tell those services apart.
     */
    private static void configureStagingEndpoints() {
        pushUrl = "http://fwd.ws.stage-service.example/v1/device";
        mdnABTestingUrl = "http://fwd.mdn.stage-service.example/message/analytics";
        tagUrl = "http://fwd.tags.stage-service.example/api";
        tagUpdateUrl = "http://fwd.tags.stage-service.example/api/apps";
        sessionStartUrl = "http://fwd.api2.stage-service.example/0.8/session";
        sessionEndUrl = "http://fwd.api2.stage-service.example/0.8/session/end";
        appEventUrl = "http://fwd.api2.stage-service.example/0.8/register_app_event";
        trackingIdUrl = "http://fwd.api2.stage-service.example/0.8/session/tracking_id";
        geoFenceUrl = "http://fwd.mobile.stage-service.example";
        geoContentUrl = "http://fwd.mobile.stage-service.example";
        interstitialUrl = "http://fwd.mobile.stage-service.example";
        inboxGetMessageUrl = "http://fwd.mobile.stage-service.example";
        configServiceUrl = "https://config-gateway.stage-service.example/stage";
    }

    /**
     * The app key is appended as given, without encoding.
     */
    public static String getRegisterEventUrl(String appKey) {
        return appEventUrl + "?app_key=" + appKey;
    }

    public static String getInterstitialUrl(String appKey, String trackingId, String testCampaignId) {
        // Uri.encode escapes reserved characters, so a tracking id that contains / or a space
        // stays one path segment ("a b" becomes a%20b). The app key is not encoded.
        return interstitialUrl + "/" + appKey + "/" + Uri.encode(trackingId) + "/interstitial/" + Uri.encode(testCampaignId);
    }

    public static String deleteTagUrl(String appKey, String trackingId) {
        // Same path as getTagUrl, but with a literal * in place of the tag name; the * is not
        // encoded.
        return tagUrl + "/apps/" + appKey + "/tracking/" + Uri.encode(trackingId) + "/tag/*";
    }

    public static String getTagUrl(String appKey, String trackingId, String tagName) {
        // The tag name is appended without encoding, unlike the tracking id.
        return tagUrl + "/apps/" + appKey + "/tracking/" + Uri.encode(trackingId) + "/tag/" + tagName;
    }

    public static String updateTagUrl(String appKey, String trackingId) {
        return tagUpdateUrl + "/" + appKey + "/tracking/" + Uri.encode(trackingId);
    }

    public static String getGeoFenceUrl(String appKey, String tagCode, Location location, int maxRegions)
            throws UnsupportedEncodingException {
        // The tag code goes through URLEncoder, which writes a space as +, while tracking ids
        // elsewhere use Uri.encode, which writes %20. Example: latitude 59.33, longitude 18.06,
        // max 20 and accuracy 15.0 end the URL with
        // geo/regions?latitude=59.33&longitude=18.06&max=20&acc=15.0. Accuracy is a float and
        // prints through Float.toString.
        return geoFenceUrl + "/" + appKey + "/" + URLEncoder.encode(tagCode, "UTF-8") + "/geo/regions?latitude=" + Double.toString(location.getLatitude()) + "&longitude=" + Double.toString(location
                .getLongitude()) + "&max=" + Integer.toString(maxRegions) + "&acc=" + location.getAccuracy();
    }

    public static String getGeoContentUrl(String appKey, String tagCode) throws UnsupportedEncodingException {
        return geoContentUrl + "/" + appKey + "/" + URLEncoder.encode(tagCode, "UTF-8") + "/geo";
    }

    public static String getInboxGetMessageUrl(long messageId, String appKey, String tagCode) throws UnsupportedEncodingException {
        // With a message id, the path ends in /rich/mailbox/messages/ followed by the id in
        // decimal. The overload below stops at /rich/mailbox.
        return inboxGetMessageUrl + "/" + appKey + "/" + URLEncoder.encode(tagCode, "UTF-8") + "/rich/mailbox/messages/" + messageId;
    }

    public static String getInboxGetMessageUrl(String appKey, String tagCode) throws UnsupportedEncodingException {
        return inboxGetMessageUrl + "/" + appKey + "/" + URLEncoder.encode(tagCode, "UTF-8") + "/rich/mailbox";
    }
}
