/*
 * Runs once per process before any activity, which makes it the place to capture a process-wide
 * context and start SDK setup.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application. Keeps the application context for code that has no activity at hand,
 * and starts the PribeLix SDK, by class name like the activity's integrations.
 */
public class MortarApplication extends Application
{
	private static Context sContext;

	public static Context getContext()
	{
		return sContext;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// This keeps the application context rather than an activity, so it outlives activities;
		// getContext returns null until this line has run.
		sContext = getApplicationContext();
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.PribeLixManager", "onCreate2", Application.class, this);
	}
}
