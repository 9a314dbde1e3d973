/*
 * Runs the whole start-up as a single test. It launches SplashActivity from a launcher intent
 * through GameHost and runs frames. It prints the engine's "MortarEngine" log lines and every
 * request the backend saw, stops the backend, and then asserts that at least five step() calls
 * were logged.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test: the suite skips it). Launches the game as its launcher icon would, with
 * Robolectric as the host, the engine stand-in as the engine and the PribeLix backend stand-in as
 * the SDK's server: SplashActivity plays its video and hands on to MortarGameActivity, then the GL
 * thread's part runs until the engine steps. Prints what the engine and the SDK's backend received.
 * Run:
 * mvn -q -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkHostApplication.class)
public class StartGame
{
	@Test
	public void start()
	{
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		GameHost host = new GameHost().launch(launcher);
		int frames = host.runUntilSteps(5, 200);

		System.out.println("== what the engine received (" + frames + " frames) ==");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MortarEngine"))
			System.out.println(item.msg);
		System.out.println("== what the SDK's backend received ==");
		// The request list is read under its own lock, since it may be filled from other threads
		// while it prints.
		synchronized (SdkHostApplication.backend.requests)
		{
			for (com.pribelix.stub.BackendStub.Request request : SdkHostApplication.backend.requests)
				System.out.println(request.method + " " + request.prefix + request.path);
		}
		// The backend is stopped before the assertion, so a failed start still shuts it down.
		com.pribelix.stub.Backends.stop(SdkHostApplication.backend);
		boolean stepping = GameHost.count("step()") >= 5;
		System.out.println(stepping ? "== game started and stepping ==" : "== game did not start ==");
		assertTrue(stepping);
	}
}
