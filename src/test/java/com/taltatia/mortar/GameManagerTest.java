/*
 * Checks the order in which GameManager drives the engine, read back from the "MortarEngine" log.
 * The test feeds a surface size and a key before SystemInit can succeed, then polls SystemInit
 * while idling the main looper until the device properties arrive. It then renders two frames,
 * sends a second key and resizes the surface, and compares the whole call list.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest
{
	/**
	 * Drops the GLESVersion, gameRequested and InitFileManager messages so the expected list holds
	 * only the calls this test orders.
	 */
	private static List<String> engine()
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MortarEngine"))
			if (!item.msg.startsWith("GLESVersion") && !item.msg.startsWith("gameRequested") && !item.msg.startsWith("InitFileManager"))
				calls.add(item.msg);
		return calls;
	}

	@Test
	public void systemInitWaitsForDevicePropertiesThenInitsWithTheLatestSizeAndDropsEarlyKeys() throws Exception
	{
		MortarGameActivity activity = Robolectric.buildActivity(MortarGameActivity.class).setup().get();
		GL10 gl = GL10StandIn.create();
		GameManager game = new GameManager(activity, activity);
		ShadowLog.reset();

		game.onSurfaceChanged(gl, 300, 500);
		game.RegisterKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// SystemInit fails until the device properties are in, and the engine's SystemInit is not
		// called before then.
		assertFalse(game.SystemInit(gl));
		assertFalse(engine().toString().contains("SystemInit"));
		// Polls for up to five seconds, idling the main looper each time so posted property work
		// can run.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !game.SystemInit(gl); )
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(game.SystemInit(gl));
		game.Render(gl);
		game.RegisterKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
		game.Render(gl);
		game.onSurfaceChanged(gl, 500, 300);

		// The KEYCODE_A down sent before init never appears, the B up (keycode 30) is delivered on
		// the next step, and the last resize runs SystemInit again with 500x300.
		assertEquals("[InitDeviceProperties(), InitOpenSLSoundManager(object), InitJavaSoundManager(), SystemInit(300,500,en), "
				+ "GameInit(), step(), keyEvent(30,false,false,-1), step(), SystemInit(500,300,en)]", engine().toString());
	}
}
