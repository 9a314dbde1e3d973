/*
 * Holds a single flag that is false until set and is read and written through plain accessors.
 */
package com.pribelix.android.sdk.internal.tracking.session;

/**
 * Whether the session end timer is pending.
 */
public class SessionState {

    private boolean timerInProgress;

    public boolean isTimerInProgress() {
        return timerInProgress;
    }

    public void setTimerInProgress(boolean timerInProgress) {
        this.timerInProgress = timerInProgress;
    }
}
