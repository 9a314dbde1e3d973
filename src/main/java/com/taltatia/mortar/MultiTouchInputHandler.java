package com.taltatia.mortar;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchInputHandler extends TouchInputHandler
{
    /**
     * Coordinates are sent as fractions of the view size. For example, x = 540 on a 1080-wide view
     * gives 0.5. The raw action, including pointer-index bits, is passed through.
     */
    private void SendIndividualTouchEvent(MotionEvent event, int ptrIdx)
    {
        View v = MortarGameActivity.sActivity.mView.getSurfaceView();
        NativeGameLib.touchEvent(
                event.getAction(), 
                event.getEventTime(), 
                event.getPointerId(ptrIdx), 
                (event.getX(ptrIdx) / v.getWidth()), 
                (event.getY(ptrIdx) / v.getHeight()), 
                event.getPressure(ptrIdx), 
                event.getSize(ptrIdx));
    }
    
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		// Events are dropped entirely while the handler lacks focus.
		if(!hasFocus)
		{
			return;
		}
		
		int n = event.getPointerCount();
        int action = event.getAction();
        int act = action & MotionEvent.ACTION_MASK;

        if (act == MotionEvent.ACTION_POINTER_DOWN || act == MotionEvent.ACTION_POINTER_UP)
        {
            //if a pointer has been released or pushed down we just fire a message for that particular one and ignore the others
            int ptrIdx = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            SendIndividualTouchEvent(event, ptrIdx);		
        }
        else
        {
            //otherwise send an event for every pointer
            for(int ptrIdx = 0; ptrIdx < n; ++ptrIdx)
            {
                SendIndividualTouchEvent(event, ptrIdx);
            }
        }
	}
}
