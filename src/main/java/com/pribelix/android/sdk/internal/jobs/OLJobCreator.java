/*
 * Maps each job tag to a new instance of the matching job class, so every run gets a fresh job
 * with its own injected fields.
 */
package com.pribelix.android.sdk.internal.jobs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class OLJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // Case labels must be compile-time constants, so each TAG has to stay a static final
        // literal distinct from the others.
        switch (tag) {
            case SessionEndJob.TAG:
                return new SessionEndJob();
            case LocalNotificationJob.TAG:
                return new LocalNotificationJob();
            case GeofenceTransitionJob.TAG:
                return new GeofenceTransitionJob();
            case GeofenceRefreshJob.TAG:
                return new GeofenceRefreshJob();
            default:
                // Null tells the job library that this creator does not handle the tag.
                return null;
        }
    }
}
