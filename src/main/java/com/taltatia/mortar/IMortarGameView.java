/*
 * Lets the activity and the soft keyboard work with the game view without knowing its class: they
 * reach its surface, feed it key and size changes, and hand work to its render thread.
 */
package com.taltatia.mortar;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game view as MortarGameActivity and SoftKeyboard see it. MortarGameView implements it.
 */
public interface IMortarGameView
{
	SurfaceView getSurfaceView();

	void RegisterKeyEvent(KeyEvent event);

	void UpdateScreenSize(int width, int height);

	TouchInputHandler getTouchInputHandler();

	void forceLayout();

	SurfaceHolder getHolder();

	/** Runs the Runnable on the render thread. */
	void queueEvent(Runnable r);

	void onPause();

	void onResume();
}
