/*
 * Sends each activity resume and pause to the session service, the only state this callback
 * touches; the other five lifecycle hooks do nothing. The service must be injected before the
 * callback is registered, since both active hooks call it directly.
 */
package com.pribelix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pribelix.android.sdk.internal.tracking.session.SessionService;

import javax.inject.Inject;

/**
 * Tracks sessions automatically: every resumed activity reports a resume, every paused one a pause.
 */
public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Package-private and non-final so the members injector in the same package can assign it
     * after construction.
     */
    @Inject
    SessionService sessionService;

    @Override
    public void onActivityResumed(Activity activity) {
        // Android pauses the outgoing activity before the incoming one resumes, so when the screen
        // changes a pause always comes just before the next resume.
        sessionService.registerResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sessionService.registerPause(activity);
    }

    /**
     * Creation, start, stop, state saving and destruction play no part in session tracking, so
     * these hooks are empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
