/*
 * Calls the public methods the engine uses on a MortarGameActivity started under Robolectric and
 * checks each effect. The effects are the dialogs shown and the buttons clicked, the activities
 * started, finishing, permission results, and the engine call last logged under "MortarEngine".
 * After each button press or posted request the tests idle the main looper, because the answers
 * are delivered there. Static state they change, such as the registered dialogs, the store version
 * code and the test-loop flag, is reset in finally blocks or set afterwards.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.taltatia.mortar.IntegrationHost.lastEngineCall;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The public methods the engine calls on a running MortarGameActivity, the engine stand-in taking its side. */
@RunWith(RobolectricTestRunner.class)
public class MortarGameActivityEngineCallsTest
{
	private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

	private static MortarGameActivity start()
	{
		return Robolectric.buildActivity(MortarGameActivity.class).setup().get();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses a button of the latest alert dialog, then idles so the answer posted to the engine
	 * is logged before the assertion.
	 */
	private static void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void dialogsZeroAndOneAnswerTheEngineAndOtherIdsShowRegisteredDialogs()
	{
		MortarGameActivity game = start();
		// Dialog 1 asks to quit: the positive button answers true, the negative false.
		game.showDialog(1);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("confirmQuitRequest(true)", lastEngineCall());
		game.showDialog(1);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("confirmQuitRequest(false)", lastEngineCall());
		// Resetting the log makes the next check depend on the cancel alone, not on the earlier
		// "false".
		ShadowLog.reset();
		game.showDialog(1);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals("confirmQuitRequest(false)", lastEngineCall());

		Dialog registered = new AlertDialog.Builder(game).setMessage("hello").create();
		// sDialogs is a static map, so the entry is removed in finally to keep it from other
		// tests.
		MortarDialog.sDialogs.put(7, registered);
		try
		{
			game.showDialog(7);
			assertSame(registered, ShadowDialog.getLatestDialog());
			assertTrue(registered.isShowing());
		}
		finally
		{
			MortarDialog.sDialogs.remove(7);
		}

		// Dialog 0 is the unlicensed notice; its positive button opens the market page for the
		// package and finishes the game.
		game.showDialog(0);
		assertEquals(game.getString(R.string.unlicensed_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://market.android.com/details?id=com.taltatia.mortar", shadowOf(game).getNextStartedActivity().getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void failMarketCheckShowsResourcesOrRawTextAndQuitsAndUpdateDialogOpensTheStore()
	{
		MortarGameActivity game = start();
		// A title name with no string resource gives an empty title, while a known body name is
		// read from resources.
		game.failMarketCheck("no_such_title", "quit_game_body");
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(game.getString(R.string.quit_game_body), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());

		game = start();
		// Body text that is not a resource name is shown after a fixed prefix.
		game.failMarketCheck("quit_game_title", "store unreachable");
		assertEquals(game.getString(R.string.quit_game_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Unknown license validation error message: store unreachable",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		game = start();
		// The negative button starts nothing; the positive one opens the given link and leaves the
		// game running.
		game.UpdateDialog("market://details?id=com.taltatia.mortar");
		click(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(game).getNextStartedActivity());
		game.UpdateDialog("market://details?id=com.taltatia.mortar");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.taltatia.mortar", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(game.isFinishing());
	}

	@Test
	public void storagePermissionPopupOnFirstLaunchOrRationaleAndResultsByRequestCode()
	{
		MortarGameActivity game = start();
		// The popup is asked for on the first check only, then again whenever the system says a
		// rationale should be shown.
		assertFalse(MortarGameActivity.CheckStoragePermission());
		assertTrue(MortarGameActivity.CheckShowPopupStoragePermission());
		assertFalse(MortarGameActivity.CheckShowPopupStoragePermission());
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		assertTrue(MortarGameActivity.CheckShowPopupStoragePermission());

		MortarGameActivity.RequestStoragePermission();
		// The storage request uses code 14, and its result reaches the engine as
		// StoragePermissionResult.
		assertEquals(14, shadowOf(game).getLastRequestedPermission().requestCode);
		game.onRequestPermissionsResult(14, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("StoragePermissionResult(true)", lastEngineCall());
		// Empty results count as a denial.
		game.onRequestPermissionsResult(14, new String[0], new int[0]);
		assertEquals("StoragePermissionResult(false)", lastEngineCall());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		assertTrue(MortarGameActivity.CheckStoragePermission());

		// 13: the expansion files' request; a denial ends the game
		game.onRequestPermissionsResult(13, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
		// A grant under code 13 keeps the game running.
		assertFalse(game.isFinishing());
		game.onRequestPermissionsResult(13, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(game.isFinishing());
	}

	@Test
	public void consentStaysRequiredWhenTheConsentRequestFails()
	{
		Context context = RuntimeEnvironment.getApplication();
		// The default locale is global, so it is saved and restored in finally.
		Locale locale = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.US);
			// With no active network the consent request fails, and consent stays required.
			shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			MortarGameActivity.CheckConsent(context);
			idle();
			assertTrue(MortarGameActivity.g_needsConsent);
			assertTrue(MortarGameActivity.IsConsentRequired(context));
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}

	@Test
	public void checkUpdateStartsAnImmediateUpdateElseOpensThePageOrItsFallback()
	{
		MortarGameActivity game = start();
		// With activity checks on, only intents some activity can handle are started; the browser
		// handles https, not market:, so a market link falls back to the store page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, web);
		try
		{
			MortarGameActivity.check_update("https://example.org/update", "https://example.org/store");
			idle();
			assertEquals("https://example.org/update", shadowOf(game).getNextStartedActivity().getDataString());
			MortarGameActivity.check_update("market://details?id=x", "https://example.org/store");
			idle();
			assertEquals("https://example.org/store", shadowOf(game).getNextStartedActivity().getDataString());

			// A store version code of 1000 offers an update, so an immediate update starts and no
			// page opens.
			AppUpdateManager.setStoreVersionCode(1000);
			MortarGameActivity.check_update("https://example.org/update", "https://example.org/store");
			idle();
			assertNull(shadowOf(game).getNextStartedActivity());
			assertEquals(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS,
					AppUpdateManagerFactory.create(game).getAppUpdateInfo().getResult().updateAvailability());

			// the update info request fails (Play can't find the app), though an update is offered
			AppUpdateManager.setStoreVersionCode(1000);
			shadowOf(game.getPackageManager()).removePackage(game.getPackageName());
			MortarGameActivity.check_update("https://example.org/update", "https://example.org/store");
			idle();
			// The update info request fails here, so the update link is opened.
			assertEquals("https://example.org/update", shadowOf(game).getNextStartedActivity().getDataString());
		}
		finally
		{
			// Setting the version code back to -1 in finally keeps the offered update out of other
			// tests.
			AppUpdateManager.setStoreVersionCode(-1);
		}
	}

	@Test
	public void queriesForLocalIpCookieExpansionVersionTestLoopAndBackdoor()
	{
		// s_isTestLoop is static, so it is cleared before the check and again at the end.
		ReflectionHelpers.setStaticField(MortarGameActivity.class, "s_isTestLoop", false);
		MortarGameActivity game = start();
		assertFalse(MortarGameActivity.IsTestLoop());
		String ip = MortarGameActivity.getLocalIpAddress();
		int length = MortarGameActivity.lengthLocalIpAddress();
		StringBuilder read = new StringBuilder();
		// Reads characters until -1, stopping after length + 1 so a reader that never ends cannot
		// loop forever; a null address must read as "".
		for (int c; (c = MortarGameActivity.getLocalIpAddressCharacter()) != -1 && read.length() <= length;)
			read.append((char) c);
		assertEquals(ip == null ? "" : ip, read.toString());
		assertEquals(read.length(), length);
		assertEquals(-1, MortarGameActivity.getLocalIpAddressCharacter());

		assertEquals("", MortarGameActivity.GetInstantAppCookie()); // the host keeps no cookie store: a failure reads ""
		assertEquals("", MortarGameActivity.GetExpansionFileVersion());
		// The backdoor entry answers "<VOID>" to "ping".
		assertEquals("<VOID>", game.CalabashBackdoorEntry("ping"));

		// The test-loop intent must resolve to MortarGameActivity; starting it with that intent
		// sets IsTestLoop.
		Intent loop = new Intent("com.google.intent.action.TEST_LOOP").setType("application/javascript").putExtra("scenario", 2);
		loop.setComponent(loop.resolveActivity(game.getPackageManager()));
		assertEquals(MortarGameActivity.class.getName(), loop.getComponent().getClassName());
		Robolectric.buildActivity(MortarGameActivity.class, loop).setup();
		assertTrue(MortarGameActivity.IsTestLoop());
		ReflectionHelpers.setStaticField(MortarGameActivity.class, "s_isTestLoop", false);
	}

	@Test
	public void resolutionReachesTheEngineAndRenderThreadRunsQueuedEventsAndShutdownsFinish() throws Exception
	{
		GameHost host = MortarGameActivityInputTest.launch();
		host.runUntilSteps(1, 100);
		// The new size reaches the engine only after the main looper runs, as
		// SystemInit(240,400,en).
		MortarGameActivity.SetScreenResolution(240, 400);
		idle();
		assertEquals("SystemInit(240,400,en)", lastEngineCall());

		final String[] ranOn = new String[1];
		final CountDownLatch ran = new CountDownLatch(1);
		// The runnable runs on the GL thread; the latch waits up to five seconds for it.
		MortarGameActivity.QueueEventOnRenderThread(() -> { ranOn[0] = Thread.currentThread().getName(); ran.countDown(); });
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertTrue(ranOn[0], ranOn[0].startsWith("GLThread"));

		final MortarGameActivity a = start(), b = start();
		// Called from another thread, shutdown and restart do not finish the activities until the
		// main looper runs the posted work.
		Thread engine = new Thread(() -> { a.shutdownApp(); b.restartApp(); });
		engine.start();
		engine.join();
		assertFalse(a.isFinishing() || b.isFinishing());
		idle();
		assertTrue(a.isFinishing() && b.isFinishing());
		MortarGameActivity c = start();
		// MortarShutdownApp finishes the current activity with no idling in between.
		MortarGameActivity.MortarShutdownApp();
		assertTrue(c.isFinishing());
	}
}
