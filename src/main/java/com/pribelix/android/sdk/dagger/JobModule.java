/*
 * Builds the JobManager for the application context and adds OLJobCreator to it, so jobs scheduled
 * through the manager can be created by that creator.
 */
package com.pribelix.android.sdk.dagger;

import android.content.Context;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.internal.jobs.OLJobCreator;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the JobManager that runs the SDK's jobs, with the SDK's job creator added.
 */
@dagger.Module
public abstract class JobModule {

    @Provides
    @Singleton
    static JobManager provideJobManager(Context applicationContext) {
        JobManager jobManager = JobManager.create(applicationContext);
        // Added once, when the manager is provided; as a singleton, the manager and its single
        // creator are shared by every user.
        jobManager.addJobCreator(new OLJobCreator());
        return jobManager;
    }
}
