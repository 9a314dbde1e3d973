/*
 * Produces the JobManager for injection by passing the application context to
 * JobModule.provideJobManager and rejecting a null result.
 */
package com.pribelix.android.sdk.dagger;

import android.content.Context;

import com.evernote.android.job.JobManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JobModule_ProvideJobManagerFactory implements Factory<JobManager> {
  private final Provider<Context> applicationContextProvider;

  public JobModule_ProvideJobManagerFactory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public JobManager get() {
    // If the module returns null, this throws NullPointerException with the message instead of
    // passing null on.
    return Preconditions.checkNotNull(
        JobModule.provideJobManager(applicationContextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The factory keeps no instance; each get on it calls JobModule.provideJobManager again.
   */
  public static JobModule_ProvideJobManagerFactory create(
      Provider<Context> applicationContextProvider) {
    return new JobModule_ProvideJobManagerFactory(applicationContextProvider);
  }
}
