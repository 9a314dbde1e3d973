/*
 * Wraps AppLovin MAX rewarded and interstitial ads so native game code can drive them and poll
 * their state as integers. Initialise starts the SDK on the UI thread, and its callback creates
 * both ad objects, attaches listeners and starts loading. show_video and show_interstitial set a
 * result code to 1 when an ad is shown or -1 when none is ready, and listener callbacks later
 * replace it on close or on display failure. Failed loads retry with exponential backoff, and paid
 * revenue goes to the native ReportAdRevenue while holding NativeGameLib's sync object.
 */
package com.taltatia.mortar;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.concurrent.TimeUnit;

public class Provider_IronSrcBackend
{
	private static final String TAG = "IronSrc";
	
	/**
	 * Implemented in native code; every caller here holds NativeGameLib.GetSyncObj() while calling
	 * it.
	 */
	public static native void ReportAdRevenue(final float revenue, final String impressionServiceName, final String adUnitId, final String placement);

	private static MaxRewardedAd rewardedAd;
	private static MaxInterstitialAd interstitialAd;

	/**
	 * Consecutive load failures for each ad type, reset to 0 on a successful load and used as the
	 * backoff exponent.
	 */
	private static int retryAttempt;
	private static int retryAttemptInterstitial;

	private static String s_appId = "";
	/**
	 * Codes polled by native code: 1 while showing, 0 when finished, -1 when no ad was ready, -2
	 * when display failed or a rewarded ad closed without a reward.
	 */
	public static int s_video_result = 0;
	public static int s_interstitial_result = 0;
	/**
	 * Cleared before each rewarded show and set to 1 by onUserRewarded; onAdHidden reads it to
	 * choose between 0 and -2.
	 */
	public static int s_video_reward = 0;

	/**
	 * Runs only from the SDK initialization callback, so rewardedAd stays null until the SDK is
	 * ready.
	 */
	static void createRewardedAd() {

		rewardedAd = MaxRewardedAd.getInstance( "YOUR_REWARDED_AD_UNIT_ID", MortarGameActivity.sActivity );

		MaxMediation_RewardedVideoListener videoListener = new MaxMediation_RewardedVideoListener();

		// One listener object receives both the ad lifecycle events and the revenue events.
		rewardedAd.setListener(videoListener);
		rewardedAd.setRevenueListener(videoListener);

		// Load the first rewarded ad
		rewardedAd.loadAd();
	}

	static void createInterstitialAd()
	{

		interstitialAd = new MaxInterstitialAd( "YOUR_INTERSTITIAL_AD_UNIT_ID", MortarGameActivity.sActivity );

		MaxMediation_InterstitialListener interstitialListener = new MaxMediation_InterstitialListener();

		interstitialAd.setListener(interstitialListener);
		interstitialAd.setRevenueListener(interstitialListener);

		// load the first interstitial ad
		interstitialAd.loadAd();
	}
	static class MaxMediation_RewardedVideoListener implements MaxRewardedAdListener, MaxAdRevenueListener
	{
		
		@Override
		public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward)
		{
			Log.d(TAG, "Max Mediation onUserRewarded");

			s_video_reward = 1;
		}

		@Override
		public void onAdDisplayed(final MaxAd maxAd)
		{
			Log.d(TAG, "Max Mediation onAdDisplayed");
		}

		@Override
		public void onAdHidden(final MaxAd maxAd)
		{
			Log.d(TAG, "Max Mediation onAdHidden");

			// Starts loading the next ad at once so one can be ready for the next show_video call.
			rewardedAd.loadAd();

			synchronized ( NativeGameLib.GetSyncObj() )
			{
				// A reward counts only if onUserRewarded ran before the ad was hidden; otherwise
				// the game sees -2.
				if ( s_video_reward != 0 )
				{
					s_video_result = 0;
				}
				else
				{
					s_video_result = -2;
				}
			}
		}

		@Override
		public void onAdLoaded(final MaxAd maxAd)
		{
			retryAttempt = 0;
			Log.d(TAG, "Max Mediation onAdLoaded");
		}

