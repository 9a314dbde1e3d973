/*
 * Registers the one channel that notifications built with DEFAULT_CHANNEL_ID are posted to; on
 * Android 8 and later such notifications are not shown until the channel exists, so this must run
 * before any is posted.
 */
package com.taltatia.mortar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The game's default notification channel. Channels exist from Android 8 on; below that this does
 * nothing.
 */
public class LocalNotificationService
{
	public static final String DEFAULT_CHANNEL_ID = "default";

	/**
	 * Named after the app. Creating a channel that already exists only updates its name.
	 */
	public static void CreateDefaultNotificationChannel()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		// This reads the context stored by MortarApplication.onCreate, so calling it before that
		// has run would dereference null here.
		Context context = MortarApplication.getContext();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The name users see for the channel is the app's label as the package manager reports it.
		CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
		manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
	}
}
