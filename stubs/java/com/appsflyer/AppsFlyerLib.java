package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer SDK (no AppsFlyer servers here): what it would send is written to the
 * log under the tag "AppsFlyerLib", one line a call. Purchase validation answers not validated,
 * unless a test's own call to setValidatesPurchases(true) stands for the servers accepting it;
 * a validated purchase is then logged as an af_purchase event. start answers the conversion
 * listener given to init with an organic install (af_status "Organic", no media source or
 * campaign), unless a test's own call to setConversionData stands for another attribution; without
 * a dev key it answers a failure.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib instance;

    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private boolean validatesPurchases;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private Map<String, Object> conversionData;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setValidatesPurchases(boolean validates) {
        validatesPurchases = validates;
    }

    public void setConversionData(Map<String, Object> data) {
        conversionData = data;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    /**
     * Answers at once on the calling thread, unlike AppsFlyer, which answers the listener only
     * after its servers reply.
     */
    public void start(Context context) {
        if (conversionListener == null) {
            return;
        }
        if (devKey == null || devKey.isEmpty()) {
            conversionListener.onConversionDataFail("no dev key");
        } else if (conversionData != null) {
            conversionListener.onConversionDataSuccess(conversionData);
        } else {
            conversionListener.onConversionDataSuccess(Collections.<String, Object>singletonMap("af_status", "Organic"));
        }
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void setSharingFilterForAllPartners() {
        Log.i(TAG, "setSharingFilterForAllPartners");
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + new TreeMap<String, Object>(eventValues));
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
            String price, String currency, Map<String, String> additionalParameters) {
        if (!validatesPurchases) {
            validatorListener.onValidateInAppFailure("not validated");
            return;
        }
        Map<String, Object> values = new TreeMap<String, Object>();
        values.put("af_revenue", price);
        values.put("af_currency", currency);
        logEvent(context, "af_purchase", values);
        validatorListener.onValidateInApp();
    }
}