		@Override
		public void onAdLoadFailed(final String adUnitId, final MaxError error)
		{
			retryAttempt++;
			// The delay doubles per failure and is capped at 2^6 seconds: attempt 1 waits 2 s,
			// attempt 3 waits 8 s, and attempt 6 or later waits 64 s.
			long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

			Log.d(TAG, "Max Mediation onAdLoadFailed");

				// The Handler binds to the Looper of the thread delivering this callback, so the
				// retry runs on that thread.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
					rewardedAd.loadAd();
				}
			}, delayMillis);
		}

		@Override
		public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error)
		{
			Log.d(TAG, "Max Mediation onAdDisplayFailed");

			// Reloads so the next show has an ad, then reports the failure as -2.
			rewardedAd.loadAd();

			s_video_result = -2;
		}

		@Override
		public void onRewardedVideoStarted(final MaxAd maxAd) {
				Log.d(TAG, "Max Mediation onRewardedVideoStarted");
		}

		@Override
		public void onRewardedVideoCompleted(final MaxAd maxAd) {
			Log.d(TAG, "Max Mediation onRewardedVideoCompleted");
		}

		@Override
		public void onAdClicked(final MaxAd maxAd) {
			Log.d(TAG, "Max Mediation onAdClicked");
		}

		@Override
		public void onAdRevenuePaid(MaxAd maxAd)
		{
			Log.d(TAG, "onAdRevenuePaid " + maxAd.getRevenue() + " " + maxAd.getNetworkName() );
			// Holds the shared lock so the native revenue call does not run alongside other native
			// state changes.
			synchronized ( NativeGameLib.GetSyncObj() )
			{
				ReportAdRevenue( (float)maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getPlacement() );
			}
		}
	}

	static class MaxMediation_InterstitialListener implements MaxAdListener, MaxAdRevenueListener
	{
		@Override
		public void onAdLoaded(MaxAd ad) {
			retryAttemptInterstitial = 0;
		}

		@Override
		public void onAdDisplayed(MaxAd ad) {}

		@Override
		public void onAdHidden(MaxAd ad) {
			// Interstitials have no reward, so closing always reports 0.
			s_interstitial_result = 0;

			interstitialAd.loadAd();
		}

		@Override
		public void onAdLoadFailed(String adUnitId, MaxError maxError) {

			retryAttemptInterstitial++;

			// Uses the same capped backoff as the rewarded listener, with its own counter.
			long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptInterstitial)));

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					interstitialAd.loadAd();
				}
			}, delayMillis);
		}

		@Override
		public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {

			interstitialAd.loadAd();

			s_interstitial_result = -2;
		}

		@Override
		public void onAdClicked(MaxAd ad) {}

		@Override
		public void onAdRevenuePaid(MaxAd maxAd)
		{
			Log.d(TAG, "onAdRevenuePaid " + maxAd.getRevenue() + " " + maxAd.getNetworkName() );
			synchronized ( NativeGameLib.GetSyncObj() )
			{
				ReportAdRevenue( (float)maxAd.getRevenue(), maxAd.getNetworkName(), maxAd.getAdUnitId(), maxAd.getPlacement() );
			}
		}
	}

    /**
     * Accepts a user id but currently does nothing with it.
     */
    public static void SetUserId(final String userId)
    {
    }
	
	public static void Initialise( final String appId )
	{
		// Returning early leaves the SDK uninitialized, so both ad fields stay null and the
		// readiness checks return 0.
		if ( appId == null || appId.isEmpty())
		{
			Log.d(TAG, "IronSource Initialise given null or empty appId");
			return;
		}
		s_appId = appId;

		MortarGameActivity.sActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(TAG, "IronsourceMediation Initialise(" + s_appId + ")" );

				// The mediation provider is set before initializeSdk is called.
				AppLovinSdk.getInstance( MortarGameActivity.sActivity ).setMediationProvider( "max" );
				AppLovinSdk.initializeSdk( MortarGameActivity.sActivity, new AppLovinSdk.SdkInitializationListener()
				{
					@Override
					public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
					{
						// AppLovin SDK is initialized, start loading ads

						AppLovinPrivacySettings.setHasUserConsent( true, MortarGameActivity.sActivity );

						// Consent is always granted first; only an exact match of appId with this
						// literal marks the user as age-restricted.
						if ("YOUR_AGE_RESTRICTED_APP_KEY".equals(appId))
						{
							Log.d(TAG, "Max Mediation age restricted user" );
							AppLovinPrivacySettings.setIsAgeRestrictedUser( true, MortarGameActivity.sActivity );
						}
						else
						{
							Log.d(TAG, "Max Mediation non age restricted user" );
							AppLovinPrivacySettings.setIsAgeRestrictedUser( false, MortarGameActivity.sActivity );
						}

						createRewardedAd();

						createInterstitialAd();
					}
				} );
			}
		});
	}

	/**
	 * Only logs, because loading and reloading are driven by creation and by the listeners.
	 */
	public static void cache_video()
	{
		Log.d(TAG, "cache_video");
	}
	
    public static int isRewardedVideoLoadedButton()
	{
    	// Returns 1 only when the ad exists and reports ready, so it returns 0 before
    	// initialization finishes.
    	return ((rewardedAd != null)&&(rewardedAd.isReady())) ? 1 : 0;
	}

  public static int isInterstitialLoadedButton()
  {
  	return ((interstitialAd != null)&&(interstitialAd.isReady())) ? 1 : 0;
  }

    public static int reward_result()
    {
	return s_video_result;
    }

  public static int interstitial_result()
  {
  	return s_interstitial_result;
  }


	public static void show_video( final String placement )
	{
			MortarGameActivity.sActivity.runOnUiThread(new Runnable()
			{
						@Override
						public void run() {
						Log.d(TAG, "Ironsource Mediation: show rewarded ad" );

						// Clearing the flag before showing stops a reward from an earlier ad from
						// counting for this one.
						s_video_reward = 0;

						if ((rewardedAd != null) && rewardedAd.isReady()) {
						// Set to 1 before showAd so that the hide or failure callback can replace
						// it with the final code.
						s_video_result = 1;
						rewardedAd.showAd( placement );
						} else {
						synchronized (NativeGameLib.GetSyncObj()) {
						// Without a ready ad the game gets -1 immediately, and no ad is shown.
						s_video_result = -1;
						}
						}
					}
			});
	}

  /**
   * Follows the same flow as show_video for interstitials, without a reward flag.
   */
  public static void show_interstitial(final String placement )
  {
    MortarGameActivity.sActivity.runOnUiThread(new Runnable()
    {
			@Override
			public void run() {
			Log.d(TAG, "Ironsource Mediation: show rewarded ad" );

			if ((interstitialAd != null) && interstitialAd.isReady()) {
			s_interstitial_result = 1;
			interstitialAd.showAd( placement );
      } else {
      synchronized (NativeGameLib.GetSyncObj()) {
      s_interstitial_result = -1;
      }
      }
    }
    });
  }

}
