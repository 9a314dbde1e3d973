/*
 * Owns the single process-wide SoundPool; every method is synchronized on the class, so creating
 * the pool and pausing or resuming it from different threads never overlap.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The Java sound fallback, used when OpenSL ES cannot start: one SoundPool for the game's sounds,
 * paused and resumed by SoundStateManager.
 */
public class SoundManager
{
	private static final int MAX_STREAMS = 8;
	private static SoundPool sSoundPool = null;

	public static synchronized void initSounds(Context context)
	{
		// Repeated calls keep the first pool, so calling initSounds more than once is harmless.
		if (sSoundPool != null)
			return;

		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		// At most MAX_STREAMS sounds play at once; past that, SoundPool stops a lower-priority
		// stream to start the new one.
		sSoundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(attributes).build();
	}

	static synchronized void pauseAll()
	{
		// Before initSounds has run, the null check turns pause and resume into no-ops; once the
		// pool exists, autoPause and autoResume act on all of its active streams.
		if (sSoundPool != null)
			sSoundPool.autoPause();
	}

	static synchronized void resumeAll()
	{
		if (sSoundPool != null)
			sSoundPool.autoResume();
	}
}
