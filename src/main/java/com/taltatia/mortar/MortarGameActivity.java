/*
 * Hosts the game's main Android activity. onCreate loads the native library, checks ad consent and
 * expansion files, wraps the game surface view in a FrameLayout, applies fullscreen and immersive
 * flags, and hands this activity to a long list of optional classes named by string. Lifecycle
 * callbacks and activity results are forwarded to those classes, to NativeGameLib and to the
 * static s_activityListeners list; pause, stop and destroy walk that list backwards. Incoming
 * intents become native messages, built from either a URI or notification extras. Static helpers
 * reach the running instance through sActivity, which is set only after the downloader check
 * passes. Licensing, quit and update dialogs use the showDialog/onCreateDialog pair, and their
 * builders are parked in fields between those two calls.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MortarGameActivity extends FragmentActivity
{
	/**
	 * Bridges soft-keyboard commits to native code, carrying the text together with its cursor and
	 * composition ranges.
	 */
	private class NativeTextInputListener implements TextInputListener
	{
		public void onCommitText(String text, int cursorStartPos, int cursorEndPos,
				int compositionStartPos, int compositionEndPos)
		{
			// A null commit is dropped, so native code only ever receives real text.
			if (text != null)
				NativeGameLib.keyboardUpdateText(text, cursorStartPos, cursorEndPos,
						compositionStartPos, compositionEndPos);
		}
	}

	/**
	 * Passes argument to a static string-returning method found by class and method name through
	 * GeneralUtilities, and returns its result. Because the target is named by string, this
	 * activity has no compile-time link to that class.
	 */
	public String CalabashBackdoorEntry(String argument) {
		return GeneralUtilities.CallClassMethodReturnString(null, "com.taltatia.mortar.Calabash", "CalabashBackDoor", "<VOID>", String.class, argument);
	}

	/**
	 * Re-lays out the game view after a configuration change such as a rotation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("Mortar.Taltatia", "OnConfigurationChanged");
		super.onConfigurationChanged(newConfig);

		// mView is still null before onCreate builds it, and stays null when onCreate returned
		// early for the downloader. setSizeFromLayout releases any fixed size set by
		// SetScreenResolution, so the surface follows the new layout.
		if (mView != null) {
		mView.forceLayout();
		mView.getHolder().setSizeFromLayout();
		}
	}

	/**
	 * Runs event on the game view's render thread through queueEvent. It needs sActivity and its
	 * mView to exist.
	 */
	public static void QueueEventOnRenderThread(Runnable event)
	{
		sActivity.mView.queueEvent(event);
	}

	/**
	 * Returns null until an onCreate has passed the downloader check.
	 */
	public static Activity GetActivity()
	{
		return sActivity;
	}
	
	/**
	 * Needs onCreate to have created Advertising.handler. The resize is posted to that handler,
	 * which belongs to the main thread, so the holder and the view change on the UI thread. For
	 * SetScreenResolution(1280, 720), the surface buffer is fixed at 1280x720 and the view is told
	 * that size, even if the view itself fills a larger screen.
	 */
	public static void SetScreenResolution(final int width, final int height)
	{
		Advertising.handler.post(new Runnable() {
			public void run() {
				try
				{
					sActivity.mView.getHolder().setFixedSize(width, height);
					sActivity.mView.UpdateScreenSize(width, height);
				}
				catch (Exception e)
				{
					// Any failure inside the posted block, including a null activity or view, is
					// only logged.
					Log.i("taltatia.Mortar", "Failed to set screen resolution, reason: " + e.getMessage());
				}
			}});
	}

	/**
	 * On every onResume, each notifier gets setActivity(this), so it always points at the current
	 * instance.
	 */
	public static List<ActivityNotifier> s_activityNotifiers = new ArrayList<ActivityNotifier>();
	/**
	 * Start, resume and result events go to listeners in registration order; pause, stop and
	 * destroy go newest first. Add or remove listeners only outside a notification, because the
	 * list iterators throw ConcurrentModificationException if the ArrayList changes while a loop
	 * is walking it.
	 */
	public static List<MortarActivityEventListener> s_activityListeners = new ArrayList<MortarActivityEventListener>();

	public static void RegisterMortarActivityEventListener(MortarActivityEventListener listener)
	{
		// Duplicates are kept, so a listener added twice receives every event twice.
		s_activityListeners.add(listener);
	}

	public static void UnregisterMortarActivityEventListener(MortarActivityEventListener listener)
	{
		// ArrayList.remove drops only the first occurrence of a listener that was added more than
		// once.
		s_activityListeners.remove(listener);
	}

	/**
	 * Every request code goes to every handler below, in this fixed order, and then to the
	 * listeners. Each receiver therefore has to ignore codes it did not issue, including
	 * REQUEST_CODE_UDPATE (3453) from the update flow and the permission-related codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GGSProvider", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GoogleUtils", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		
		for (MortarActivityEventListener curr: s_activityListeners) {
			curr.OnMortarActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Posts a runnable that only releases a permit, then waits up to 100 ms for it. The handler
	 * runs posts in order, so a release within the limit means everything posted earlier has
	 * already run. Called on the UI thread itself, this always waits the full 100 ms, because the
	 * posted runnable cannot run until this method returns.
	 */
	public void waitForPendingEvents()
	{
		// Wait for (up to) 100ms until any pending events have completed
		final Semaphore sema = new Semaphore(0);
		Advertising.handler.post(new Runnable() {
			public void run() {
				try {
					sema.release();
				} catch (Exception e) {}
			}});
		try{ sema.tryAcquire(100, TimeUnit.MILLISECONDS); } catch (Exception e) {}
	}

	/**
	 * The game view; it stays null when onCreate hands over to the downloader.
	 */
	IMortarGameView mView = null;
	/**
	 * Content root. It is also given to AndroidWebViewService.setFrameLayout.
	 */
	public FrameLayout mViewContainer = null;

	boolean inMenu = false;

	/**
	 * Left null when its constructor threw or its class could not be loaded, so every caller
	 * checks for null.
	 */
	public AndroidGameControllerManager mAndroidGameControllerManager = null;
	/**
	 * Set in onCreate by CreateMotionHandler, which never returns null; dispatchGenericMotionEvent
	 * relies on that.
	 */
	private MotionInputHandler mMotionInputHandler = null;

	/**
	 * When true, onCreate stops before any setup and onDestroy skips teardown and the process
	 * kill.
	 */
	protected boolean isLaunchingDownloader = false;

	/**
	 * Read from the application meta-data key keepScreenOn; it defaults to false.
	 */
	private boolean keepScreenOn = false;

	/**
	 * Nothing in this class sets shouldBeImmersive back to false, so after the first call
	 * immersive mode stays requested.
	 */
	private void SetImmersiveMode()
	{
		shouldBeImmersive = true;
		RestoreImmersiveMode();
	}

	// Class used to deliver scheduled re-application of immersive mode flags after a short delay
	class ImmersiveModeRunnable implements java.lang.Runnable {
		/**
		 * True while a delayed run is queued. RestoreImmersiveMode refuses to queue another while
		 * it is set.
		 */
		public boolean isPosted = false;
		public void run() {
			// isPosted is cleared first so the call below is allowed to queue the next run, and
			// the result records whether it did. This makes the flags reapply every 3000 ms for as
			// long as the activity is immersive.
			isPosted = false;
			isPosted = RestoreImmersiveMode();
		}
	}
	private ImmersiveModeRunnable restoreImmersiveModeRunnable = new ImmersiveModeRunnable();

	/**
	 * Returns true only when it queued a new delayed run. The immersive flags and the KITKAT
	 * constant are resolved by reflection; if any lookup fails, the older FLAG_FULLSCREEN window
	 * flags are used instead.
	 */
	private boolean RestoreImmersiveMode()
	{
		if (!shouldBeImmersive)
			return false;			
	
		boolean immersiveApplied = false;
		try {
		    // On a platform without the KITKAT field, the lookup throws and the empty catch leaves
		    // immersiveApplied false. The same happens while mView is null.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.class.getField("KITKAT").getInt(null) && mView != null)
		    {
		        Method m = View.class.getMethod("setSystemUiVisibility", int.class);
		        // Together these flags hide the status and navigation bars, lay content out as if
		        // the bars were absent, and bring the bars back only briefly after a swipe.
		        m.invoke(mView.getSurfaceView(),   View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_STABLE").getInt(null)
		                                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY").getInt(null)
		                                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").getInt(null)
		                                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_FULLSCREEN").getInt(null)
		                                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION").getInt(null)
		                                        | View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN").getInt(null));
		        immersiveApplied = true;
			}
		}
		catch (Exception e){}
		
		// This fallback sets the same window flags that onCreate sets on most versions.
		if (!immersiveApplied)
		{
			//Failed so we fall back on old style
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
			
		// FLAG_KEEP_SCREEN_ON is re-added on every pass, matching onCreate.
		if(keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Post regular re-applications of this function to keep immersive mode applied
		return !restoreImmersiveModeRunnable.isPosted && getWindow().getDecorView().postDelayed(restoreImmersiveModeRunnable, 3000);		
	}
	
	/**
	 * Set to true only by SetImmersiveMode. While it is false, RestoreImmersiveMode does nothing
	 * and returns false.
	 */
	private boolean shouldBeImmersive = false;

	/**
	 * Only finishes the activity, on the UI thread. Because isLaunchingDownloader is false at that
	 * point, onDestroy then kills the process.
	 */
	public void restartApp()
	{
		runOnUiThread(new Runnable() {
			public void run(){
		    	finish();
			}
		});
	}

	final private static int MENU_REQUEST_CODE = 69;
	
	/**
	 * The listed system keys return false so Android keeps its default handling. Every other key,
	 * both down and up, goes to the game view and is reported as consumed, which also swallows
	 * BACK. This needs mView to exist.
	 */
	protected boolean ProcessKeyEvent(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_ENDCALL:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			//For now home button, menu, phone buttons & volume is handled by system
			return false;
        default:
        	mView.RegisterKeyEvent(event);
        	return true;
        }
	}
	
	/**
	 * Down and up events share the same routing, so the game sees both halves of each key press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return ProcessKeyEvent(keyCode, event);
	}	 
 
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return ProcessKeyEvent(keyCode, event);
	}

	/**
	 * Every generic motion event (joystick, mouse, hover) goes to the motion handler and is always
	 * consumed, so views never receive these events.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		mMotionInputHandler.onMotionEvent(event);
		return true;
	}

	/**
	 * The instance used by all static helpers. It is assigned only after the downloader check in
	 * onCreate and is never cleared; onDestroy ends the process instead.
	 */
	public static MortarGameActivity sActivity = null;
	public static String pHash = "";

	/**
	 * Reads the meta-data on this activity's manifest entry. It returns null when there is none or
	 * the component is not found, and callers treat null as "no settings".
	 */
	private Bundle getActivityMetaDataBundle()
	{
		Bundle metaDataBundle = null;
		try 
		{
			PackageManager pm = getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(getComponentName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

			metaDataBundle = ai.metaData;
			if(metaDataBundle == null)
			{
				Log.i("taltatia.Mortar", "No meta-data for this activity!");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("taltatia.Mortar", "Couldn't find this class in the AndroidManifest!");
			e.printStackTrace();
		}
		return metaDataBundle;
	}

	/**
	 * Sets isLaunchingDownloader first so that onCreate returns early and onDestroy leaves the
	 * process alive while the downloader runs.
	 */
	private void LaunchGooglePlayExpansionDownloader()
	{
		isLaunchingDownloader = true;

		// Launch downloader activity
		Intent downloaderIntent = new Intent();
		downloaderIntent.setClassName(this, "com.taltatia.mortar.ExpansionDownloaderActivity");
		// The launching intent travels to the downloader as an extra, so the downloader receives
		// what started the game.
		downloaderIntent.putExtra("com.taltatia.originalIntent", getIntent());
		startActivity(downloaderIntent);

		finish();
	}

	/**
	 * Consent version this build needs. A stored value below it means consent must be asked for
	 * again.
	 */
	private static final int s_REQUIRED_VERSION = 1;
	private static final String s_SAVE_KEY = "version";
	private static final String s_TAG = "com.taltatia.mortar.UserDataConsentActivity";

	// Indicates whether the current installation (on the current device) should be launched to a
	// screen asking the user for consent to upload user data.
	public static boolean IsConsentRequired(Context context)
	{
		SharedPreferences lPrefs = context.getSharedPreferences("com.taltatia.mortar.UserDataConsent", Context.MODE_PRIVATE);
		// A missing key reads as 0, so a fresh install needs consent. A stored 1 against a
		// required 1 gives false.
		int lConsentVersion = lPrefs.getInt(s_SAVE_KEY, 0);
		return lConsentVersion < s_REQUIRED_VERSION;
	}

	public static void SaveConsentGiven(Context context)
	{
		SharedPreferences lPrefs = context.getSharedPreferences("com.taltatia.mortar.UserDataConsent", Context.MODE_PRIVATE);
		SharedPreferences.Editor lEditor = lPrefs.edit();
		lEditor.putInt(s_SAVE_KEY, s_REQUIRED_VERSION);
		// commit writes synchronously, so the saved version is on disk before this method returns.
		lEditor.commit();
	}

	/**
	 * This prefix is joined with getPackageName() to open the store page from the unlicensed
	 * dialog.
	 */
	final static String PLAY_STORE_MARKET_URI = "http://market.android.com/details?id=";	

	
	/**
	 * Asks Play Core for update info and needs sActivity. If an update is available and the
	 * immediate type is allowed, it starts the full-screen flow with REQUEST_CODE_UDPATE. In every
	 * other case (failed query, no update, flexible only, or a failed launch) it opens
	 * pendingString, and opens packageString only if nothing could view the first.
	 */
	public static void check_update(final String pendingString,final String packageString){
		// Creates instance of the manager.
		AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(sActivity.getApplicationContext());

		// Returns an intent object that you use to check for an update.
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
			@Override
			public void onComplete(Task<AppUpdateInfo> task) {
				if (!task.isSuccessful()) {
					Log.w("taltatia.Mortar", "getAppUpdateInfo failed", task.getException());
					if (!Advertising.showWebHtml(pendingString)) {
						Advertising.showWebHtml(packageString);
					}
					return;
				}
				AppUpdateInfo appUpdateInfo = task.getResult();
				Log.i("taltatia.Mortar", "check pending update " + appUpdateInfo.updateAvailability() + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) + " " + appUpdateInfo.availableVersionCode());
				// Both conditions must hold. For example, an update that allows only FLEXIBLE
				// falls through to the web fallback below.
				boolean isAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
				boolean isImmediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE);
				if (isAvailable && isImmediateAllowed) {
					try {
						appUpdateManager.startUpdateFlowForResult(
								appUpdateInfo,
								AppUpdateType.IMMEDIATE,
								sActivity,
								REQUEST_CODE_UDPATE);
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
						if (!Advertising.showWebHtml(pendingString)) {
							Advertising.showWebHtml(packageString);
						}
					}
				} else {
					if (!Advertising.showWebHtml(pendingString)) {
						Advertising.showWebHtml(packageString);
					}
				}
			}
		});
	}
	
	/**
	 * True while consent may still be needed. It is set before the asynchronous request, so
	 * readers see true until the callbacks settle it.
	 */
	public static boolean g_needsConsent=false;
	
	/**
	 * Returns at once when consent for the required version is already saved. Otherwise it asks
	 * the consent SDK for the user's status. A location outside the EEA saves consent, so later
	 * launches skip the query. An EEA or unknown location, or a failed request, leaves
	 * g_needsConsent true.
	 */
	public static void CheckConsent(final Context context){
		if (!MortarGameActivity.IsConsentRequired(context)) {
			// We have already archived consent for this installation
			return;
		}

		g_needsConsent = true;

		ConsentInformation consentInformation = ConsentInformation.getInstance(context);
		String[] publisherIds = {"pub-0000000000000000"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated.
				Log.d("taltatia.Mortar", "onConsentInfoUpdated " + consentStatus+" chanka "+ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown());
				// Only a known non-EEA location clears the flag. Saving consent here is what makes
				// IsConsentRequired return false on the next launch.
				if(ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()){
					g_needsConsent = true;
				}else{
					SaveConsentGiven(context);
					g_needsConsent = false;
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
				g_needsConsent = true;
				Log.d("taltatia.Mortar", "failed consent error "+errorDescription);
			}
		});
	}
	/**
	 * Converts the Instant Apps cookie bytes with the platform default charset.
	 */
	public static String GetInstantAppCookie()
    {
    	try {
    		com.google.android.gms.instantapps.PackageManagerCompat pm=InstantApps.getPackageManagerCompat(sActivity.getApplicationContext());
			// Any failure, including a missing cookie array or a null sActivity, ends in the empty
			// string below.
			return new String(pm.getInstantAppCookie());
		}catch(Exception e){
		}
    	return "";
    }

	public static String GetExpansionFileVersion()
    {
        // Returns "" until an instance has passed the downloader check in onCreate, and without the downloader.
        if (sActivity != null)
        {
            // Objects.toString turns a null result from the named method into "".
            return java.util.Objects.toString(GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "GetXApkFileVersion", Context.class ,sActivity), "");
        }

        return "";
    }

	// Preferences file holding the first-launch flag
	private static final String PREFS_FILE_NAME = "preference_permission";

	// PREFS_FIRST_TIME_KEY is true when the App launches for the first time (used for checking WRITE_EXTERNAL_STORAGE permission on API23+)
	// PREFS_FIRST_TIME_KEY is false when the App used to be first-time launched
	private static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";

	/**
	 * Defaults to true while the flag has never been written, which is the state right after
	 * install.
	 */
	private static boolean getApplicationLaunchedFirstTime(Activity activity) {
		return activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_FIRST_TIME_KEY, true);
	}

	/**
	 * Only ever writes false; nothing in this class sets the flag back to true.
	 */
	private static void setApplicationLaunchedFirstTime(Activity activity) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PREFS_FIRST_TIME_KEY, false);
		editor.commit();
	}

	/**
	 * Runtime permissions exist from API 23 (M). Below that, permissions are granted at install
	 * time, so no explanation popup is needed.
	 */
	private static boolean isRuntimePermissionRequired()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * Needs sActivity. Returns true only when write storage is currently granted.
	 */
	public static boolean CheckStoragePermission()
	{
		return (ContextCompat.checkSelfPermission(sActivity, WRITE_PERMISSION) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Decides whether the game should show its own explanation before asking for the permission.
	 * It always returns false below API 23. If the user denied before, the platform asks for a
	 * rationale and this returns true. Otherwise only the very first call ever returns true; later
	 * calls return false.
	 */
	public static boolean CheckShowPopupStoragePermission()
	{
		if (!isRuntimePermissionRequired())
        return false;

		// Permission was previously denied
		if (ActivityCompat.shouldShowRequestPermissionRationale(sActivity, WRITE_PERMISSION)) {
			// return true to show the pb
			return true;
		} else {
			// First-time launch
			if (getApplicationLaunchedFirstTime(sActivity)) {
				// Written before returning, so every later call on this path gives false.
				setApplicationLaunchedFirstTime(sActivity);
				// return true to show the pb
				return true;
			}
			else {
				// return false directly without showing the pb that's blocked
				return false;
			}
		}
	}

	public static void RequestStoragePermission()
	{
		// Uses code 14, so onRequestPermissionsResult reports the answer to native code instead of
		// finishing the activity.
		ActivityCompat.requestPermissions(sActivity, new String[]{ WRITE_PERMISSION }, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS);
	}

	/**
	 * Code for the expansion-file request made in EnsureGooglePlayExpansionsAreDownloaded. A
	 * denial on this code finishes the activity.
	 */
	private static int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 13;
	/**
	 * Code for requests the game makes through RequestStoragePermission; the answer goes to
	 * NativeGameLib.StoragePermissionResult.
	 */
	private static int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS = 14;
	private static String WRITE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

	
	/**
	 * Set once in onCreate when the activity is launched with the TEST_LOOP action. It also makes
	 * onCreate skip the Play services check.
	 */
	private static boolean s_isTestLoop = false;
	public static boolean IsTestLoop()
	{
		return s_isTestLoop;
	}

	public static void BeginNativeCode() {
		NativeGameLib.BeginNativeCode();
	}
	
	public static void EndNativeCode()
	{
		NativeGameLib.EndNativeCode();
	}

	/**
	 * Runs only when the activity meta-data sets com.taltatia.usesGooglePlayExpansionFiles. If
	 * the files are delivered, it asks for write permission (code 13) unless already granted. If
	 * they are not delivered, it hands over to the downloader, which sets isLaunchingDownloader
	 * and finishes this activity.
	 */
	private void EnsureGooglePlayExpansionsAreDownloaded()
	{
		Bundle metaData = getActivityMetaDataBundle();
		// A missing bundle or key reads as false, so expansion handling is off unless the manifest
		// turns it on.
		boolean usesExpansionFiles = metaData != null && metaData.getBoolean("com.taltatia.usesGooglePlayExpansionFiles");

		if(usesExpansionFiles)
		{
			//The below will launch the download activity if the files are missing.

			boolean delivered = GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "expansionFilesDelivered", false, Context.class, this);
			if (delivered)
			{
				// The answer arrives in onRequestPermissionsResult with code 13.
				if (ContextCompat.checkSelfPermission(this, WRITE_PERMISSION) != PackageManager.PERMISSION_GRANTED)
       			 {
					Log.e("taltatia.Mortar", "WRITE_EXTERNAL_STORAGE not granted!");
        
        				ActivityCompat.requestPermissions(this,
                				new String[] { WRITE_PERMISSION},
                				 WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
				}
			}
			else
				LaunchGooglePlayExpansionDownloader();
		}
	}

	/**
	 * Request code passed to the Play services error dialog.
	 */
	final private static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play services report SUCCESS. A problem the user can fix shows the
	 * platform dialog; any other problem is just logged.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("taltatia.Mortar", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Order matters. The native library loads before anything calls into it, and consent and the
	 * downloader check run before sActivity is set. If the downloader was launched, the method
	 * returns before building any view. Advertising.handler is created only after the view, so
	 * static helpers that post to it need onCreate to have passed that point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Try and init AsyncTask before all our init calls
		try
		{
			// Forces the class to load and initialise on this thread before any other setup; any
			// failure is ignored.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignore) {}

		super.onCreate(savedInstanceState);

		// Native code must be loaded before SoftKeyboard, input handlers or lifecycle forwarding
		// can call NativeGameLib.
		NativeGameLib.TryLoadGameLibrary();
		
		// Asynchronous. When consent is still needed, g_needsConsent is already true on return.
		CheckConsent(this.getApplicationContext());
		EnsureGooglePlayExpansionsAreDownloaded();
		if (isLaunchingDownloader)
		{
			// Once the downloader has been launched, regardless of whether an
			// upgrade is required, we need to eventually launch MortarGameView
			// inside of MortarGameActivity.
			return;
		}
		
		// Only reached when no downloader was launched, so sActivity always refers to an activity
		// that went on to build the game view.
		sActivity = this;

		ApplicationInfo ai = getApplicationInfo();
		// Uses application-level meta-data, unlike the activity-level bundle read for expansion
		// files.
		if(ai.metaData != null){
			keepScreenOn = ai.metaData.getBoolean("keepScreenOn");
		}

		LocalNotificationService.CreateDefaultNotificationChannel();

		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "setActivity", Activity.class, this);

		// Screen-off and user-present broadcasts drive SoundStateManager through ScreenReceiver.
		// Screen-on is received too, but the receiver ignores it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		BroadcastReceiver screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);
		
		// The hardware volume keys, which ProcessKeyEvent leaves to the system, then change media
		// volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		int versionSDK = Build.VERSION.SDK_INT;
		Log.i("Version SDK", ""+versionSDK);
		
        // The fullscreen flags are skipped only on API 11 to 13. RestoreImmersiveMode may still
        // set them later if its reflective path fails.
        if ((versionSDK < Build.VERSION_CODES.HONEYCOMB) || (versionSDK >= Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			Log.i("Setting", "fullscreen");
    	}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Allow the window to extend into the display's cutout areas on the short edges
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
			Log.i("Setting", "Enabling display in cutouts");
		}

		if(keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The id lets other code find the container as R.id.MortarViewContainer.
		mViewContainer = new FrameLayout(this.getApplication());
		mViewContainer.setId(R.id.MortarViewContainer);

		// At this point the game view's surface is the container's only child.
		mView = MortarGameView.Construct(this.getApplication(), this);
		mViewContainer.addView(mView.getSurfaceView());

		this.setContentView(mViewContainer);

        // Must come after mView and setContentView, because the flags are applied to mView's
        // surface view and a delayed run is posted to the window's decor view.
        SetImmersiveMode();

        // Shared statics through which other classes reach this activity and the UI handler.
        Advertising.activity = this;
		PushServiceUtilities.activity = this;
        // Created on the main thread, so anything posted to it runs there. SetScreenResolution and
        // waitForPendingEvents depend on this.
        Advertising.handler = new Handler();
       
        // Each optional class is given this activity, the handler, the container or the launch
        // intent by class and method name, in this order. Later intents reach the running activity
        // only through onNewIntent and HandleReceivedIntent.
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService", "setHandler", Handler.class, Advertising.handler);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService", "setFrameLayout", FrameLayout.class, mViewContainer);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.TwitterAndroid", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GGSProvider", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleDeepLinkService", "handleDeepLink", Intent.class, getIntent());
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.PribeLixManager", "HandleIntent", Intent.class, getIntent());

        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayAppStoreUtils", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AmazonAppStoreUtils", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.SkyNet_BricknetIAP", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AppsFlyerBackend", "onCreate", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AppoDealBackend", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FortumoBillingManager", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onCreate", Bundle.class, savedInstanceState);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.PribeLixManager", "onCreate", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bluetoothle.BTLEController", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.BackgroundWebRequest", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GoogleUtils", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.TaltatiaPlusUtils", "setActivity", Activity.class, this);

		Intent i = getIntent();
		
		// The scenario extra is read but its value is not kept; only the flag below records the
		// test loop.
		if (i != null && i.getAction() != null && i.getAction().equals("com.google.intent.action.TEST_LOOP"))
		{
			i.getIntExtra("scenario", 0);
			Log.d("taltatia.Mortar", "TEST_LOOP!!!");
			
			//Setting a flag when TEST_LOOP intent is received
			s_isTestLoop = true;
		}
		
		// InitLicense and CleanupLicense have empty bodies in this class.
		InitLicense();

        // Text the keyboard commits flows through NativeTextInputListener into NativeGameLib.
        SoftKeyboard.setTextInputListener(new NativeTextInputListener());
        SoftKeyboard.Prepare(mView);

        // Never null, because CreateMotionHandler falls back to NullMotionInputHandler.
        mMotionInputHandler = CreateMotionHandler();
        
		// Both Exception and NoClassDefFoundError are caught, so a build or device without
		// controller support leaves the manager null instead of crashing.
		try
		{
			mAndroidGameControllerManager = new AndroidGameControllerManager(this);
			Log.i("taltatia.Mortar", "Created AndroidGameControllerManager");
		}
		catch (Exception e)
		{
			Log.i("taltatia.Mortar", "Failed to create AndroidControllerManager");
		}
		catch (NoClassDefFoundError e)
		{
			Log.i("taltatia.Mortar", "Failed to find class for AndroidControllerManager");
		}

		// Skipping the check in a test loop also skips the error dialog it may show.
		if (!s_isTestLoop) {
			// only check google play services if not running a test loop
			checkPlayServices();
		}

		// Fetches the Firebase instance token only to log it; a failure is logged and otherwise
		// ignored.
		FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<InstanceIdResult>() {
			@Override
			public void onComplete(com.google.android.gms.tasks.Task<InstanceIdResult> task) {
				if (!task.isSuccessful()) {
					Log.w("taltatia.Mortar", "getInstanceId failed", task.getException());
					return;
				}

				// Get new Instance ID token
				String deviceToken = task.getResult().getToken();
				Log.d("taltatia.Mortar", "FCM Registered, deviceToken = " + deviceToken);
			}
		});
	}

	public MotionInputHandler getMotionInputHandler()
	{
		return mMotionInputHandler;
	}

	/**
	 * Catching Throwable means even a class-loading error yields a NullMotionInputHandler, so
	 * callers never get null.
	 */
	protected static MotionInputHandler CreateMotionHandler()
	{
		try
		{
			return new MotionInputHandler();
		}
		catch (Throwable e)
		{
			Log.e("taltatia.Mortar", "Failed to create Motion hander, reason: " + e.getMessage());
			return new NullMotionInputHandler();
		}				
	}

	public static void showLocalIpAddress()
	{
		Log.e("taltatia.Mortar", "Local IP: " + getLocalIpAddress());
	}

	/**
	 * State for reading the address one character at a time: lengthLocalIpAddress fills it and
	 * getLocalIpAddressCharacter walks through it.
	 */
	private static String private_ip=null;
	private static int private_ip_size=0;
	private static int private_ip_index=0;

	public static int lengthLocalIpAddress()
	{
		private_ip=getLocalIpAddress();
		private_ip_size=0;
		private_ip_index=0;
		if(private_ip!=null){
			private_ip_size=private_ip.length();
		}
		return private_ip_size;
	}

	/**
	 * Returns the next character code and advances the index, or -1 past the end or when no
	 * address was read.
	 */
	public static int getLocalIpAddressCharacter()
	{
		if(private_ip!=null && private_ip_size>0 && private_ip_index<private_ip_size){
			return private_ip.charAt(private_ip_index++);
		}
		return -1;
	}


	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6. It
	 * returns null when there is none or the enumeration throws SocketException.
	 */
	public static String getLocalIpAddress()
	{
			Log.e("taltatia.Mortar", "getLocalIpAddress");
			try {
		        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
			        	enumIpAddr.hasMoreElements();) {
		            	
		            	InetAddress inetAddress = enumIpAddr.nextElement();
			            		            	
			            if (!inetAddress.isLoopbackAddress()) {				            	
			            	return inetAddress.getHostAddress();
			            }
		            }
		        }
		    } catch (SocketException em) {
				Log.e("taltatia.Mortar", em.toString());
			}
			return null;
	}

	/**
	 * Unlike shutdownApp, calls finish on the calling thread without posting, and needs sActivity.
	 */
	public static void MortarShutdownApp()
	{
		sActivity.finish();
	}

	/**
	 * Posts finish to the UI thread, so it works from dialog handlers and other threads; onDestroy
	 * then kills the process.
	 */
	public void shutdownApp()
	{
		runOnUiThread(new Runnable() {
			public void run(){
		    		finish();
		    	}
		    });
	}
	
	/**
	 * Sound and the view pause before super.onPause. The controller and the optional classes
	 * follow, then the listeners newest first, and native code pauses and saves last.
	 */
	@Override 
    protected void onPause()
	{
		SoundStateManager.onPause();
		
		if(mView != null)
			mView.onPause();
		
        super.onPause();             
                
        if (mAndroidGameControllerManager != null)
        {
        	mAndroidGameControllerManager.onPause();
        }
                        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid","onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend","onPause");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager","onPause");
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager","onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.PribeLixManager","onPause");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor","onPause");
		
		// Notify listeners in reverse registration order
		ListIterator<MortarActivityEventListener> iter = s_activityListeners.listIterator(s_activityListeners.size());
		while (iter.hasPrevious()) {
			iter.previous().OnMortarActivityPause(this);
		}
		
		// The game is saved on every pause, not only on exit.
		NativeGameLib.onPause();
		NativeGameLib.saveOnExit();
    }            
         
	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid","onSaveInstanceState", Bundle.class, outState);
	}
            
	/**
	 * Implemented in native code. If it is not registered, calling it throws an Error, which
	 * NotifyHandleOpenURL catches and logs.
	 */
	private static native void NotifyHandleOpenURLNative(String uri);

	/**
	 * Last URI set by HandleReceivedIntent. An intent without data resets it to null. Nothing else
	 * clears it, so the same URI is sent again on each onResume until another intent replaces it.
	 */
	private static Uri s_uri = null;

	/**
	 * Holds NativeGameLib's shared lock during the call, so it never runs at the same time as
	 * other code holding that lock. uri must be non-null.
	 */
	public static void NotifyHandleOpenURL(Uri uri)
	{
		synchronized(NativeGameLib.GetSyncObj())
		{
			try
			{
				NotifyHandleOpenURLNative(uri.toString());
			}
			catch (Error e)
			{
				Log.i("taltatia.mortar", "NotifyHandleOpenURLNative has not been registered natively");
			}
		}
	}
	
	/**
	 * Overwritten for every intent, so an intent with no data clears the pending URI.
	 */
	private static void HandleOpenURL(Intent intent)
	{
		s_uri = intent.getData();
	}

	/**
	 * Resumes in this order: super, the view and controller, the optional classes, any pending
	 * URI, the listeners in registration order, then the notifiers. Finally it asks Play Core
	 * whether an immediate update was left running.
	 */
	@Override
    protected void onResume()
	{
        super.onResume();
		if(mView != null)
			mView.onResume();

       	if (mAndroidGameControllerManager != null)
	 	{
	 		mAndroidGameControllerManager.onResume();
	 	}
				 
	 	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid","onResume");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend","onResume", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager","onResume");
	 	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager","onResume");
	 	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.PribeLixManager","onResume");
	 	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.MortarAmazonIAP","onResume");
	 	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.KTPlayAdaptor","onResume");
	 	if (s_uri != null) {
	 		NotifyHandleOpenURL(s_uri);
	 	}
	
	 	for (MortarActivityEventListener curr : s_activityListeners) {
          	curr.OnMortarActivityResume(this);
       }
                
       // Each notifier is re-pointed at this instance on every resume.
       for (ActivityNotifier curr : s_activityNotifiers) {
          	curr.setActivity(this);
       }

	   	final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
	   	appUpdateManager
		   .getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
						Log.i("taltatia.Mortar", "check pending update on resume " + appUpdateInfo.updateAvailability() + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) + " " + appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) + " " + appUpdateInfo.availableVersionCode());
						// Only an update already in progress has its flow resumed here; fresh
						// updates are offered through check_update.
						if (appUpdateInfo.updateAvailability()
								== UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
							// If an in-app update is already running, resume the update.
							try {
								appUpdateManager.startUpdateFlowForResult(
										appUpdateInfo,
										AppUpdateType.IMMEDIATE,
										// The current activity making the update request.
										MortarGameActivity.sActivity,
										// Include a request code to later monitor this update request.
										REQUEST_CODE_UDPATE);
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
							}
						}
                    }
                });
    }
	
	/**
	 * Request code for the update flows. Results come back through onActivityResult, to every
	 * forwarded class and listener.
	 */
	public static final int REQUEST_CODE_UDPATE = 3453;

	/**
	 * Forwards start after super, then notifies listeners in registration order.
	 */
	@Override
	protected void onStart()
    {
    	super.onStart();
    	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStart");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onStart");
		for (MortarActivityEventListener curr : s_activityListeners) {
			curr.OnMortarActivityStart(this);
		}
	}
	
	/**
	 * Forwards stop after super and walks the listeners in reverse, the mirror of onStart.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayBillingService", "onStop");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStop");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onStop");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid", "onStop");
		// Notify listeners in reverse registration order
		ListIterator<MortarActivityEventListener> iter = s_activityListeners.listIterator(s_activityListeners.size());
		while (iter.hasPrevious()) {
			iter.previous().OnMortarActivityStop(this);
		}
	}
	
    /**
     * Copies each extra into the native message by its type. Booleans become 1 or 0, Integer and
     * Long use the int adder, Float and Double use the double adder, and String and Uri are added
     * as text. Any other type, such as a nested bundle or an array, is logged and skipped. For
     * example, {count: 3, vip: true} adds count=3 and vip=1.
     */
    private static void AppendBundleToMessage(Bundle bundle, long messagePtr)
    {
    	for (String key : bundle.keySet()) {
    		Object valueObject = bundle.get(key);
    		if (valueObject instanceof Boolean) {
    			NativeGameLib.AddIntValueToMessage(messagePtr, key, (Boolean)valueObject ? 1 : 0);
    		} else if (valueObject instanceof Integer) {
    			NativeGameLib.AddIntValueToMessage(messagePtr, key, (Integer)valueObject);
    		} else if (valueObject instanceof Long) {
    			NativeGameLib.AddIntValueToMessage(messagePtr, key, (Long)valueObject);
    		} else if (valueObject instanceof Float) {
    			NativeGameLib.AddDoubleValueToMessage(messagePtr, key, (Float)valueObject);
    		} else if (valueObject instanceof Double) {
    			NativeGameLib.AddDoubleValueToMessage(messagePtr, key, (Double)valueObject);
    		} else if (valueObject instanceof String) {
				NativeGameLib.AddStringValueToMessage(messagePtr, key, (String)valueObject);
			} else if (valueObject instanceof Uri) {
                NativeGameLib.AddStringValueToMessage(messagePtr, key, valueObject.toString());
			} else {
    			Log.e("com.taltatia.mortar", "Unsupported bundle value type for " + key + ":" + valueObject);
    		}
    	}    	
    }
    
	private static void DispatchUriMessage(Intent intent, boolean wasReceivedAtStartup)
	{
		Uri data = intent.getData();
		long messagePtr =  NativeGameLib.CreateMessage("uri", data.getScheme(), "");
		NativeGameLib.AddIntValueToMessage(messagePtr, "received_on_open", (wasReceivedAtStartup? 1:0));
		Bundle extras = intent.getExtras();
		if (extras != null) AppendBundleToMessage(extras, messagePtr);
		try{
			NativeGameLib.AddStringValueToMessage(messagePtr, "uri", data.toString());
		} catch(Exception e){
			Log.e("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try{
			NativeGameLib.AddStringValueToMessage(messagePtr, "uri_scheme", data.getScheme());
		} catch(Exception e){
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try{
			NativeGameLib.AddStringValueToMessage(messagePtr, "uri_host", data.getHost());
		} catch(Exception e){
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try{
			NativeGameLib.AddStringValueToMessage(messagePtr, "uri_path", data.getPath());
		} catch(Exception e){
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try{
			// Only the first value of each repeated key is kept. An opaque URI throws here, and
			// the catch then skips all query fields.
			Set<String> keys = data.getQueryParameterNames();
			for (String key : keys) {
				List<String> values = data.getQueryParameters(key);
				NativeGameLib.AddStringValueToMessage(messagePtr, key, values.get(0));
			}
		} catch(Exception e){
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		NativeGameLib.DispatchMessage(messagePtr);		
	}
	
	/**
	 * Value of the origin extra that marks an intent relayed by the launcher activity; the real
	 * extras of such an intent sit under source_extras.
	 */
	private final static String MORTAR_LAUNCH_ACTIVITY_ID = "MortarGameLauncherActivity";
	
	/**
	 * Builds a "local_notification" message when the local_notification extra is true, otherwise a
	 * "remote_notification" message. The from and to extras become strings, or "" when absent.
	 */
	private static void DispatchRemoteMessage(Intent intent, boolean wasReceivedAtStartup)
	{
		Bundle extras = intent.getExtras();
		if (extras == null) return;
		
		String origin = extras.getString("origin");
		// A relayed intent is unwrapped, so native code sees the original notification's extras.
		if (origin != null && origin.equals(MORTAR_LAUNCH_ACTIVITY_ID)) {
			extras = extras.getBundle("source_extras");
		}
		
		// Stops without sending anything when the relayed bundle is missing.
		if (extras == null) return;

		Object from = extras.get("from");
		Object to = extras.get("to");
		String type = "remote_notification";
		if (extras.getBoolean("local_notification", false))
			type="local_notification";

		long messagePtr =  NativeGameLib.CreateMessage(type, (from != null ? from.toString() : ""), (to != null ? to.toString() : ""));
		NativeGameLib.AddIntValueToMessage(messagePtr, "received_on_open", (wasReceivedAtStartup? 1:0));
		
		if (extras != null) AppendBundleToMessage(extras, messagePtr);
		
		NativeGameLib.DispatchMessage(messagePtr);		
	}
	
	/**
	 * Records the URI for onResume, then sends at most one native message. Data takes precedence
	 * over extras, and an intent with neither sends nothing. fromOnCreate becomes the
	 * received_on_open value.
	 */
	public static void HandleReceivedIntent(Intent intent, boolean fromOnCreate)
	{
		HandleOpenURL(intent);
		
		Log.d("com.taltatia.mortar", "Intent received (onCreate=" + fromOnCreate + "): " + intent);
		Log.d("com.taltatia.mortar", "Intent received data: " + intent.getData());
		Log.d("com.taltatia.mortar", "Intent received extras: " + intent.getExtras());
		
		if(intent.getData() != null) {
			//handle URIs here
			DispatchUriMessage(intent, fromOnCreate);
		} else if (intent.getExtras() != null) {
			//handle remote messages here
			DispatchRemoteMessage(intent, fromOnCreate);
		}
	}
       
    /**
     * An intent delivered to the already-running activity is dispatched with received_on_open set
     * to 0.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	
    	HandleReceivedIntent(intent, false);
    }

    /**
     * Focus changes are reported to native code and to the touch handler. Regaining focus also
     * reapplies immersive mode, and needs mView to exist.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus)
        {
        	NativeGameLib.onFocusRetrieved();
        	mView.getTouchInputHandler().onFocusRetrieved();
			SetImmersiveMode();
        }
        else
        {
        	NativeGameLib.onFocusLost();
        	mView.getTouchInputHandler().onFocusLost();
        }
    }
   
	/**
	 * Maps screen-off and user-present (unlock) broadcasts to SoundStateManager; any other action
	 * is ignored.
	 */
	public class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                SoundStateManager.onRecieveScreenOff();
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                SoundStateManager.onRecieveUserPresent();
            }
        }
    }
	
	/**
	 * Teardown is skipped when the downloader took over, because nothing was set up in that case.
	 */
	@Override
    protected void onDestroy()
	{
    	Log.i("com.taltatia.mortar", "onDestroy called");

    	super.onDestroy();
		// Otherwise the listeners are told newest first and the process is killed, so statics such
		// as sActivity never carry over into a new activity.
		if(!isLaunchingDownloader)
		{
			CleanupLicense();
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.FacebookAndroid", "onDestroy");
			GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "onDestroy");

			// Notify listeners in reverse registration order
			ListIterator<MortarActivityEventListener> iter = s_activityListeners.listIterator(s_activityListeners.size());
			while (iter.hasPrevious()) {
				iter.previous().OnMortarActivityDestory(this);
			}

			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
    
    /**
     * Empty in this class; onCreate calls InitLicense and onDestroy calls CleanupLicense.
     */
    void InitLicense()
    {
    }
    
    void CleanupLicense()
    {
    }

	public void doLicenseCheck()
	{
	}

	/**
	 * Returns 0 for null input, and getIdentifier also returns 0 when no resource with that name
	 * and type exists in this package.
	 */
	final int getLocalResourceIdentifier(String name, String type)
	{
		if (name == null || type == null)
			return 0;

		return getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * Treats title and body as resource names. If the body names a string resource, both texts
	 * come from resources. Otherwise the body is shown raw after a fixed prefix, and the title is
	 * shown from its resource when found, or raw if not.
	 */
	public final void failMarketCheck(String title, String body)
	{
		Log.e("taltatia.Mortar", "Market check failed, message: " + body);

		final int titleID = getLocalResourceIdentifier(title, "string");
		final int bodyID = getLocalResourceIdentifier(body, "string");

		// For example, a body of "no_license" with a matching R.string entry takes the resource
		// path; any other text takes the raw path.
		if (bodyID != 0)
		{
			// Overlap the strings with resource identifiers
			failMarketCheck(titleID, bodyID);
		}
		else
		{
			// Strings don't exist in /values/strings.xml so pass through them as raw English
			failMarketCheck_RawStrings(titleID != 0 ? getResources().getString(titleID) : title, "Unknown license validation error message: " + body);
		}
	}

	/**
	 * Parked between a failMarketCheck call and onCreateDialog, which builds the dialog from it
	 * and then clears it.
	 */
	private AlertDialog.Builder failMarketCheckDialogBuilder = null;
	
	/**
	 * The dialog cannot be cancelled, and its only button quits the app; a titleID of 0 leaves it
	 * untitled. showDialog keeps each dialog it creates, so onCreateDialog runs only the first
	 * time an id is shown.
	 */
	public final void failMarketCheck(int titleID, int messageID)
	{
		Log.e("taltatia.Mortar", "Market check failed, titleID: " + titleID + ", messageID: " + messageID);
        failMarketCheckDialogBuilder = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(messageID).setOnKeyListener(new AlertDialogKeyListener())
                .setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
						shutdownApp();
                    }
                });

		if (titleID != 0)
			failMarketCheckDialogBuilder.setTitle(titleID);

        showDialog(FAILED_MARKET_CHECK);
	}

	private AlertDialog.Builder updateDialogBuilder = null;
	
	/**
	 * Play just dismisses the dialog. Update opens marketUri, which must parse into a URI that
	 * some activity can view.
	 */
	public final void UpdateDialog(final String marketUri)
	{
        	// The builder is stored for onCreateDialog's UPDATE_DIALOG case; this dialog, unlike
        	// the market-check one, can be cancelled.
        	updateDialogBuilder = new AlertDialog.Builder(this)
			.setTitle(R.string.new_version_title)
			.setMessage(R.string.new_version_body)
			.setOnKeyListener(new AlertDialogKeyListener())
			.setCancelable(true)
			.setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(marketUri));
					startActivity(intent);
				}

			}).setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					} 
			});		  	
        	showDialog(UPDATE_DIALOG);
	}

	/**
	 * Same dialog as failMarketCheck(int, int), but with literal text; a null title leaves it
	 * untitled.
	 */
	public final void failMarketCheck_RawStrings(String title, String body)
	{
        failMarketCheckDialogBuilder = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(body).setOnKeyListener(new AlertDialogKeyListener())
                .setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
						shutdownApp();
                    }
                });

		if (title != null)
			failMarketCheckDialogBuilder.setTitle(title);

        showDialog(FAILED_MARKET_CHECK);
	}

	/**
	 * The listed navigation, select and back keys return false, so the dialog handles them
	 * normally. Every other key is reported as handled and goes no further.
	 */
	private static class AlertDialogKeyListener implements DialogInterface.OnKeyListener
	{
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			switch (keyCode)
			{
				//let these keys through, consume all others
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_BUTTON_X:
				case KeyEvent.KEYCODE_BUTTON_Y:
				case KeyEvent.KEYCODE_BUTTON_START:
				case KeyEvent.KEYCODE_BUTTON_SELECT:	
					return false;
				default:
					return true;
			}
		}
	}

	/**
	 * Ids 0 and 1 are the built-in unlicensed and quit dialogs, ids 2 and 3 are built from the
	 * stored builders, and any other id is looked up in MortarDialog.sDialogs.
	 */
	private static final int FAILED_MARKET_CHECK = 2;
	private static final int UPDATE_DIALOG = 3;

	protected final Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        // Buy opens this package's store page and then shuts the app down; Quit only shuts it
        // down. The dialog cannot be cancelled.
        case 0:
        	final Dialog unlicensedDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body)
				.setCancelable(false)
				.setOnKeyListener(new AlertDialogKeyListener())
				.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(PLAY_STORE_MARKET_URI + getPackageName()));
						startActivity(marketIntent);
                        shutdownApp();
                    }
                }).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() 
                {
                	public void onClick(DialogInterface dialog, int which)
                	{
                        shutdownApp();
                    }
        		}).create();
			return unlicensedDialog;
        // Every outcome answers native code: cancelling sends false, Quit sends true and Play
        // sends false.
        case 1:
        	final Dialog quitDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.quit_game_title)
				.setMessage(R.string.quit_game_body)
				.setOnKeyListener(new AlertDialogKeyListener())
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						NativeGameLib.confirmQuitRequest(false);
					}
				})
				.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						NativeGameLib.confirmQuitRequest(true);
					}
				}).setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						NativeGameLib.confirmQuitRequest(false);
					}
				}).create();
	            return quitDialog;

        case FAILED_MARKET_CHECK:

			// The builder must have been stored by the matching method before showDialog was
			// called; it is cleared after use.
			AlertDialog failMarketCheckDialog = failMarketCheckDialogBuilder.create();
			failMarketCheckDialogBuilder = null;
            return failMarketCheckDialog;
        
        case UPDATE_DIALOG:
			AlertDialog updateDialog = updateDialogBuilder.create();
			updateDialogBuilder = null;
            return updateDialog;
        }
        
        // Ids not matched above come from MortarDialog.sDialogs.
        Log.i("taltatia.Mortar", "onCreate MortarDialog");
        return MortarDialog.sDialogs.get(id);
    }
	
	/**
	 * Returns false when no installed activity can view the URI, so the caller can try another
	 * one.
	 */
	public boolean showWebHtml(String packageURI){
		Uri uri=Uri.parse(packageURI);
		Intent intent=new Intent(Intent.ACTION_VIEW,uri);
		try{
			startActivity(intent);
			return true;
		}catch(ActivityNotFoundException e){
			return false;
		}
	}
	 
	 /**
	  * For code 13 (expansion files), a denial or a cancelled request (empty arrays) finishes the
	  * activity. For code 14 (game request), the outcome goes to native code. Only grantResults[0]
	  * is checked, because each request asks for a single permission.
	  */
	 @Override
	 public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
	    {
	        // If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0
	            && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	        {
			Log.d("taltatia.Mortar", "Granted write external access for OBB!");
	        } 
		    else 
	        {
			Log.e("taltatia.Mortar", "Denied write external for OBB!");
	            finish();
	        }
	    }
	    else if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_SDKS)
	    {
            // A cancelled request arrives with empty arrays and is reported to native code as
            // denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                NativeGameLib.StoragePermissionResult(true);
            }
            else
            {
                NativeGameLib.StoragePermissionResult(false);
            }
        }
	}


	 /**
	  * Returning false means no options menu is ever shown.
	  */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu)
	 {
		return false;
	 }
	 
}
