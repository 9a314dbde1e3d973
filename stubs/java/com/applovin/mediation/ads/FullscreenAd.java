package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX full-screen ads (no ad network here). A load succeeds on the main
 * thread when the device has a connected network, else it fails. A shown ad is a blank
 * full-screen dialog over the activity that pays zero revenue when displayed and is hidden when
 * the dialog is dismissed (Back).
 */
abstract class FullscreenAd {
    final String adUnitId;
    final Activity activity;
    final Handler main = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean loading;
    private boolean ready;

    FullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // Unlike AppLovin MAX, a connected network is all a load needs here, so no-fill
                // failures never happen.
                NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    ready = true;
                    listener.onAdLoaded(new MaxAd(adUnitId, null));
                } else {
                    listener.onAdLoadFailed(adUnitId, new MaxError());
                }
            }
        });
    }

    public void showAd(String placement) {
        final MaxAd ad = new MaxAd(adUnitId, placement);
        if (!ready || activity.isFinishing()) {
            listener.onAdDisplayFailed(ad, new MaxError());
            return;
        }
        ready = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new View(activity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                main.removeCallbacksAndMessages(dialog);
                listener.onAdHidden(ad);
            }
        });
        dialog.show();
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        onShown(ad, dialog);
    }

    /** Runs once the ad is on screen; callbacks it posts use the dialog as their token. */
    void onShown(MaxAd ad, Dialog dialog) {
    }
}
