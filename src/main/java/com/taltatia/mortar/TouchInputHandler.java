/*
 * The focus callbacks gate touch forwarding; hasFocus starts false, so no touch gets through
 * before the first onFocusRetrieved, and subclasses can read it.
 */
package com.taltatia.mortar;

import android.view.MotionEvent;
import android.view.View;

/**
 * Single-touch handler, used when MultiTouchInputHandler cannot be created. Touches reach the
 * engine only while the window has focus, with coordinates as fractions of the view size.
 */
public class TouchInputHandler
{
	protected boolean hasFocus = false;

	public void onTouchEvent(MotionEvent event)
	{
		if (!hasFocus)
		{
			return;
		}

		// Reaches the view through the activity's static instance, so this can only run while that
		// activity exists.
		View v = MortarGameActivity.sActivity.mView.getSurfaceView();
		// Only pointer index 0 is reported; for example, a touch at x 540 on a view 1080 pixels
		// wide is sent as 0.5.
		NativeGameLib.touchEvent(
				event.getAction(),
				event.getEventTime(),
				event.getPointerId(0),
				(event.getX() / v.getWidth()),
				(event.getY() / v.getHeight()),
				event.getPressure(),
				event.getSize());
	}

	public void onFocusRetrieved()
	{
		hasFocus = true;
	}

	public void onFocusLost()
	{
		hasFocus = false;
	}
}
