/*
 * Feeds input to a launched game the way Android delivers it and checks the touch, focus, key,
 * motion and controller calls logged under "MortarEngine". Touches and focus go through the
 * surface view, and keys wait for the next frame before reaching the engine. Generic motion goes
 * by pairs of axes. Controllers come from InputManager devices and are re-checked on resume.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Input as Android delivers it to the running game: touches, focus, keys, generic motion, controllers. */
@RunWith(RobolectricTestRunner.class)
public class MortarGameActivityInputTest
{
	/**
	 * Keeps messages that start with any of the prefixes; a message matching two prefixes is added
	 * twice.
	 */
	static List<String> engine(String... prefixes)
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MortarEngine"))
			for (String prefix : prefixes)
				if (item.msg.startsWith(prefix))
					calls.add(item.msg);
		return calls;
	}

	static GameHost launch()
	{
		// Launches through SplashActivity with ACTION_MAIN and no launcher category.
		return new GameHost().launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	/** A touch of two pointers: pointer 0 at (x0, y0), pointer 1 at a quarter of the view. */
	private static MotionEvent touch(int action, View v, float x0, float y0)
	{
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[0].id = 0;
		props[1].id = 1;
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = v.getWidth() / 4f;
		coords[1].y = v.getHeight() / 4f;
		coords[0].pressure = coords[1].pressure = 1;
		coords[0].size = coords[1].size = 0.5f;
		// Event time 1000 is the value each touchEvent reports second; the source is the
		// touchscreen.
		return MotionEvent.obtain(0, 1000, action, 2, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchesReachTheEngineAsFractionsOfTheViewWhileTheWindowHasFocus()
	{
		GameHost host = launch();
		View v = host.game.get().mView.getSurfaceView();
		float w = v.getWidth(), h = v.getHeight();
		host.game.windowFocusChanged(true);
		ShadowLog.reset();

		// Pointer 0 at (w/2, h) reports (0.5, 1); pointer 1 at a quarter reports (0.25, 0.25);
		// action 2 is a move.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, v, w / 2, h));
		// 262 is pointer-up (6) with index 1 shifted by 8; only pointer 1 is reported for it.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), v, 0, 0));
		host.game.windowFocusChanged(false);
		// Without window focus this move never reaches the engine.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, v, 0, 0));
		host.game.windowFocusChanged(true);
		// the single-touch handler, used when the multi-touch one can't be made: pointer 0 only
		ReflectionHelpers.setField(v, "mTouchInputHandler", new TouchInputHandler());
		// A second focus gain while focused is still reported, so onFocusRetrieved appears twice.
		host.game.windowFocusChanged(true);
		// Pointer 0 at (w, h/2) reports (1, 0.5).
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, v, w, h / 2));

		assertEquals("[touchEvent(2,1000,0,0.5,1,1,0.5), touchEvent(2,1000,1,0.25,0.25,1,0.5), "
				+ "touchEvent(262,1000,1,0.25,0.25,1,0.5), onFocusLost(), onFocusRetrieved(), onFocusRetrieved(), "
				+ "touchEvent(0,1000,0,1,0.5,1,0.5)]", engine("touch", "onFocus").toString());
	}

	@Test
	public void keysGoToTheEngineOnTheNextFrameExceptTheSystemKeysAndGenericMotionGoesByAxisPairs()
	{
		GameHost host = launch();
		host.runUntilSteps(1, 100);
		MortarGameActivity game = host.game.get();

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Volume and menu keys return false, leaving them to the system, and never reach the
		// engine.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		// Nothing is sent before the next frame, even the keys that will go.
		assertEquals("[]", engine("key").toString());
		host.frame();

		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
		coords[0].setAxisValue(MotionEvent.AXIS_Y, -1f);
		coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
		coords[0].setAxisValue(MotionEvent.AXIS_RTRIGGER, 0.25f);
		// Each axis pair is reported under its first axis: X/Y (0), Z/RZ (11), HAT_X/HAT_Y (15),
		// LTRIGGER/RTRIGGER (17), zeros included.
		game.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, 3, 0,
				InputDevice.SOURCE_JOYSTICK, 0));

		assertEquals("[keyEvent(96,true,false,-1), keyEvent(4,false,false,-1), motionEvent(2,0,0.5,-1), motionEvent(2,11,0,0), "
				+ "motionEvent(2,15,1,0), motionEvent(2,17,0,0.25)]", engine("key", "motion").toString());
	}

	@Test
	public void whileInputIsDisabledNoTouchOrKeyReachesTheEngine()
	{
		GameHost host = launch();
		host.runUntilSteps(1, 100);
		MortarGameView view = (MortarGameView) host.game.get().mView.getSurfaceView();
		host.game.windowFocusChanged(true);
		ShadowLog.reset();

		view.SetInputEnabled(false);
		// With input off, both the touch and the key down are dropped.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, view, 0, 0));
		host.game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		host.frame();
		view.SetInputEnabled(true);
		// Once re-enabled, only the key up (96, BUTTON_A) gets through.
		host.game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		host.frame();

		assertEquals("[keyEvent(96,false,false,-1)]", engine("touch", "key").toString());
	}

	@Test
	public void gameControllersAreAttachedAfterGameInitAndDetachedWhenRemovedAlsoWhilePaused()
	{
		GameHost host = launch();
		InputManager im = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
		shadowOf(im).addInputDevice(InputDeviceBuilder.newBuilder().setId(5).setName("Pad A").setSources(InputDevice.SOURCE_GAMEPAD).build());
		// The keyboard, device 6, is never attached; only gamepad and joystick sources are.
		shadowOf(im).addInputDevice(InputDeviceBuilder.newBuilder().setId(6).setName("Keys").setSources(InputDevice.SOURCE_KEYBOARD).build());
		host.runUntilSteps(1, 100);
		AndroidGameControllerManager manager = host.game.get().mAndroidGameControllerManager;

		// InputManager tells its listener of devices added and removed while the game runs
		shadowOf(im).addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("Stick").setSources(InputDevice.SOURCE_JOYSTICK).build());
		// The shadow does not tell the listener, so the test calls the added and removed hooks
		// itself.
		manager.onInputDeviceAdded(7);
		shadowOf(im).removeInputDevice(5);
		manager.onInputDeviceRemoved(5);
		// while paused nothing is heard: resume catches up
		host.game.pause();
		shadowOf(im).removeInputDevice(7);
		shadowOf(im).addInputDevice(InputDeviceBuilder.newBuilder().setId(8).setName("Pad B").setSources(InputDevice.SOURCE_GAMEPAD).build());
		// Resume compares the devices with those attached: 7 is detached and 8 attached.
		host.game.resume();

		assertEquals("[onGameControllerAttach(5,Pad A), onGameControllerAttach(7,Stick), onGameControllerDetach(5), "
				+ "onGameControllerDetach(7), onGameControllerAttach(8,Pad B)]", engine("onGameController").toString());
	}
}
