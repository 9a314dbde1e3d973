/*
 * Backs the public metadata interface with a PersistableBundleCompat, so the strings can travel in
 * a job's extras.
 */
package com.pribelix.android.sdk.internal.notification.local;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.pribelix.android.sdk.LocalNotificationMetadataBundle;

/**
 * Keeps the metadata in the bundle that goes into the notification job's extras.
 */
public class LocalNotificationMetadataBundleImpl implements LocalNotificationMetadataBundle {

    private final PersistableBundleCompat bundle = new PersistableBundleCompat();

    @Override
    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public PersistableBundleCompat getInternalBundle() {
        // Returns the live bundle, not a copy, so later putString calls show up in it.
        return bundle;
    }
}
