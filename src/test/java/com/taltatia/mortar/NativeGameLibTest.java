/*
 * Exercises NativeGameLib's static entry points under Robolectric: building and dispatching a
 * message, storing settings, the licensed flag, and the lock shared by native code holders.
 * Results are read back through the getters or through IntegrationHost's engine log.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeGameLibTest
{
	@Test
	public void builtMessageReachesEngineWithTypeAndValues()
	{
		// Every Add call and DispatchMessage take the nonzero handle returned here. The expected
		// log line lists the three create arguments, then the values in the order they were added.
		long msg = NativeGameLib.CreateMessage("uri", "myapp", "game");
		NativeGameLib.AddStringValueToMessage(msg, "host", "open");
		NativeGameLib.AddIntValueToMessage(msg, "count", 7);
		NativeGameLib.AddDoubleValueToMessage(msg, "ratio", 0.5);
		NativeGameLib.DispatchMessage(msg);

		assertTrue(msg != 0);
		assertTrue(IntegrationHost.logs("MortarEngine").contains("DispatchMessage(uri,myapp,game){host=open,count=7,ratio=0.5}"));
	}

	@Test
	public void settingValueRoundTrips()
	{
		assertTrue(NativeGameLib.setSettingValue("music_volume", 42));
		assertEquals(42, NativeGameLib.getSettingValue("music_volume"));
		// A key that was never set reads back as 0 rather than failing.
		assertEquals(0, NativeGameLib.getSettingValue("never_set"));
	}

	@Test
	public void licensedFlagIsTheLastOneSet()
	{
		assertFalse(NativeGameLib.GetIsAppLicensed());
		NativeGameLib.SetAppLicensed(true);
		assertTrue(NativeGameLib.GetIsAppLicensed());
		NativeGameLib.SetAppLicensed(false);
		assertFalse(NativeGameLib.GetIsAppLicensed());
	}

	@Test
	public void nativeCodeHoldersShareTheLockAndKeepCallbacksOutUntilTheyEnd() throws Exception
	{
		// shared counts down once the other thread has entered and left native code while this
		// thread still holds it, so BeginNativeCode is shared. entered counts down only after
		// BeginCallNativeCode returns, and that call must stay blocked through the 200 ms probe
		// until EndNativeCode runs here.
		final CountDownLatch shared = new CountDownLatch(1), entered = new CountDownLatch(1);
		MortarGameActivity.BeginNativeCode();
		Thread other = new Thread(() -> {
			MortarGameActivity.BeginNativeCode();
			MortarGameActivity.EndNativeCode();
			shared.countDown();
			NativeGameLib.BeginCallNativeCode();
			entered.countDown();
			NativeGameLib.EndCallNativeCode();
		});
		other.start();
		assertTrue(shared.await(5, TimeUnit.SECONDS));
		assertFalse(entered.await(200, TimeUnit.MILLISECONDS));
		MortarGameActivity.EndNativeCode();
		assertTrue(entered.await(5, TimeUnit.SECONDS));
	}
}
