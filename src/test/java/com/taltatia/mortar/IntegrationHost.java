/*
 * Shared helpers for the integration tests: launching the game and reading the Robolectric log by
 * tag.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The integrations' tests: the game launched from its launcher icon, and the log lines of a tag. */
final class IntegrationHost
{
	/**
	 * Starts at SplashActivity with a launcher intent and returns the controller of the
	 * MortarGameActivity that GameHost reaches.
	 */
	static ActivityController<MortarGameActivity> launch()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return new GameHost().launch(launcher).game;
	}

	static List<String> logs(String tag)
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	static String lastEngineCall()
	{
		List<String> calls = logs("MortarEngine");
		// Throws if the engine has logged nothing yet.
		return calls.get(calls.size() - 1);
	}

	static void idle(long ms)
	{
		// Advances the main looper's clock by ms, running tasks that fall due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}
}
