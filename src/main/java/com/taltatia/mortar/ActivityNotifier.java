/*
 * A single callback for code that must follow which activity is current.
 */
package com.taltatia.mortar;

import android.app.Activity;

/**
 * Registered in MortarGameActivity.s_activityNotifiers; given the current activity on each resume.
 */
public interface ActivityNotifier
{
	void setActivity(Activity activity);
}
