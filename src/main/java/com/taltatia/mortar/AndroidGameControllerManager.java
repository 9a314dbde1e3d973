/*
 * Reports controller attach and detach events to NativeGameLib. mAttached holds the ids already
 * reported, so each device is announced once. Nothing is reported before onPostGameInit, which
 * then syncs with the devices present; onResume syncs again to catch changes made while the
 * listener was off. Callbacks and syncs all hold the object's lock.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Tells the engine which game controllers (gamepads, joysticks) are connected: those present once
 * the game is initialised, then each one attached or detached. Changes are watched while the
 * activity is resumed and caught up with on resume.
 */
public class AndroidGameControllerManager implements InputManager.InputDeviceListener
{
	private final InputManager mInputManager;
	private final Set<Integer> mAttached = new HashSet<Integer>();
	private boolean mGameInitialized = false;

	public AndroidGameControllerManager(Activity activity)
	{
		mInputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
	}

	public synchronized void onPostGameInit()
	{
		mGameInitialized = true;
		syncDevices();
	}

	public void onResume()
	{
		// Registered before the sync, so a device added meanwhile is caught by one or the other;
		// attach ignores ids it has already reported.
		mInputManager.registerInputDeviceListener(this, null);
		synchronized (this)
		{
			if (mGameInitialized)
				syncDevices();
		}
	}

	public void onPause()
	{
		mInputManager.unregisterInputDeviceListener(this);
	}

	@Override
	public synchronized void onInputDeviceAdded(int deviceId)
	{
		if (mGameInitialized)
			attach(deviceId);
	}

	@Override
	public synchronized void onInputDeviceRemoved(int deviceId)
	{
		// Only ids that were reported get a detach, so removing a keyboard produces no call.
		if (mAttached.remove(deviceId))
			NativeGameLib.onGameControllerDetach(deviceId);
	}

	@Override
	public void onInputDeviceChanged(int deviceId)
	{
	}

	private void syncDevices()
	{
		// First drops ids whose device is gone and reports each one, then attaches every current
		// controller; ids already known are skipped by the set add.
		for (Iterator<Integer> it = mAttached.iterator(); it.hasNext();)
		{
			int deviceId = it.next();
			if (InputDevice.getDevice(deviceId) == null)
			{
				it.remove();
				NativeGameLib.onGameControllerDetach(deviceId);
			}
		}
		for (int deviceId : InputDevice.getDeviceIds())
			attach(deviceId);
	}

	private void attach(int deviceId)
	{
		InputDevice device = InputDevice.getDevice(deviceId);
		if (device != null && isGameController(device) && mAttached.add(deviceId))
			NativeGameLib.onGameControllerAttach(deviceId, device.getName());
	}

	private static boolean isGameController(InputDevice device)
	{
		int sources = device.getSources();
		// The whole mask must match, not just any shared bit, because these source constants
		// include a class bit that other devices such as keyboards also carry.
		return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
				|| (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
	}
}
