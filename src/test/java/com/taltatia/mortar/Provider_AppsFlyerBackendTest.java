/*
 * Tests Provider_AppsFlyerBackend through the AppsFlyerLib under Robolectric; the library's calls
 * are logged under the AppsFlyerLib tag, and lastSent reads them back. The opt-out flag is held
 * both in the static s_optOut and in shared preferences. setUp resets the static before launch.
 * tearDown resets the library's purchase validation and conversion data, so every test starts the
 * same way. While opted out, each event must be preceded by a sharing filter for all partners.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.IntegrationHost.lastEngineCall;
import static com.taltatia.mortar.IntegrationHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Provider_AppsFlyerBackendTest
{
	private ActivityController<MortarGameActivity> game;

	@Before
	public void setUp()
	{
		// A new process starts not opted out until StartTracking reads the stored flag.
		ReflectionHelpers.setStaticField(Provider_AppsFlyerBackend.class, "s_optOut", false);
		game = IntegrationHost.launch();
	}

	@After
	public void tearDown()
	{
		AppsFlyerLib.getInstance().setValidatesPurchases(false);
		AppsFlyerLib.getInstance().setConversionData(null);
		game.pause().stop().destroy();
	}

	/**
	 * The last n logged library calls, oldest first. An n larger than the log throws.
	 */
	private static List<String> lastSent(int n)
	{
		List<String> lines = logs("AppsFlyerLib");
		return lines.subList(lines.size() - n, lines.size());
	}

	@Test
	public void optOutIsStoredAndStartTrackingReadsItBack()
	{
		Provider_AppsFlyerBackend.SetOptOut(true);
		// SetOptOut writes the flag to preference_permission immediately.
		assertTrue(game.get().getSharedPreferences("preference_permission", Context.MODE_PRIVATE).getBoolean("out_out_appsflyer", false));
		// Only the static is cleared, so GetOptOut can be true again only if StartTracking reloads
		// the flag from preferences.
		ReflectionHelpers.setStaticField(Provider_AppsFlyerBackend.class, "s_optOut", false);

		Provider_AppsFlyerBackend.StartTracking("player-9");
		assertTrue(Provider_AppsFlyerBackend.GetOptOut());
		// Once the flag is read back as opted out, StartTracking sets the sharing filter before
		// the customer user ID.
		assertEquals(Arrays.asList("setSharingFilterForAllPartners", "setCustomerUserId player-9"), lastSent(2));
	}

	@Test
	public void eachEventMethodLogsItsEvent()
	{
		Bundle values = new Bundle();
		values.putString("item", "gem");
		Provider_AppsFlyerBackend.StartTracking("player-9");
		Provider_AppsFlyerBackend.TutorialCompleted("t1");
		Provider_AppsFlyerBackend.SpendVirtualCurrency("sword", 30);
		Provider_AppsFlyerBackend.LevelFinished(4, 120);
		Provider_AppsFlyerBackend.AdWatched("blank", "rewarded", 1.5f);
		Provider_AppsFlyerBackend.CustomEvent("shop_opened");
		Provider_AppsFlyerBackend.FlushEvent(values, "bought");

		// Each method maps to a fixed event name and value keys. For example,
		// SpendVirtualCurrency's sword and 30 become af_content_type and af_price, LevelFinished's
		// 4 and 120 become af_level and af_score, AdWatched adds Result=Finished, and FlushEvent
		// sends the Bundle's pairs under the given name.
		assertEquals(Arrays.asList(
				"setCustomerUserId player-9",
				"logEvent af_tutorial_completion {af_content_id=t1, af_success=true}",
				"logEvent af_spent_credits {af_content_type=sword, af_price=30}",
				"logEvent af_level_achieved {af_level=4, af_score=120}",
				"logEvent ad_watched {Network=blank, Placement=rewarded, Result=Finished, ecpm=1.5}",
				"logEvent shop_opened {}",
				"logEvent bought {item=gem}"), lastSent(7));
	}

	@Test
	public void optedOutEventsAreFilteredForAllPartnersFirst()
	{
		Provider_AppsFlyerBackend.SetOptOut(true);
		// Every event, custom or flushed, gets its own filter call just before it.
		Provider_AppsFlyerBackend.CustomEvent("a");
		Provider_AppsFlyerBackend.FlushEvent(new Bundle(), "b");
		assertEquals(Arrays.asList("setSharingFilterForAllPartners", "logEvent a {}",
				"setSharingFilterForAllPartners", "logEvent b {}"), lastSent(4));

		Provider_AppsFlyerBackend.SetOptOut(false);
		Provider_AppsFlyerBackend.StartTracking("p");
		Provider_AppsFlyerBackend.LevelFinished(1, 2);
		// After opting back in and restarting tracking, no filter call precedes the level event.
		assertFalse(lastSent(2).contains("setSharingFilterForAllPartners"));
	}

	@Test
	public void purchaseValidationFailsUnlessTheServersAcceptIt()
	{
		// By default the library rejects validation, so the failure line is logged under the
		// AppsFlyer tag. After setValidatesPurchases(true), success is logged and an af_purchase
		// event carries the price and currency strings.
		Provider_AppsFlyerBackend.validateAndTrackInAppPurchase("sig", "{\"orderId\":\"1\"}", "0.99", "USD");
		List<String> shell = logs("AppsFlyer");
		assertEquals("onValidateInAppFailure called: not validated", shell.get(shell.size() - 1));

		AppsFlyerLib.getInstance().setValidatesPurchases(true);
		Provider_AppsFlyerBackend.validateAndTrackInAppPurchase("sig", "{\"orderId\":\"1\"}", "0.99", "USD");
		shell = logs("AppsFlyer");
		assertEquals("Purchase validated successfully", shell.get(shell.size() - 1));
		assertEquals(Arrays.asList("logEvent af_purchase {af_currency=USD, af_revenue=0.99}"), lastSent(1));
	}

	@Test
	public void startTrackingHandsTheInstallsAttributionToTheEngine()
	{
		Map<String, Object> attribution = new HashMap<String, Object>();
		attribution.put("af_status", "Non-organic");
		attribution.put("media_source", "blank_network");
		attribution.put("campaign", "spring");
		AppsFlyerLib.getInstance().setConversionData(attribution);
		Provider_AppsFlyerBackend.StartTracking("player-9");
		// The install's af_status, media_source and campaign reach the engine in that order
		// through GotAttribution.
		assertEquals("GotAttribution(Non-organic,blank_network,spring)", lastEngineCall());
	}
}
