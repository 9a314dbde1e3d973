/*
 * Bridges the Java side of the game to the native library "mortargame", which the static
 * initializer loads before it creates the shared monitor sSyncObj. Most public wrappers forward
 * one call to a private native method while holding sSyncObj, so those calls reach native code one
 * thread at a time. A few wrappers skip the monitor: GLESVersion, InitDeviceProperties, the touch,
 * key and motion forwarders, the quit and restart queries, and the message-building calls. A
 * native message is built in steps: CreateMessage returns a long handle, the Add methods attach
 * values to it, and DispatchMessage sends it. A separate read/write lock is exposed through
 * Begin/End pairs and does not interact with sSyncObj.
 */
package com.taltatia.mortar;

import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class NativeGameLib
{
	public static native void native_threadEntry(long evt);

	/**
	 * With debug true, an UnsatisfiedLinkError is logged and turned into false. With debug false
	 * the error propagates, so this path either returns true or throws and never returns false. As
	 * the log lines show, the name maps to a file such as libmortargame.so for "mortargame".
	 */
	public static boolean TryLoadLibrary(String libName, boolean debug) {
			Log.i("JNI", "Trying to load lib" + libName + ".so");

			if (debug)
			{
				try
				{
					System.loadLibrary(libName);
					Log.i("JNI", "Successfully loaded lib" + libName + ".so");
					return true;
				}
				catch (UnsatisfiedLinkError e)
				{
					Log.e("JNI", "WARNING: Could not load lib" + libName + ".so");
					Log.e("JNI", "Reason: " + e.getMessage());
					return false;
				}
			}
			else
			{
				System.loadLibrary(libName);
				Log.i("JNI", "Successfully loaded lib" + libName + ".so");
				return true;
			}
	}

	/**
	 * Uses the non-debug path, so a missing library throws UnsatisfiedLinkError instead of
	 * returning false.
	 */
	public static boolean TryLoadLibrary(String libName)
	{
		return TryLoadLibrary(libName, false);
	}

	/**
	 * Because the one-argument overload is used, loadResult can only be logged as true; a failed
	 * load throws past both log lines.
	 */
	public static boolean TryLoadGameLibrary()
	{
		Log.v("taltatia.Mortar", "chanka");
		boolean loadResult = TryLoadLibrary("mortargame");
		Log.v("taltatia.Mortar", "Loading native lib, result: " + loadResult);
		return loadResult;
	}

	/**
	 * Stays null until the static initializer assigns it. Synchronizing on null would throw
	 * NullPointerException, but class initialization finishes before any outside call can reach a
	 * wrapper.
	 */
	private static Object sSyncObj = null;

	/**
	 * Returns the same monitor the wrappers lock, so code elsewhere that holds it blocks every
	 * synchronized wrapper here until it releases it.
	 */
	public static Object GetSyncObj() {
		return sSyncObj;
	}

	/**
	 * Loads the library before creating the monitor. If loading throws, class initialization fails
	 * and sSyncObj is never set. Later uses of the class then raise NoClassDefFoundError.
	 */
	static
	{
		TryLoadGameLibrary();
		sSyncObj = new Object();
	}

	// synchronized methods
	public static void SystemInit(int width, int height, String lang)
	{
		synchronized (sSyncObj)
		{
			native_SystemInit(width, height, lang);
		}
	}

	public static void GameInit()
	{
		synchronized (sSyncObj)
		{
			native_GameInit();
		}
	}

	public static void SetStartupTexture(int[] imageBitmap, int width, int height, boolean setAlpha)
	{
		synchronized (sSyncObj)
		{
			native_SetStartupTexture(imageBitmap, width, height, setAlpha);
		}
	}

	public static int GLESVersion()
	{
		return native_GLESVersion();
	}

	static private native int native_GLESVersion();

	public static boolean step()
	{
		synchronized (sSyncObj)
		{
			return native_step();
		}
	}

	public static void InitFileManager(String assetPath, String savePath, String cachePath, String externalStorageCachePath, boolean manageExternalStorage)
	{
		synchronized (sSyncObj)
		{
			native_InitFileManager(assetPath, savePath, cachePath, externalStorageCachePath, manageExternalStorage);
		}
	}

	public static void InitDeviceProperties()
	{
		native_InitDeviceProperties();
	}

	public static void LaunchedFromUrl(String url)
	{
		synchronized (sSyncObj)
		{
			native_LaunchedFromUrl(url);
		}
	}

	public static boolean InitOpenSLSoundManager(AssetManager assMan)
	{
		synchronized (sSyncObj)
		{
			return native_InitOpenSLSoundManager(assMan);
		}
	}

	/**
	 * The match ignores case, so the literal in any letter case returns false and any other
	 * manufacturer string returns true.
	 */
	public static boolean SupportsOpenSL()
	{
		// OpenSL is not used on Lenovo devices
		return Build.MANUFACTURER.compareToIgnoreCase("LENOVO") != 0;
	}

	public static void InitJavaSoundManager()
	{
		synchronized (sSyncObj)
		{
			native_InitJavaSoundManager();
		}
	}

	/**
	 * The input forwarders do not lock sSyncObj, so a touch, key or motion event can enter native
	 * code while another thread is inside a synchronized wrapper.
	 */
	public static void touchEvent(int ActionID, long ActionTime_ms, int PointerID, float X, float Y, float Pressure, float Size)
	{
		native_touchEvent(ActionID, ActionTime_ms, PointerID, X, Y, Pressure, Size);
	}

	public static void keyEvent(int KeyCode, boolean isKeyDown, boolean isCanceled, int DeviceID)
	{
		native_keyEvent(KeyCode, isKeyDown, isCanceled, DeviceID);
	}

	public static void motionEvent(int ActionID, int AxisID, float X, float Y)
	{
		native_motionEvent(ActionID, AxisID, X, Y);
	}

	public static void onGameControllerAttach(int DeviceID, String DeviceName)
	{
		synchronized (sSyncObj)
		{
			native_onGameControllerAttach(DeviceID, DeviceName);
		}
	}

	public static void onGameControllerDetach(int DeviceID)
	{
		synchronized (sSyncObj)
		{
			native_onGameControllerDetach(DeviceID);
		}
	}

	public static void onViewInsetsUpdated(int left, int right, int top, int bottom)
	{
		synchronized (sSyncObj)
		{
			native_onViewInsetsUpdated(left, right, top, bottom);
		}
	}

	public static void onPause()
	{
		synchronized (sSyncObj)
		{
			native_onPause();
		}
	}

	/**
	 * Takes the same bitmap, size and alpha arguments as SetStartupTexture and forwards them
	 * unchanged under sSyncObj.
	 */
	public static void onResume(int[] imageBitmap, int width, int height, boolean setAlpha)
	{
		synchronized (sSyncObj)
		{
			native_onResume(imageBitmap, width, height, setAlpha);
		}
	}

	public static boolean onResumeStep()
	{
		synchronized (sSyncObj)
		{
			return native_onResumeStep();
		}
	}

	public static void onFocusRetrieved()
	{
		synchronized (sSyncObj)
		{
			native_onFocusRetrieved();
		}
	}

	public static void onFocusLost()
	{
		synchronized (sSyncObj)
		{
			native_onFocusLost();
		}
	}

	public static void pauseAudioSL()
	{
		synchronized (sSyncObj)
		{
			native_pauseAudioSL();
		}
	}

	public static void resumeAudioSL()
	{
		synchronized (sSyncObj)
		{
			native_resumeAudioSL();
		}
	}

	public static void saveOnExit()
	{
		synchronized (sSyncObj)
		{
			native_saveOnExit();
		}
	}

	/**
	 * The buffer and the four positions are passed through as given, and no range check is made on
	 * the Java side.
	 */
	public static void keyboardUpdateText(String buf, int sPos, int ePos, int csPos, int cePos)
	{
		synchronized (sSyncObj)
		{
			native_keyboardUpdateText(buf, sPos, ePos, csPos, cePos);
		}
	}

	public static boolean keyboardProcessDone()
	{
		synchronized (sSyncObj)
		{
			return native_keyboardProcessDone();
		}
	}

	public static void keyboardProcessCancelled()
	{
		synchronized (sSyncObj)
		{
			native_keyboardProcessCancelled();
		}
	}

	public static void locationCallback(double latitude, double longitude)
	{
		synchronized (sSyncObj)
		{
			native_locationCallback(latitude, longitude);
		}
	}

	public static void userRewardPointsCallback(int points)
	{
		synchronized (sSyncObj)
		{
			native_userRewardPointsCallback(points);
		}
	}

	public static void userRewardSubmittedCallback(int status)
	{
		synchronized (sSyncObj)
		{
			native_userRewardSubmittedCallback(status);
		}
	}

	public static int getSettingValue(String key)
	{
		synchronized (sSyncObj)
		{
			return native_getSettingValue(key);
		}
	}

	public static int getSettingControl(String name)
	{
		synchronized (sSyncObj)
		{
			return native_getSettingControl(name);
		}
	}

	public static String getSettingDescription(String name)
	{
		synchronized (sSyncObj)
		{
			return native_getSettingDescription(name);
		}
	}

	public static boolean setSettingValue(String key, int value)
	{
		synchronized (sSyncObj)
		{
			return native_setSettingValue(key, value);
		}
	}

	public static void SetAppLicensed(boolean isLicensed)
	{
		synchronized (sSyncObj)
		{
			native_SetAppLicensed(isLicensed);
		}
	}

	public static boolean GetIsAppLicensed()
	{
		synchronized (sSyncObj)
		{
			return native_GetIsAppLicensed();
		}
	}

	/**
	 * Unlike confirmQuitRequest, the two request queries call native code without taking sSyncObj,
	 * so they do not wait while another thread holds it.
	 */
	public static boolean gameRequestedQuit()
	{
		return native_gameRequestedQuit();
	}

	public static boolean gameRequestedRestart()
	{
		return native_gameRequestedRestart();
	}

	public static void confirmQuitRequest(boolean permitQuit)
	{
		synchronized (sSyncObj)
		{
			native_confirmQuitRequest(permitQuit);
		}
	}

	// raw methods
	static private native void native_SystemInit(int width, int height, String lang);

	static private native void native_GameInit();

	static private native void native_SetStartupTexture(int[] imageBitmap, int width, int height, boolean setAlpha);

	static private native boolean native_step();

	static private native void native_InitFileManager(String assetPath, String savePath, String cachePath, String externalStorageCachePath, boolean manageExternalStorage);

	static private native void native_InitDeviceProperties();

	static private native void native_LaunchedFromUrl(String url);

	static private native boolean native_InitOpenSLSoundManager(AssetManager assMan);

	static private native void native_InitJavaSoundManager();

	static private native void native_touchEvent(int ActionID, long ActionTime_ms, int PointerID,
		   float X, float Y, float Pressure, float Size);

	static private native void native_keyEvent(int KeyCode, boolean isKeyDown, boolean isCanceled, int DeviceID);

	static private native void native_motionEvent(int ActionID, int AxisID, float X, float Y);

	static private native void native_onGameControllerAttach(int DeviceID, String DeviceName);

	static private native void native_onGameControllerDetach(int DeviceID);

	static private native void native_onViewInsetsUpdated(int Left, int Right, int Top, int Bottom);

	static private native void native_onPause();

	static private native void native_onResume(int[] imageBitmap, int width, int height, boolean setAlpha);

	static private native boolean native_onResumeStep();

	static private native void native_onFocusRetrieved();

	static private native void native_onFocusLost();

	static private native void native_pauseAudioSL();

	static private native void native_resumeAudioSL();

	static private native void native_saveOnExit();

	static private native void native_keyboardUpdateText(String buf, int sPos, int ePos, int csPos, int cePos);

	static private native boolean native_keyboardProcessDone();

	static private native void native_keyboardProcessCancelled();

	static private native void native_locationCallback(double latitude, double longitude);

	static private native void native_userRewardPointsCallback(int points);

	static private native void native_userRewardSubmittedCallback(int status);

	static private native int native_getSettingValue(String key);

	static private native int native_getSettingControl(String name);

	static private native String native_getSettingDescription(String name);

	static private native boolean native_setSettingValue(String key, int value);

	static private native void native_SetAppLicensed(boolean GetIsLicensed);

	static private native boolean native_GetIsAppLicensed();

	static private native boolean native_gameRequestedQuit();

	static private native boolean native_gameRequestedRestart();

	static private native void native_confirmQuitRequest(boolean permitQuit);

	/**
	 * Returns the handle that the Add methods and DispatchMessage take, for example h =
	 * CreateMessage(type, from, to); AddStringValueToMessage(h, "k", "v"); DispatchMessage(h).
	 * Only the dispatch step locks sSyncObj, so the build steps are not serialized against other
	 * wrappers.
	 */
	static public long CreateMessage(String messageType, String from, String to)
	{
		return native_CreateMessage(messageType, from, to);
	}

	static public void AddStringValueToMessage(long messagePtr, String key, String value)
	{
		native_AddStringValueToMessage(messagePtr, key, value);
	}

	/**
	 * The value is a long despite the method name, so full 64-bit integers pass through without
	 * truncation.
	 */
	static public void AddIntValueToMessage(long messagePtr, String key, long value)
	{
		native_AddIntValueToMessage(messagePtr, key, value);
	}

	static public void AddDoubleValueToMessage(long messagePtr, String key, double value)
	{
		native_AddDoubleValueToMessage(messagePtr, key, value);
	}

	/**
	 * Sends the message built under this handle; it is the only message step that locks sSyncObj.
	 */
	static public void DispatchMessage(long messagePtr)
	{
		synchronized (sSyncObj)
		{
			native_DispatchMessage(messagePtr);
		}
	}

	static public void PushRegisterSuccess(String regId)
	{
		synchronized (sSyncObj)
		{
			native_PushRegisterSuccess(regId);
		}
	}

	static public void StoragePermissionResult(boolean success)
	{
		synchronized (sSyncObj)
		{
			native_StoragePermissionResult(success);
		}
	}

	static private native long native_CreateMessage(String messageType, String from, String to);

	static private native void native_AddStringValueToMessage(long messagePtr, String key, String value);

	static private native void native_AddIntValueToMessage(long messagePtr, String key, long value);

	static private native void native_AddDoubleValueToMessage(long messagePtr, String key, double value);

	static private native void native_DispatchMessage(long messagePtr);

	static private native void native_PushRegisterSuccess(String regId);

	static private native void native_StoragePermissionResult(boolean success);

	/**
	 * Takes the exclusive write lock. It waits until no thread holds either side, then blocks
	 * BeginNativeCode callers until EndCallNativeCode runs. Each Begin must be matched by its End
	 * on the same thread, or the unlock throws IllegalMonitorStateException.
	 */
	public static void BeginCallNativeCode()
	{
		s_lock.writeLock().lock();
	}

	public static void EndCallNativeCode()
	{
		s_lock.writeLock().unlock();
	}

	/**
	 * Takes the shared read lock, which many threads can hold at once. A holder must not call
	 * BeginCallNativeCode: ReentrantReadWriteLock cannot upgrade a read lock, so that call would
	 * wait forever. Taking the read lock while already holding the write lock is allowed.
	 */
	public static void BeginNativeCode()
	{
		s_lock.readLock().lock();
	}

	public static void EndNativeCode()
	{
		s_lock.readLock().unlock();
	}

	/**
	 * Declared after the methods that use it but initialized during class initialization, so it
	 * exists before any of them can run.
	 */
	private static ReadWriteLock s_lock = new ReentrantReadWriteLock();

	/**
	 * Stores the bundle before the native call, so PushServiceUtilities' Extract methods already
	 * return this push's fields while native_PushReceived runs.
	 */
	static public void PushReceived(Bundle pushPackage, boolean isLocal, boolean canWarnUser)
	{
		PushServiceUtilities.lastBundle = pushPackage;
		synchronized (sSyncObj)
		{
			native_PushReceived(isLocal, canWarnUser);
		}
	}

	static private native void native_PushReceived(boolean isLocal, boolean canWarnUser);
}
