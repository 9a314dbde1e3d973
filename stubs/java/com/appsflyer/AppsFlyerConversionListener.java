package com.appsflyer;

import java.util.Map;

/** Stand-in for AppsFlyer's conversion listener: the install's attribution, or why there is none. */
public interface AppsFlyerConversionListener {
    /**
     * This stub lacks AppsFlyer's app-open attribution callbacks.
     */
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);
}
