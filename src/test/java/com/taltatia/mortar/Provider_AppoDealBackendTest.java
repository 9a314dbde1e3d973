/*
 * Checks Provider_AppoDealBackend's video calls against the Appodeal library under Robolectric.
 * Time is advanced with IntegrationHost.idle, and a video is closed by dismissing the latest
 * dialog. reward_result reads 1 while showing, 0 after a full watch, -1 when nothing was cached
 * and -2 after an early close.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.IntegrationHost.idle;
import static org.junit.Assert.assertEquals;

import com.appodeal.ads.Appodeal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Provider_AppoDealBackendTest
{
	private ActivityController<MortarGameActivity> game;

	@Before
	public void setUp()
	{
		game = IntegrationHost.launch();
	}

	@After
	public void tearDown()
	{
		game.pause().stop().destroy();
	}

	private static void closeVideo()
	{
		ShadowDialog.getLatestDialog().dismiss();
		idle(0);
	}

	@Test
	public void videoCachedOnRequestAndWatchedToTheEndGivesResult0()
	{
		// Nothing is cached before cache_video, even after pending tasks have run.
		idle(0);
		assertEquals(0, Provider_AppoDealBackend.isRewardedVideoLoadedButton());
		Provider_AppoDealBackend.cache_video();
		idle(0);
		assertEquals(1, Provider_AppoDealBackend.isRewardedVideoLoadedButton());

		Provider_AppoDealBackend.show_video();
		assertEquals(1, Provider_AppoDealBackend.reward_result());
		idle(Appodeal.VIDEO_MS);
		closeVideo();
		assertEquals(0, Provider_AppoDealBackend.reward_result());
	}

	@Test
	public void resultCodesForNoVideoAndForAnEarlyClose()
	{
		Provider_AppoDealBackend.show_video();
		assertEquals(-1, Provider_AppoDealBackend.reward_result());

		Provider_AppoDealBackend.cache_video();
		idle(0);
		Provider_AppoDealBackend.show_video();
		// One millisecond short of Appodeal.VIDEO_MS, so the close counts as early.
		idle(Appodeal.VIDEO_MS - 1);
		closeVideo();
		assertEquals(-2, Provider_AppoDealBackend.reward_result());
	}
}
