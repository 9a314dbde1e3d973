/*
 * Plain mutable holder for start-up settings: every field is public, is set directly before
 * initialisation and is not validated here.
 */
package com.pribelix.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.ColorInt;

/**
 * Options read by PribeLix's constructor when the SDK is initialised. -1 leaves the icon, the
 * silhouette icon and the icon background colour unset; null leaves the other values unset.
 */
public class Options {

    public String appKey;
    public Class<? extends Activity> notificationActivity;
    public int appIcon = -1;
    public int appIconSilhouette = -1;
    @ColorInt
    public int appIconBackgroundColor = -1;
    public String portfolioAppKey;
    public String trackingId;
    public String portfolioTrackingId;
    public Intent appOpenInterstitialIntent;
    /**
     * The only flag that defaults to on: sessions are tracked unless this is set to false.
     */
    public boolean automaticallyTrackSessions = true;
    public String notificationChannelId;
}
