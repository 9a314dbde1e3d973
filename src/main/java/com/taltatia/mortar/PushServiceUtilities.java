/*
 * Reads a sender id from the activity's manifest metadata and exposes the fields of the latest
 * push bundle, which NativeGameLib.PushReceived stores in lastBundle. The activity field must be
 * set before the sender id is read.
 */
package com.taltatia.mortar;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class PushServiceUtilities
{
	public static MortarGameActivity activity;
	/**
	 * Read without locking; each Extract method copies it to a local first, so a reassignment
	 * between the null check and the lookup cannot cause a NullPointerException.
	 */
	public static Bundle lastBundle;

	public static String GetGCMSenderIdFromManifest()
	{
		String result = "";
		try
		{
			ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			Bundle bundle = activityInfo.metaData;
			if (bundle.containsKey("com.taltatia.mortar.GCMSenderId"))
			{
				String value = bundle.getString("com.taltatia.mortar.GCMSenderId");
				// Keeps the text after the first "id=", so "id=12345" gives "12345". Without
				// "id=" the whole value is kept.
				int idIndex = value.indexOf("id=");
				result = idIndex < 0 ? value : value.substring(idIndex + 3);
			}
			else
			{
				Log.e("taltatia.mortar", "GCMSenderId not found!");
			}
		}
		catch (Throwable t)
		{
			Log.e("taltatia.mortar", "Couldn't get GCM Sender ID");
		}
		return result;
	}

	/**
	 * Returns "" only when no bundle is stored. If a bundle is stored but lacks the key,
	 * Bundle.getString returns null, so callers can get either value.
	 */
	public static String ExtractNotificationMessage()
	{
		Bundle bundle = lastBundle;
		if (bundle == null)
		{
			return "";
		}
		return bundle.getString("payload");
	}

	public static String ExtractNotificationPushHash()
	{
		Bundle bundle = lastBundle;
		if (bundle == null)
		{
			return "";
		}
		return bundle.getString("p");
	}

	public static String ExtractNotificationSplitId()
	{
		Bundle bundle = lastBundle;
		if (bundle == null)
		{
			return "";
		}
		return bundle.getString("s");
	}

	public static String ExtractNotificationTemplateId()
	{
		Bundle bundle = lastBundle;
		if (bundle == null)
		{
			return "";
		}

		return bundle.getString("t");
	}

	public static String ExtractNotificationOptionalData()
	{
		Log.d("taltatia.mortar", "ExtractNotificationOptionalData");
		Bundle bundle = lastBundle;
		if (bundle == null)
		{
			return "";
		}

		String result = bundle.getString("o");
		Log.d("taltatia.mortar", "ExtractNotificationOptionalData found: " + result);
		return result;
	}
}
