/*
 * Holds static checks that log an error and return false for bad input instead of throwing.
 */
package com.pribelix.android.sdk.internal.settings;

import com.pribelix.android.sdk.internal.log.Logger;

/**
 * Checks of values handed to the SDK before it is initialised.
 */
public class Validation {

    /**
     * An app key is required: null, empty or blank keys are rejected and the reason is logged.
     */
    public static boolean isValidAppKey(String appKey) {
        if (appKey == null) {
            Logger.e("PribeLix: App key is null. Set Options.appKey to the app key of your application.");
            return false;
        }
        // trim strips leading and trailing whitespace, so "  " is rejected while " abc " passes.
        if (appKey.trim().isEmpty()) {
            Logger.e("PribeLix: App key is empty. Set Options.appKey to the app key of your application.");
            return false;
        }
        return true;
    }
}
