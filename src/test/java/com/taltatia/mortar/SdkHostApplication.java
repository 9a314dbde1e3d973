/*
 * Every reset and the stub's startup happen before super.onCreate, so the game's own startup, and
 * the SDK's first config fetch with it, see cleared statics and a stored config.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.content.pm.PackageInfo;

import com.evernote.android.job.JobManager;
import com.pribelix.android.sdk.PribeLix;
import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;

import java.util.Map;

import org.json.JSONObject;

/**
 * Test host for the PribeLix jobs: the game's Application as Android starts it, on a device with
 * Play services, after the SDK's backend stand-in is started with the app's config (rich inbox and
 * geo on). The process-wide state an earlier test left in the SDK, android-job and PribeLixManager
 * is cleared first. Use with @Config(application = SdkHostApplication.class)
 * and stop the stand-in in @After: Backends.stop(SdkHostApplication.backend).
 */
public class SdkHostApplication extends MortarApplication
{
	public static BackendStub backend;

	@Override
	public void onCreate()
	{
		// Drops instances kept from an earlier test's application.
		setStaticField(PribeLix.class, "instance", null);
		setStaticField(JobManager.class, "instance", null);
		for (String name : new String[] { "s_bricknetId", "s_deviceToken", "s_pHash" })
			setStaticField(PribeLixManager.class, name, "");
		for (String name : new String[] { "s_registeredResume", "s_isCurrentlyRegistering", "s_hasOptedForRegistration",
				"s_trackingIdSet", "s_richMessagesFetched", "s_restorePhash" })
			setStaticField(PribeLixManager.class, name, false);
		setStaticField(PribeLixManager.class, "s_activity", null);
		setStaticField(PribeLixManager.class, "s_allRichMessages", null);
		// s_timePlayVideo is set directly; the two maps are cleared in place rather than replaced.
		PribeLixManager.s_timePlayVideo = 0L;
		((Map<?, ?>) getStaticField(PribeLixManager.class, "s_cachedTagMap")).clear();
		((Map<?, ?>) getStaticField(PribeLixManager.class, "s_pendingTags")).clear();
		MortarGameActivity.pHash = "";
		try
		{
			PackageInfo playServices = new PackageInfo();
			playServices.packageName = "com.google.android.gms";
			// Installing a package named com.google.android.gms gives the device Play services as
			// the SDK checks for them.
			shadowOf(getPackageManager()).installPackage(playServices);
			backend = Backends.start();
			backend.store.put("config:" + PribeLixManager.s_appKey, new JSONObject(
					"{services:{rich_inbox:true,geo_regions:true},configs:{geo_regions:{geo_mode:1}}}"));
		}
		catch (Exception e)
		{
			// onCreate cannot throw checked exceptions, so a stub that fails to start ends the
			// test at application startup.
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
