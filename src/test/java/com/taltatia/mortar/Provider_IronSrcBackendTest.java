/*
 * Tests Provider_IronSrcBackend's rewarded and interstitial ads, which use MaxRewardedAd, under
 * Robolectric. setUp clears the static ads, retry counters and result codes before launching the
 * game. Time moves with IntegrationHost.idle, and an ad is closed by dismissing its dialog. Result
 * codes read 1 while showing, 0 after a full view, -1 with no ad loaded and -2 after an early
 * close. Each show reports revenue to the engine.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.IntegrationHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Provider_IronSrcBackendTest
{
	private ActivityController<MortarGameActivity> game;

	@Before
	public void setUp()
	{
		// A new process starts with no ads and no results.
		for (String field : new String[] {"rewardedAd", "interstitialAd"})
			ReflectionHelpers.setStaticField(Provider_IronSrcBackend.class, field, null);
		for (String field : new String[] {"retryAttempt", "retryAttemptInterstitial", "s_video_result", "s_interstitial_result", "s_video_reward"})
			ReflectionHelpers.setStaticField(Provider_IronSrcBackend.class, field, 0);
		game = IntegrationHost.launch();
	}

	@After
	public void tearDown()
	{
		game.pause().stop().destroy();
	}

	private static void closeAd()
	{
		ShadowDialog.getLatestDialog().dismiss();
		idle(0);
	}

	@Test
	public void rewardedVideoWatchedToTheEndRewardsAndReportsRevenue()
	{
		Provider_IronSrcBackend.Initialise("app-key");
		idle(0);
		assertEquals(1, Provider_IronSrcBackend.isRewardedVideoLoadedButton());

		Provider_IronSrcBackend.show_video("level_end");
		assertEquals(1, Provider_IronSrcBackend.reward_result());
		// Revenue is reported when the ad is shown, with 0, network Blank, the ad unit and the
		// placement given to show_video.
		assertEquals(1, GameHost.count("ReportAdRevenue(0,Blank,YOUR_REWARDED_AD_UNIT_ID,level_end)"));
		idle(MaxRewardedAd.VIDEO_MS);
		closeAd();

		assertEquals(0, Provider_IronSrcBackend.reward_result());
		// Closing loads the next video, so the button reports loaded again.
		assertEquals(1, Provider_IronSrcBackend.isRewardedVideoLoadedButton());
	}

	@Test
	public void interstitialShowsClosesAndReportsRevenue()
	{
		Provider_IronSrcBackend.Initialise("app-key");
		idle(0);
		Provider_IronSrcBackend.show_interstitial("menu");
		assertEquals(1, Provider_IronSrcBackend.interstitial_result());
		assertEquals(1, GameHost.count("ReportAdRevenue(0,Blank,YOUR_INTERSTITIAL_AD_UNIT_ID,menu)"));

		closeAd();
		assertEquals(0, Provider_IronSrcBackend.interstitial_result());
		assertEquals(1, Provider_IronSrcBackend.isInterstitialLoadedButton());
	}

	@Test
	public void resultCodesForNoAdAndForAnEarlyClose()
	{
		// An empty key loads no ads, so both shows give -1.
		Provider_IronSrcBackend.Initialise("");
		idle(0);
		assertEquals(0, Provider_IronSrcBackend.isRewardedVideoLoadedButton());
		Provider_IronSrcBackend.show_video("p");
		Provider_IronSrcBackend.show_interstitial("p");
		assertEquals(-1, Provider_IronSrcBackend.reward_result());
		assertEquals(-1, Provider_IronSrcBackend.interstitial_result());

		Provider_IronSrcBackend.Initialise("app-key");
		idle(0);
		Provider_IronSrcBackend.show_video("p");
		idle(MaxRewardedAd.VIDEO_MS - 1);
		closeAd();
		assertEquals(-2, Provider_IronSrcBackend.reward_result());
	}

	@Test
	public void failedLoadsRetryAfterDoublingDelaysAndALoadResetsThem()
	{
		ConnectivityManager connectivity = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// The first load fails with no active network, and the retry at 2000 ms fails too. The
		// next retry waits twice as long, 4000 ms, so the ad loads at 6000 ms and not 1 ms
		// earlier.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Provider_IronSrcBackend.Initialise("app-key");
		idle(0);
		idle(2000);
		shadowOf(connectivity).setActiveNetworkInfo(online);
		idle(3999);
		assertEquals(0, Provider_IronSrcBackend.isRewardedVideoLoadedButton());
		idle(1);
		assertEquals(1, Provider_IronSrcBackend.isRewardedVideoLoadedButton());

		// The load after this close fails while offline. The earlier successful load reset the
		// delay, so the retry comes after 2000 ms rather than 8000.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Provider_IronSrcBackend.show_video("p");
		closeAd();
		shadowOf(connectivity).setActiveNetworkInfo(online);
		idle(2000);
		assertEquals(1, Provider_IronSrcBackend.isRewardedVideoLoadedButton());
	}
}
