/*
 * Static holder for the game activity and its handler; both stay null until they are set.
 */
package com.taltatia.mortar;

import android.os.Handler;

/**
 * The running game activity and a handler on its main thread, both set in
 * MortarGameActivity.onCreate, for code that posts work there or opens web pages.
 */
public class Advertising
{
	public static MortarGameActivity activity;
	public static Handler handler;

	/**
	 * Opens the address in a viewer. Returns false when there is no activity yet or nothing can
	 * open it.
	 */
	public static boolean showWebHtml(String url)
	{
		// The null check keeps calls made before onCreate from failing.
		return activity != null && activity.showWebHtml(url);
	}
}
