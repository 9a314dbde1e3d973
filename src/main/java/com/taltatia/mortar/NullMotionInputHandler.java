/*
 * A handler that does nothing, so callers can keep a single MotionInputHandler reference without
 * checking for null.
 */
package com.taltatia.mortar;

import android.view.MotionEvent;

/**
 * Used when MotionInputHandler cannot be created: generic motion events are dropped.
 */
public class NullMotionInputHandler extends MotionInputHandler
{
	@Override
	public void onMotionEvent(MotionEvent event)
	{
	}
}
