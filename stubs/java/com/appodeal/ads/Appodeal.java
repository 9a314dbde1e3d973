package com.appodeal.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Stand-in for Appodeal, rewarded video only (no ad network here). After initialize, caching
 * loads a blank video on the main thread when the device has a connected network, else the load
 * fails. Shown, it is a full-screen dialog whose video finishes after VIDEO_MS, with a zero
 * reward; dismissing the dialog (Back) closes it, finished or not. This stand-in asks for no
 * permissions, so the permission checks have nothing to turn off.
 */
public class Appodeal {
    public static final int REWARDED_VIDEO = 128;
    public static final long VIDEO_MS = 15000;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static boolean autoCache = true;
    private static boolean initialized;
    private static boolean loading;
    private static boolean loaded;
    private static boolean finished;
    private static RewardedVideoCallbacks callbacks;

    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    /**
     * Only the REWARDED_VIDEO bit counts here; Appodeal applies the setting to every ad type in
     * the mask.
     */
    public static void setAutoCache(int adTypes, boolean autoCacheEnabled) {
        if ((adTypes & REWARDED_VIDEO) != 0) {
            autoCache = autoCacheEnabled;
        }
    }

    /**
     * appKey and consent are ignored here; Appodeal uses the key to identify the app before any ad
     * loads.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        initialized = true;
        if (autoCache) {
            cache(activity, adTypes);
        }
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks rewardedVideoCallbacks) {
        callbacks = rewardedVideoCallbacks;
    }

    public static void cache(final Activity activity, int adTypes) {
        if (!initialized || (adTypes & REWARDED_VIDEO) == 0 || loading || loaded) {
            return;
        }
        loading = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                loaded = network != null && network.isConnected();
                if (loaded) {
                    callbacks.onRewardedVideoLoaded(false);
                } else {
                    callbacks.onRewardedVideoFailedToLoad();
                }
            }
        });
    }

    public static boolean isLoaded(int adTypes) {
        return (adTypes & REWARDED_VIDEO) != 0 && loaded;
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        if (!isLoaded(adTypes) || activity.isFinishing()) {
            return false;
        }
        loaded = false;
        finished = false;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new View(activity));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                main.removeCallbacksAndMessages(dialog);
                callbacks.onRewardedVideoClosed(finished);
            }
        });
        dialog.show();
        callbacks.onRewardedVideoShown();
        main.postAtTime(new Runnable() {
            @Override
            public void run() {
                finished = true;
                // Unlike Appodeal, the amount and name never come from the placement's reward
                // settings.
                callbacks.onRewardedVideoFinished(0, "");
            }
        }, dialog, SystemClock.uptimeMillis() + VIDEO_MS);
        return true;
    }
}
