/*
 * Runs the game from its launcher through SplashActivity and checks the engine calls of startup,
 * pause and resume, intents and consent. Recorder listeners note each lifecycle event with the
 * number of engine onPause calls so far, which shows whether they heard it before or after the
 * engine. The listener list is static and is cleared after every test.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MortarGameActivityTest
{
	/** Notes each event it is told of, with how many times the engine had been paused by then. */
	private static class Recorder implements MortarActivityEventListener
	{
		final String name;
		final List<String> events;

		Recorder(String name, List<String> events)
		{
			this.name = name;
			this.events = events;
			MortarGameActivity.RegisterMortarActivityEventListener(this);
		}

		private void add(String event)
		{
			// The count shows whether the engine's onPause had run when this event was heard.
			events.add(name + "." + event + GameHost.count("onPause()"));
		}

		public void OnMortarActivityResult(Activity a, int requestCode, int resultCode, Intent data) { add("result"); }
		public void OnMortarActivityPause(Activity a) { add("pause"); }
		public void OnMortarActivityResume(Activity a) { add("resume"); }
		public void OnMortarActivityStart(Activity a) { add("start"); }
		public void OnMortarActivityStop(Activity a) { add("stop"); }
		public void OnMortarActivityDestory(Activity a) { add("destroy"); }
	}

	@After
	public void unregister()
	{
		MortarGameActivity.s_activityListeners.clear();
	}

	private static Intent launcher()
	{
		return new Intent(Intent.ACTION_MAIN, null, RuntimeEnvironment.getApplication(), SplashActivity.class);
	}

	/** The engine calls starting with one of the prefixes, file paths left out. */
	private static List<String> engine(String... prefixes)
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MortarEngine"))
			for (String prefix : prefixes)
				if (item.msg.startsWith(prefix))
					calls.add(item.msg.replaceAll("\\(/.*", "(...)"));
		return calls;
	}

	@Test
	public void startsThroughSystemInitAndGameInitToEngineStepsWithTheLaunchLinkAndExtraAsTheSplashHandsThemOn()
	{
		GameHost host = new GameHost().launch(launcher().setData(Uri.parse("mortar://gift?code=5")).putExtra("from", "mail"));
		// The assertion requires the result to be below the limit of 100 it was given.
		assertTrue(host.runUntilSteps(2, 100) < 100);
		// The startup texture is set before GameInit and cleared after it; the launch link and
		// extra arrive as a remote_notification with received_on_open=1.
		assertEquals("[InitDeviceProperties(), InitFileManager(...), InitOpenSLSoundManager(object), InitJavaSoundManager(), "
				+ "SystemInit(480,800,en), SetStartupTexture([4096],64,64,false), DispatchMessage(remote_notification,mail,)"
				+ "{received_on_open=1,uri=mortar://gift?code=5,from=mail}, GameInit(), SetStartupTexture(null,0,0,false), step(), step()]",
				engine("Init", "SystemInit", "SetStartupTexture", "Dispatch", "GameInit", "Launched", "step").toString());
	}

	@Test
	public void createsTheDefaultNotificationChannel()
	{
		new GameHost().launch(launcher());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(manager.getNotificationChannel(LocalNotificationService.DEFAULT_CHANNEL_ID));
	}

	@Test
	public void listenersHearStartAndResumeInOrderAndTheRestInReverseBeforeTheEngineAndResumeResendsTheUriAndSteps()
	{
		GameHost host = new GameHost().launch(launcher());
		List<String> events = new ArrayList<String>();
		new Recorder("A", events);
		new Recorder("B", events);
		host.runUntilSteps(1, 200);
		// The link is held until resume, when it is sent as NotifyHandleOpenURLNative after
		// onPause and saveOnExit.
		host.game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mortar://shop")));
		ShadowLog.reset();

		host.game.pause().stop().restart().resume();
		assertEquals("[onPause(), saveOnExit(), NotifyHandleOpenURLNative(mortar://shop)]",
				engine("onPause", "saveOnExit", "NotifyHandleOpenURL").toString());
		host.runUntilSteps(1, 20);
		assertEquals("the new surface resumes the engine, then it steps again", "[onResumeStep(), step()]",
				engine("onResumeStep", "step").subList(0, 2).toString());
		host.game.pause().stop().destroy();
		// Start and resume go to listeners in registration order and the rest in reverse; pause0
		// means listeners hear pause before the engine's onPause.
		assertEquals("[B.pause0, A.pause0, B.stop1, A.stop1, A.start1, B.start1, A.resume1, B.resume1, "
				+ "B.pause1, A.pause1, B.stop2, A.stop2, B.destroy2, A.destroy2]", events.toString());
	}

	@Test
	public void uriAndNotificationIntentsReachTheEngineAsMessages()
	{
		GameHost host = new GameHost().launch(launcher());
		ShadowLog.reset();

		// For a repeated query key only the first value, id=7, is passed on.
		host.game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mortar://open/level?id=7&id=8&mode=hard")));
		Bundle source = new Bundle();
		source.putString("from", "server");
		source.putBoolean("local_notification", true);
		source.putInt("count", 3);
		// An intent from the launcher activity with source_extras becomes a local_notification,
		// with the boolean sent as 1.
		host.game.newIntent(new Intent().putExtra("origin", "MortarGameLauncherActivity").putExtra("source_extras", source));
		// Other extras become a remote_notification whose from and to values fill its two fields.
		host.game.newIntent(new Intent().putExtra("from", "push").putExtra("to", "player").putExtra("score", 1.5f));

		assertEquals("[DispatchMessage(uri,mortar,){received_on_open=0,uri=mortar://open/level?id=7&id=8&mode=hard,"
				+ "uri_scheme=mortar,uri_host=open,uri_path=/level,id=7,mode=hard}, "
				+ "DispatchMessage(local_notification,server,){received_on_open=0,from=server,count=3,local_notification=1}, "
				+ "DispatchMessage(remote_notification,push,player){received_on_open=0,to=player,from=push,score=1.5}]",
				engine("Dispatch").toString());
	}

	@Test
	public void consentIsAskedUntilSavedAndSavedOnlyOutsideTheEea()
	{
		Context context = RuntimeEnvironment.getApplication();
		Locale locale = Locale.getDefault();
		try
		{
			// Consent is required until a decision has been saved.
			assertTrue(MortarGameActivity.IsConsentRequired(context));
			// In Germany the check leaves consent required; in the US it saves that none is
			// needed.
			Locale.setDefault(Locale.GERMANY);
			MortarGameActivity.CheckConsent(context);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(MortarGameActivity.g_needsConsent);
			assertTrue(MortarGameActivity.IsConsentRequired(context));

			Locale.setDefault(Locale.US);
			MortarGameActivity.CheckConsent(context);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(MortarGameActivity.g_needsConsent);
			assertFalse(MortarGameActivity.IsConsentRequired(context));
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}
}
