package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's rewarded ad, one per ad unit and activity: a blank full-screen ad
 * (see FullscreenAd) whose video plays VIDEO_MS; the user is rewarded when it completes while
 * still on screen. Closing earlier gives no reward.
 */
public class MaxRewardedAd extends FullscreenAd {
    public static final long VIDEO_MS = 15000;
    private static final Map<String, MaxRewardedAd> instances = new HashMap<String, MaxRewardedAd>();

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void onShown(final MaxAd ad, Dialog dialog) {
        final MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        rewarded.onRewardedVideoStarted(ad);
        main.postAtTime(new Runnable() {
            @Override
            public void run() {
                rewarded.onRewardedVideoCompleted(ad);
                // The reward carries nothing here, unlike AppLovin MAX, whose MaxReward gives the
                // label and amount set for the ad unit.
                rewarded.onUserRewarded(ad, new MaxReward());
            }
        }, dialog, SystemClock.uptimeMillis() + VIDEO_MS);
    }
}
