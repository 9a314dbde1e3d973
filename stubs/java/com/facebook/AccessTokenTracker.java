package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Facebook SDK's token tracker: tracks from construction until stopTracking. */
public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> tracking = new CopyOnWriteArrayList<AccessTokenTracker>();

    protected AccessTokenTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        tracking.remove(this);
    }

    /**
     * Calls trackers synchronously inside the setter, unlike Facebook, which delivers changes by
     * broadcast.
     */
    static void notifyChanged(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker t : tracking) {
            t.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
