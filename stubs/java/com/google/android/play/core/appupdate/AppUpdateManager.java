// Stand-in for Play Core's AppUpdateManager (the real one asks the Play Store app, not present
// here). It compares the installed versionCode with the version "in the store", which is none
// unless a test's own call sets one (setStoreVersionCode): so it answers "no update" by default.
// Starting an update flow marks the update as in progress; there is no store to install it.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static int sStoreVersionCode = -1;
    private static boolean sUpdateInProgress;

    private final Context mContext;

    AppUpdateManager(Context context) {
        mContext = context;
    }

    /** For tests: the version the store offers (-1: the app is not in the store), clears any update in progress. */
    public static synchronized void setStoreVersionCode(int versionCode) {
        sStoreVersionCode = versionCode;
        sUpdateInProgress = false;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        Task<AppUpdateInfo> task = new Task<>();
        int installed;
        try {
            installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            task.setException(e);
            return task;
        }
        synchronized (AppUpdateManager.class) {
            int availability = sUpdateInProgress ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    : sStoreVersionCode > installed ? UpdateAvailability.UPDATE_AVAILABLE
                    : UpdateAvailability.UPDATE_NOT_AVAILABLE;
            // The task is already complete when returned here; Play Core's completes once the Play
            // Store answers.
            task.setResult(new AppUpdateInfo(availability, Math.max(sStoreVersionCode, installed)));
        }
        return task;
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
            int requestCode) throws IntentSender.SendIntentException {
        if (!appUpdateInfo.isUpdateTypeAllowed(appUpdateType)) return false;
        synchronized (AppUpdateManager.class) {
            // No screen opens and activity and requestCode go unused; Play Core starts the Play
            // Store's update flow.
            sUpdateInProgress = true;
        }
        return true;
    }
}
