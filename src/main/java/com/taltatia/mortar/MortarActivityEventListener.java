/*
 * Gives integrations a hook into the game activity's lifecycle and its activity results; every
 * call passes the activity concerned.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

/**
 * Registered with MortarGameActivity.RegisterMortarActivityEventListener. Start and resume are
 * told in registration order; pause, stop and destroy in reverse order.
 */
public interface MortarActivityEventListener
{
	void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void OnMortarActivityPause(Activity activity);

	void OnMortarActivityResume(Activity activity);

	void OnMortarActivityStart(Activity activity);

	void OnMortarActivityStop(Activity activity);

	void OnMortarActivityDestory(Activity activity);
}
