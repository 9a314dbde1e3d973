/*
 * Exercises GGSProvider's sign-in flow in a launched game. signIn starts the sign-in, takes the
 * activity-for-result request it opens and answers it. The tests check the engine call, the
 * remembered sign-in, sign-out, per-account event counts, and restart through ProcessPhoenix.
 */
package com.taltatia.mortar;

import static com.taltatia.mortar.IntegrationHost.idle;
import static com.taltatia.mortar.IntegrationHost.lastEngineCall;
import static com.taltatia.mortar.IntegrationHost.logs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jakewharton.processphoenix.ProcessPhoenix;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GGSProviderTest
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

	/** The engine starts the sign-in; the sign-in screen answers with this result. */
	private IntentForResult signIn(int resultCode, Intent data)
	{
		// startSignInForAuthCode is called by reflection.
		ReflectionHelpers.callStaticMethod(GGSProvider.class, "startSignInForAuthCode");
		IntentForResult request = shadowOf(game.get()).getNextStartedActivityForResult();
		shadowOf(game.get()).receiveResult(request.intent, resultCode, data);
		return request;
	}

	@Test
	public void signInGivesTheEngineTheAuthCodeAndIsRemembered()
	{
		IntentForResult request = signIn(Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("serverAuthCode", "code-1"));

		// The sign-in request uses request code 9001 and carries the serverClientId shown.
		assertEquals(9001, request.requestCode);
		assertEquals("YOUR_WEB_CLIENT_ID", request.intent.getStringExtra("serverClientId"));
		assertEquals("GotServerAuthCodeNative(code-1)", lastEngineCall());
		// GetLastSignedIn gives 1 after a successful sign-in and 0 otherwise.
		assertEquals(1, GGSProvider.GetLastSignedIn());
	}

	@Test
	public void cancelledSignInGivesAnEmptyCodeAndLogsTheError()
	{
		signIn(Activity.RESULT_CANCELED, null);

		// A cancelled result gives the engine an empty code. The last two Crashlytics lines carry
		// status 12501, first with its message, then as an unknown code name.
		assertEquals("GotServerAuthCodeNative()", lastEngineCall());
		List<String> crashLog = logs("FirebaseCrashlytics");
		assertEquals("log Exception: 12501: sign-in cancelled", crashLog.get(crashLog.size() - 2));
		assertEquals("log Exception2: UNKNOWN_ERROR_CODE(12501)", crashLog.get(crashLog.size() - 1));
		assertEquals(0, GGSProvider.GetLastSignedIn());
	}

	@Test
	public void signOutCompletesLaterAndForgetsTheAccount()
	{
		signIn(Activity.RESULT_OK, new Intent().putExtra("id", "g1").putExtra("serverAuthCode", "code-1"));
		GGSProvider.signOut();
		// Sign-out finishes later: the result is 0 until queued work runs, then 1, and the account
		// is forgotten.
		assertEquals(0, GGSProvider.GetSignOutResult());

		idle(0);
		assertEquals(1, GGSProvider.GetSignOutResult());
		assertEquals(0, GGSProvider.GetLastSignedIn());
	}

	@Test
	public void eventIncrementsCountForTheSignedInAccount()
	{
		signIn(Activity.RESULT_OK, new Intent().putExtra("id", "g2").putExtra("serverAuthCode", "code-2"));
		GGSProvider.incrementEvent("boss_beaten");
		GGSProvider.incrementEvent("boss_beaten");

		List<String> events = logs("PlayGamesEvents");
		// Counts are per account: two increments for g2 are each logged as +1, and the second
		// shows the total of 2.
		assertEquals("g2 boss_beaten +1 = 2", events.get(events.size() - 1));
	}

	@Test
	public void restartRelaunchesTheGameInANewProcess()
	{
		GGSProvider.restart();

		// restart starts ProcessPhoenix, whose phoenix_restart_intents extra holds the intent for
		// the new process, here MortarGameActivity.
		Intent phoenix = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
		List<Intent> next = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
		assertEquals(MortarGameActivity.class.getName(), next.get(0).getComponent().getClassName());
	}
}
