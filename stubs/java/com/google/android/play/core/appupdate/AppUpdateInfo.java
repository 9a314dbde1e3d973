// Stand-in for Play Core's AppUpdateInfo (needs the Play Store app): what AppUpdateManager found.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {
    private final int mAvailability;
    private final int mAvailableVersionCode;

    AppUpdateInfo(int availability, int availableVersionCode) {
        mAvailability = availability;
        mAvailableVersionCode = availableVersionCode;
    }

    public int updateAvailability() {
        return mAvailability;
    }

    public int availableVersionCode() {
        return mAvailableVersionCode;
    }

    /** Both update types are allowed while an update is available or already running. */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return mAvailability == UpdateAvailability.UPDATE_AVAILABLE
                || mAvailability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
    }
}
