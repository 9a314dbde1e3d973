/*
 * Checks the FacebookAndroid bridge in a launched game, where Facebook and engine calls appear as
 * FacebookAppEvents and MortarEngine log lines. Login is played by taking the activity-for-result
 * request it starts and feeding back a result. The tests then check the permissions asked for and
 * the engine calls that follow. tearDown takes the game through pause, stop and destroy, so every
 * test must set game.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.IntegrationHost.lastEngineCall;
import static com.taltatia.mortar.IntegrationHost.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.applinks.AppLinkData;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookAndroidTest
{
	private ActivityController<MortarGameActivity> game;

	@After
	public void tearDown()
	{
		game.pause().stop().destroy();
	}

	/** Facebook's login screen answers the login request with this result. */
	private IntentForResult answerLogin(int resultCode, Intent data)
	{
		// The request is removed from the queue, so each answer goes to the latest unanswered
		// login.
		IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
		shadowOf(game.get()).receiveResult(request.intent, resultCode, data);
		return request;
	}

	private IntentForResult login(boolean friends)
	{
		FacebookAndroid.Login(friends);
		// The expiry is 3,600,500 ms ahead, so the session read right away shows about 3600 s
		// left.
		return answerLogin(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "42")
				.putExtra("expires", System.currentTimeMillis() + 3600500));
	}

	/** The session the login above gives: 42, tok and about 3600 s left (the clock runs meanwhile). */
	private static void assertLoginSession(String call)
	{
		assertTrue(call, call.startsWith("GotCurrentSessionInfoNative(42,tok,"));
		// The regex keeps the digits before the final ")". The lower bound of 3595 allows about 5
		// s of clock between login and reading.
		long seconds = Long.parseLong(call.replaceAll(".*,(\\d+)\\)$", "$1"));
		assertTrue(call, seconds >= 3595 && seconds <= 3600);
	}

	@Test
	public void theGameStartSetsUpFacebookAndActivatesAppEventsOnResume()
	{
		game = IntegrationHost.launch();
		assertNotNull(FacebookAndroid.GetCallbackManager());
		assertTrue(logs("FacebookAppEvents").contains("activateApp"));
	}

	@Test
	public void loginResultGivesTheEngineTheSessionThenSuccess()
	{
		game = IntegrationHost.launch();
		IntentForResult request = login(true);

		// Login(true) asks for user_friends and email besides public_profile; Login(false) below
		// asks for public_profile alone.
		assertEquals(Arrays.asList("public_profile", "user_friends", "email"), request.intent.getStringArrayListExtra("permissions"));
		List<String> calls = logs("MortarEngine");
		// The session call comes just before LoginFinishedNative, which gets null on success.
		assertLoginSession(calls.get(calls.size() - 2));
		assertEquals("LoginFinishedNative(null)", calls.get(calls.size() - 1));
	}

	@Test
	public void loginCancelledFailedOrForeignResultsEndTheLoginAccordingly()
	{
		game = IntegrationHost.launch();
		FacebookAndroid.Login(false);
		IntentForResult request = answerLogin(Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("public_profile"), request.intent.getStringArrayListExtra("permissions"));
		assertEquals("LoginFinishedNative(user cancelled)", lastEngineCall());

		FacebookAndroid.Login(false);
		// An OK result carrying an "error" extra is reported as a FacebookException with that
		// message.
		answerLogin(Activity.RESULT_OK, new Intent().putExtra("error", "network down"));
		assertEquals("LoginFinishedNative(com.facebook.FacebookException: network down)", lastEngineCall());

		int before = logs("MortarEngine").size();
		// A result under request code 77, which no login started, adds no engine call.
		game.get().onActivityResult(77, Activity.RESULT_OK, new Intent().putExtra("access_token", "x"));
		assertEquals(before, logs("MortarEngine").size());
	}

	@Test
	public void currentSessionInfoIsTheCachedTokenOrNulls()
	{
		game = IntegrationHost.launch();
		// After ClearCache there is no cached token, so all three session fields are null.
		FacebookAndroid.ClearCache();
		FacebookAndroid.RequestCurrentSessionInfo();
		assertEquals("GotCurrentSessionInfoNative(null,null,null)", lastEngineCall());

		login(false);
		FacebookAndroid.RequestCurrentSessionInfo();
		assertLoginSession(lastEngineCall());
	}

	@Test
	public void renewedTokenReachesTheEngineThroughTheTracker()
	{
		game = IntegrationHost.launch();
		login(false);
		FacebookAndroid.RenewToken();

		String call = lastEngineCall();
		assertTrue(call, call.startsWith("GotCurrentSessionInfoNative(42,tok,"));
		long seconds = Long.parseLong(call.replaceAll(".*,(\\d+)\\)$", "$1"));
		// The renewed token reaches the engine through the tracker, with a lifetime matching
		// RENEWED_LIFETIME_MS within 1 s.
		assertTrue(call, Math.abs(seconds - AccessToken.RENEWED_LIFETIME_MS / 1000) <= 1);
	}

	@Test
	public void eventMethodsReachAppEventsOnce()
	{
		game = IntegrationHost.launch();
		Bundle values = new Bundle();
		values.putInt("gold", 5);
		FacebookAndroid.SetUserID("u7");
		FacebookAndroid.LevelFinished("3");
		FacebookAndroid.SpentCredits("sword", 2.5f);
		FacebookAndroid.UnlockedAchievement("a1");
		FacebookAndroid.CompletedTutorial("t1", 1);
		FacebookAndroid.FlushEvent(values, "chest_opened");
		// Stopping must log onContextStop after the events. The last six lines must be the five
		// events in call order, each under user u7, then the stop.
		game.pause().stop();

		List<String> events = logs("FacebookAppEvents");
		assertEquals(Arrays.asList(
				"fb_achieved_level {fb_level=3} user=u7",
				"fb_spent_credits 2.5 {fb_content_id=sword, fb_content_type=product} user=u7",
				"fb_unlocked_achievement {fb_description=a1} user=u7",
				"fb_completed_tutorial {fb_content_id=t1, fb_success=1} user=u7",
				"chest_opened {gold=5} user=u7",
				"onContextStop"), events.subList(events.size() - 6, events.size()));
		// Restarts the game so tearDown's pause, stop and destroy start from a started activity.
		game.start();
	}

	@Test
	public void anInitializeBeforeAnyActivityDropsEventsAndADestroyAfterItIsSafe()
	{
		// A new process, where the engine initialises Facebook before an activity is stored.
		for (String field : new String[] {"s_activity", "s_callbackManager", "s_accessTokenTracker", "s_logger"})
			ReflectionHelpers.setStaticField(FacebookAndroid.class, field, null);
		ReflectionHelpers.setStaticField(FacebookAndroid.class, "s_initialised", false);
		FacebookAndroid.Initialize();
		FacebookAndroid.LevelFinished("1");
		FacebookAndroid.Destroy();

		game = IntegrationHost.launch();
		FacebookAndroid.LevelFinished("2");
		List<String> events = logs("FacebookAppEvents");
		assertTrue(events.get(events.size() - 1).startsWith("fb_achieved_level {fb_level=2}"));
	}

	@Test
	public void deferredAppLinkReachesTheEngineOnTheFirstStartOnly()
	{
		// The link is set before the first start, reaches the engine once, and a second launch in
		// the same test does not deliver it again.
		AppLinkData.setDeferredAppLink(Uri.parse("mortar://gift/7"));
		game = IntegrationHost.launch();
		assertEquals(1, GameHost.count("GotAppLinkDataNative(mortar://gift/7)"));

		game.pause().stop().destroy();
		game = IntegrationHost.launch();
		assertEquals(1, GameHost.count("GotAppLinkDataNative(mortar://gift/7)"));
	}
}
