/*
 * Checks that Java SoundPool sound auto-pauses and auto-resumes with screen, user, touch, activity
 * and GL-surface events. RecordingSoundPool appends each autoPause and autoResume to one static
 * list, which the test clears after launch and then compares as text. Static flags are reset by
 * reflection first, so earlier tests leave no state behind.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundStateManagerTest
{
	/** Notes the SoundPool's pauses and resumes (a test shadow, named in robolectric.properties). */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool
	{
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected void autoPause() { calls.add("pause"); }

		@Implementation
		protected void autoResume() { calls.add("resume"); }
	}

	private static void broadcast(String action)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Delivery is queued on the main looper, and idling it runs the receivers now. This keeps
		// the list's order equal to the order the events were sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void javaSoundPausesForScreenOffAndActivityPauseUntilUserOrSurfaceIsBack()
	{
		// static state that a new process would start without
		ReflectionHelpers.setStaticField(SoundManager.class, "sSoundPool", null);
		for (String field : new String[] { "sActivityPaused", "sWaitingForUser", "sSoundPaused" })
			ReflectionHelpers.setStaticField(SoundStateManager.class, field, false);
		GameHost host = MortarGameActivityInputTest.launch();
		host.runUntilSteps(1, 100);
		// The list is filled only through SoundPool, so this confirms that the OpenSL path is off.
		assertFalse(GameManager.UsingOpenSL);
		RecordingSoundPool.calls.clear();

		// Expected reading of the list: screen off pauses, user present resumes, screen off
		// pauses, the touch resumes and the activity pause pauses. The later user present and
		// resume add nothing while the surface is gone.
		broadcast(Intent.ACTION_SCREEN_OFF);
		broadcast(Intent.ACTION_USER_PRESENT);
		broadcast(Intent.ACTION_SCREEN_OFF);
		host.game.get().mView.getSurfaceView().dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		host.game.pause();
		broadcast(Intent.ACTION_USER_PRESENT);
		host.game.resume();
		assertEquals("[pause, resume, pause, resume, pause]", RecordingSoundPool.calls.toString());
		host.renderer().onSurfaceCreated(host.gl, null); // the GL surface comes back after the pause
		assertEquals("[pause, resume, pause, resume, pause, resume]", RecordingSoundPool.calls.toString());
	}
}
