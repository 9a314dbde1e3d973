/*
 * Drives the game for the tests. launch builds SplashActivity, ends its video if a completion
 * listener is set, and builds MortarGameActivity from the intent the splash started. runUntilSteps
 * drives the renderer, read from the view's private m_renderer, on this thread: it creates and
 * sizes the surface, then draws frames until enough step() calls are logged or the frame limit is
 * hit. count counts exact MortarEngine log lines.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10StandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part for the start and the tests: Android (Robolectric) runs the activities and
 * ends the splash video, and this thread acts as the GL thread with the GL10 stand-in. Each frame
 * takes 100 ms (waitForPendingEvents waits that long on this thread), so the main looper's clock
 * moves on by as much.
 */
final class GameHost
{
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	final GL10 gl = GL10StandIn.create();
	ActivityController<SplashActivity> splash;
	ActivityController<MortarGameActivity> game;

	/** The splash plays its video to the end and hands on; Android starts what it asked for. */
	GameHost launch(Intent intent)
	{
		splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
		VideoView video = splash.get().findViewById(R.id.videoView);
		// The video is ended only if the splash set a listener; either way the splash must have
		// started the game activity for the build below.
		if (shadowOf(video).getOnCompletionListener() != null)
			shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		game = Robolectric.buildActivity(MortarGameActivity.class, next).setup();
		return this;
	}

	GLSurfaceView.Renderer renderer()
	{
		// Read on each call, so whatever renderer the view holds at that moment is used.
		return ReflectionHelpers.getField(game.get().mView, "m_renderer");
	}

	/** The surface is created and sized, then frames are drawn until the engine has stepped. */
	int runUntilSteps(int steps, int maxFrames)
	{
		renderer().onSurfaceCreated(gl, null);
		renderer().onSurfaceChanged(gl, WIDTH, HEIGHT);
		int frames = 0;
		// count includes step() calls logged earlier in the test. The loop ends at whichever limit
		// comes first: with steps 3 and maxFrames 50, it returns the frames drawn until the third
		// step(), or 50 if that never comes.
		while (count("step()") < steps && frames < maxFrames)
		{
			frame();
			frames++;
		}
		return frames;
	}

	void frame()
	{
		renderer().onDrawFrame(gl);
		// Moves the main looper's clock on 100 ms and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	static int count(String call)
	{
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MortarEngine"))
			if (item.msg.equals(call))
				n++;
		return n;
	}
}
