/*
 * Checks FirebaseCrashlyticsMortar's static calls in a launched game: keys and log lines reach
 * FirebaseCrashlytics in call order, events reach FirebaseAnalytics, and CrashJava throws. setUp
 * launches the game and tearDown destroys it.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.IntegrationHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCrashlyticsMortarTest
{
	private ActivityController<MortarGameActivity> game;

	@Before
	public void setUp()
	{
		game = IntegrationHost.launch();
	}

	@After
	public void tearDown()
	{
		game.pause().stop().destroy();
	}

	@Test
	public void keysAndLogLinesReachCrashlytics()
	{
		FirebaseCrashlyticsMortar.SetKeyValue_String("mode", "arena");
		FirebaseCrashlyticsMortar.SetKeyValue_Float("fps", 29.5f);
		FirebaseCrashlyticsMortar.SetKeyValue_Int("level", 7);
		FirebaseCrashlyticsMortar.Log("entered shop");

		// The whole list must match, so nothing else is logged under that tag; 29.5f prints as
		// "29.5".
		assertEquals(Arrays.asList("key mode=arena", "key fps=29.5", "key level=7", "log entered shop"), logs("FirebaseCrashlytics"));
	}

	@Test
	public void eventsReachAnalyticsAndANullNameIsDropped()
	{
		// A null name is dropped, so only level_up is logged, with null parameters.
		FirebaseCrashlyticsMortar.SendEvent(null);
		FirebaseCrashlyticsMortar.SendEvent("level_up");

		assertEquals(Arrays.asList("logEvent level_up null"), logs("FirebaseAnalytics"));
	}

	@Test
	public void crashJavaThrowsThroughFooAndBar()
	{
		try {
			FirebaseCrashlyticsMortar.CrashJava();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Test Crash", e.getMessage());
			// The exception's trace must start Bar, Foo, CrashJava: it is made in Bar, which is
			// called from Foo, which is called from CrashJava.
			StackTraceElement[] trace = e.getStackTrace();
			assertEquals(Arrays.asList("Bar", "Foo", "CrashJava"),
					Arrays.asList(trace[0].getMethodName(), trace[1].getMethodName(), trace[2].getMethodName()));
		}
	}
}
