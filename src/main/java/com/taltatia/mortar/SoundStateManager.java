/*
 * Combines two independent reasons for silence into one paused state, and calls pause or resume
 * only when that combined state flips. Every entry point is synchronized on the class, so the
 * flags and the audio call change together.
 */
package com.taltatia.mortar;

/**
 * Keeps the game's sound off while it cannot be heard as meant: while the activity is paused, and
 * after the screen has gone off until the user is back (device unlocked, or a touch on the game),
 * even when the activity resumes behind the lock screen. Sound goes through OpenSL ES, or the
 * Java fallback when GameManager.UsingOpenSL is false.
 */
public class SoundStateManager
{
	private static boolean sActivityPaused = false;
	private static boolean sWaitingForUser = false;
	private static boolean sSoundPaused = false;

	public static synchronized void onPause()
	{
		sActivityPaused = true;
		update();
	}

	public static synchronized void onResume()
	{
		sActivityPaused = false;
		update();
	}

	public static synchronized void onTouch()
	{
		sWaitingForUser = false;
		update();
	}

	public static synchronized void onRecieveScreenOff()
	{
		sWaitingForUser = true;
		update();
	}

	public static synchronized void onRecieveUserPresent()
	{
		sWaitingForUser = false;
		update();
	}

	private static void update()
	{
		// Either reason alone keeps sound off: for example, a touch while the activity is paused
		// clears the wait for the user, but pause stays true.
		boolean pause = sActivityPaused || sWaitingForUser;
		// Skipping unchanged states keeps pause and resume calls paired, so two pauses are never
		// sent in a row.
		if (pause == sSoundPaused)
			return;

		sSoundPaused = pause;
		if (GameManager.UsingOpenSL)
		{
			if (pause)
				NativeGameLib.pauseAudioSL();
			else
				NativeGameLib.resumeAudioSL();
		}
		else
		{
			if (pause)
				SoundManager.pauseAll();
			else
				SoundManager.resumeAll();
		}
	}
}
