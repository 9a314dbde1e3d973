/*
 * Builds the JSON request bodies for the SDK's network calls from caller arguments plus values
 * read from the injected Settings at the moment of each call. Each public construct method puts
 * its own fields; four of them (session, app event, register, unregister) then add a shared tail
 * through insertCommonPayloadData (portfolio ids, lv, sid, acit). Failure handling differs between
 * builders: the session and set-tag builders log and return a partly filled payload, the
 * app-event, register, unregister and batch-tag builders return null, and the geo and interstitial
 * builders throw JSONException. The class keeps no state but the Settings reference, so its
 * methods can be called in any order.
 */
package com.pribelix.android.sdk.internal.network;

import android.content.pm.PackageManager;

import com.google.android.gms.location.Geofence;
import com.pribelix.android.sdk.internal.log.Logger;
import com.pribelix.android.sdk.internal.settings.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {
    /**
     * The only state; nothing is cached, so a setting changed between two calls shows up in the
     * second payload.
     */
    private Settings settings;

    @Inject
    public PayloadBuilder(Settings settings) {
        this.settings = settings;
    }

    /**
     * Only GEOFENCE_TRANSITION_ENTER maps to "enter"; any other value, including 0, yields "exit".
     * JSONException reaches the caller here, unlike in most builders below.
     */
    public JSONObject constructGeoContentRequest(String regionID, int transitionType) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("getContent", true);
        JSONObject geoDataObject = new JSONObject();
        geoDataObject.put("segmentId", regionID);
        geoDataObject.put("status", transitionType == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit");
        payload.put("geoRegion", geoDataObject);
        // With regionID "r1" and an enter transition, the result is
        // {"getContent":true,"geoRegion":{"segmentId":"r1","status":"enter"},"deviceData":{platform,timezone,language}}.
        insertBasicDeviceData(payload);
        return payload;
    }

    /**
     * Unlike the other builders, this one carries no device or tracking fields, only timezone and,
     * when set, the portfolio fields inside "interstitial".
     */
    public JSONObject constructGetInterstitialBodyContent() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("getContent", true);
        // The map is filled first so the public insertTimezone helper can be reused;
        // JSONObject(Map) then copies its entries.
        Map<Object, Object> interstitialData = new HashMap<Object, Object>();
        insertTimezone(interstitialData);
        JSONObject interstitialDataObject = new JSONObject(interstitialData);
        insertPortfolioAppKeyAndPortfolioTrackingId(interstitialDataObject);
        payload.put("interstitial", interstitialDataObject);
        return payload;
    }

    /**
     * A JSONException is only logged as a warning; the payload built up to that point is still
     * returned, never null.
     */
    public JSONObject constructPayloadObject(String phash, int sessionDuration, int averageSessionDuration) {
        JSONObject payload = new JSONObject();
        try {
            JSONObject device = new JSONObject();
            device.put("os_name", settings.getOsName());
            device.put("manufacturer", settings.getManufacturer());
            device.put("type", settings.getDeviceType());
            device.put("version", settings.getDeviceVersion());
            device.put("os_version", settings.getOsVersion());

            payload.put("platform", settings.getPlatform());
            payload.put("device", device);
            payload.put("phash", phash);
            payload.put("app_version", settings.getAppVersion());
            payload.put("app_build", settings.getAppVersionName());
            payload.put("device_id", settings.getDeviceUuid());
            payload.put("app_key", settings.getAppKey());
            payload.put("tracking_id", settings.getTrackingId());
            // getPreviousTrackingId must not return null here; an empty string means there is no
            // previous id, and the key is then left out.
            if (!settings.getPreviousTrackingId().equals("")) {
                payload.put("prev_tracking_id", settings.getPreviousTrackingId());
            }
            payload.put("app_name", settings.getAppName());
            payload.put("timezone", settings.getUTCOffsetMillis());
            payload.put("language", settings.getLanguage());
            payload.put("session_length", sessionDuration);
            payload.put("average_session_length", averageSessionDuration);
            // Sent as a decimal string, unlike session_length and timezone, which go in as
            // numbers.
            payload.put("lit", Long.toString(settings.getPribeLixSDKInstallTime()));
            // Adds the shared tail: portfolio ids, lv, sid and acit, each skipped on its own error
            // as described in insertCommonPayloadData.
            insertCommonPayloadData(payload);
        } catch (JSONException exc) {
            Logger.w(exc.toString());
        }

        return payload;
    }

    /**
     * Returns null on JSONException, so callers must check the result before sending it.
     */
    public JSONObject constructAppEventPayloadObject(String eventType, String eventLabel, String phash) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("event_type", eventType);
            payload.put("event_label", eventLabel);
            payload.put("device_id", settings.getDeviceUuid());
            payload.put("app_key", settings.getAppKey());
            payload.put("phash", phash);
            payload.put("tracking_id", settings.getTrackingId());
            String prevTrackingId = settings.getPreviousTrackingId();
            if (!prevTrackingId.equals("")) {
                payload.put("prev_tracking_id", prevTrackingId);
            }
            insertCommonPayloadData(payload);

            return payload;
        } catch (JSONException exc) {
            return null;
        }
    }

    /**
     * Uses the key spellings "appkey" and "trackingid", unlike "app_key" and "tracking_id" in the
     * other builders; oldToken must be non-null, and "" means there is no earlier token. Returns
     * null on JSONException.
     */
    public JSONObject constructRegisterPayloadObject(String token, String oldToken, String phash, List<JSONObject> tags) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("platform", settings.getPlatform());
            payload.put("appkey", settings.getAppKey());
            payload.put("devicetoken", token);
            if (!oldToken.equals("")) {
                payload.put("old_devicetoken", oldToken);
            }
            payload.put("trackingid", settings.getTrackingId());
            // Add the previous tracking id, if this isn't the first tracking id.
            String prevTrackingId = settings.getPreviousTrackingId();
            if (!prevTrackingId.equals("")) {
                payload.put("prev_tracking_id", prevTrackingId);
            }
            payload.put("type", "register");
            payload.put("phash", phash);
            payload.put("device_id", settings.getDeviceUuid());
            // A null list leaves "tags" out; an empty list gives an empty array; each JSONObject
            // becomes one array element.
            if (tags != null) {
                payload.put("tags", new JSONArray(tags));
            }
            insertCommonPayloadData(payload);

            return payload;
        } catch (JSONException exc) {
            return null;
        }
    }

    /**
     * Same fields and key spellings as the register payload, minus tags and with type
     * "unregister"; returns null on JSONException.
     */
    public JSONObject constructUnRegisterPayloadObject(String token, String oldToken, String phash) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("appkey", settings.getAppKey());
            payload.put("devicetoken", token);
            if (!oldToken.equals("")) {
                payload.put("old_devicetoken", oldToken);
            }
            payload.put("trackingid", settings.getTrackingId());
            // Add the previous tracking id, if this isn't the first tracking id.
            String prevTrackingId = settings.getPreviousTrackingId();
            if (!prevTrackingId.equals("")) {
                payload.put("prev_tracking_id", prevTrackingId);
            }
            payload.put("type", "unregister");
            payload.put("platform", settings.getPlatform());
            payload.put("phash", phash);
            payload.put("device_id", settings.getDeviceUuid());
            insertCommonPayloadData(payload);

            return payload;
        } catch (JSONException exc) {
            return null;
        }
    }

    /**
     * Adds a nested "deviceData" object, e.g. {"platform":…,"timezone":…,"language":…}, the same
     * values the session payload puts at its top level.
     */
    private void insertBasicDeviceData(JSONObject payload) throws JSONException {
        JSONObject deviceData = new JSONObject();
        deviceData.put("platform", settings.getPlatform());
        deviceData.put("timezone", settings.getUTCOffsetMillis());
        deviceData.put("language", settings.getLanguage());
        payload.put("deviceData", deviceData);
    }

    /**
     * The inner catch handles the checked NameNotFoundException from getAppCleanInstallTime, by
     * which point the portfolio fields, lv and sid are already in; the outer catch handles a
     * JSONException from the helper, in which case acit is skipped too.
     */
    private void insertCommonPayloadData(JSONObject payload) {
        try {
            try {
                insertSessionIdAndPribeLixSDKVersion(payload);
                payload.put("acit", Long.toString(settings.getAppCleanInstallTime()));
            } catch (PackageManager.NameNotFoundException exc) {
                Logger.d(exc.toString());
            }
        } catch (JSONException exc) {
            Logger.d(exc.toString());
        }
    }

    /**
     * When the portfolio app key is null, nothing is added; putting a null portfolio tracking id
     * onto a JSONObject removes that key instead of storing null.
     */
    private void insertPortfolioAppKeyAndPortfolioTrackingId(JSONObject payload) throws JSONException {
        String portfolioAppKey = settings.getPortfolioAppKey();

        if (portfolioAppKey != null) {
            payload.put("portfolio_app_key", portfolioAppKey);
            payload.put("portfolio_tracking_id", settings.getPortfolioTrackingId());
            String prevPortfolioTrackingId = settings.getPrevPortfolioTrackingId();

            if (prevPortfolioTrackingId != null) {
                payload.put("prev_portfolio_tracking_id", prevPortfolioTrackingId);
            }
        }
    }

    /**
     * The portfolio fields go in first, then lv and sid; a JSONException from any put stops the
     * later ones.
     */
    private void insertSessionIdAndPribeLixSDKVersion(JSONObject payload) throws JSONException {
        insertPortfolioAppKeyAndPortfolioTrackingId(payload);
        payload.put("lv", settings.getPribeLixSDKVersion());
        payload.put("sid", settings.getSessionId());
    }

    /**
     * Works on a plain map rather than a JSONObject; no builder here calls it.
     */
    public void insertAppKeyAndTrackingId(Map<Object, Object> map) {
        map.put("tracking_id", settings.getTrackingId());
        map.put("appkey", settings.getAppKey());
    }

    /**
     * Same UTC-offset value the JSON builders put under "timezone".
     */
    public void insertTimezone(Map<Object, Object> map) {
        map.put("timezone", settings.getUTCOffsetMillis());
    }

    /**
     * A JSONException is only logged and the partial payload is returned; it gets portfolio ids,
     * lv and sid but not acit, since insertCommonPayloadData is not used.
     */
    public JSONObject constructSetTagPayloadObject(String tagName, String tagValue,
                                                   String tagType, String phash) {
        JSONObject payload = new JSONObject();

        try {
            payload.put("name", tagName);
            payload.put("value", tagValue);
            payload.put("type", tagType);
            payload.put("tracking_id", settings.getTrackingId());
            String prevTrackingId = settings.getPreviousTrackingId();
            if (!prevTrackingId.equals("")) {
                payload.put("prev_tracking_id", prevTrackingId);
            }
            payload.put("phash", phash);
            payload.put("app_key", settings.getAppKey());
            insertSessionIdAndPribeLixSDKVersion(payload);
        } catch (JSONException exc) {
            Logger.d(exc.toString());
        }

        return payload;
    }


    /**
     * Carries no portfolio ids, lv, sid or acit; returns null on JSONException, and a null tag
     * list leaves "tags" out.
     */
    public JSONObject constructBatchSetTagPayloadObject(List<JSONObject> tags, String phash) {
        try {
            JSONObject payload = new JSONObject();
            if (tags != null) {
                payload.put("tags", new JSONArray(tags));
            }
            payload.put("tracking_id", settings.getTrackingId());
            String prevTrackingId = settings.getPreviousTrackingId();
            if (!prevTrackingId.equals("")) {
                payload.put("prev_tracking_id", prevTrackingId);
            }
            payload.put("app_key", settings.getAppKey());
            payload.put("phash", phash);

            return payload;
        } catch (JSONException exc) {
            return null;
        }
    }

}
