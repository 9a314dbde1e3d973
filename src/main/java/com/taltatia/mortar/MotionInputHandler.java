/*
 * Reads four fixed axis pairs from every generic motion event and forwards each pair to the native
 * engine, so the engine gets one two-dimensional value per stick or control.
 */
package com.taltatia.mortar;

import android.view.MotionEvent;

/**
 * Passes generic motion events (sticks, hats and triggers of game controllers, mouse position) to
 * the engine: one call for each pair of axes, named by the pair's first axis.
 */
public class MotionInputHandler
{
	private static final int[][] AXIS_PAIRS = {
		{ MotionEvent.AXIS_X, MotionEvent.AXIS_Y },
		{ MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ },
		{ MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y },
		{ MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER }
	};

	public void onMotionEvent(MotionEvent event)
	{
		for (int[] pair : AXIS_PAIRS)
		{
			// Axes the event lacks read as 0, so every event produces all four calls, each with
			// the event's action unchanged.
			NativeGameLib.motionEvent(event.getAction(), pair[0], event.getAxisValue(pair[0]), event.getAxisValue(pair[1]));
		}
	}
}
