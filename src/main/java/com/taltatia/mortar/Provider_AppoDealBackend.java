/*
 * Static bridge to Appodeal rewarded video: onCreate must run first to store the activity, set up
 * the SDK and register callbacks. After that, cache_video loads a video and show_video plays it.
 * The outcome is written into s_video_result by show_video and the close callback, and callers
 * poll it through reward_result.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;

public class Provider_AppoDealBackend
{
  private static final String TAG = "AppoDeal";
  /**
   * Set only in onCreate; cache_video and show_video pass it to Appodeal, so they rely on onCreate
   * having run.
   */
  private static Activity s_activity;
  /**
   * Result codes: 1 means show started, -1 means show refused, 0 means closed after finishing, -2
   * means closed early.
   */
  public static int s_video_result;
  
  public static void cache_video()
  {
    Log.d(TAG, "cache_video");
    Appodeal.cache(s_activity, Appodeal.REWARDED_VIDEO);
  }
  
  public static int isRewardedVideoLoadedButton()
  {
    if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO))
    {
      Log.d(TAG, "isRewardedVideoLoadedButton 1");
      return 1;
    }
    Log.d(TAG, "isRewardedVideoLoadedButton 0");
    return 0;
  }
  
  public static void onCreate(Bundle bundle, Activity activity)
  {
    Log.d(TAG, "onCreate");
    s_activity = activity;
    Appodeal.disableLocationPermissionCheck();
    Appodeal.disableWriteExternalStoragePermissionCheck();
    // With auto-caching off for rewarded video, a video is loaded only when cache_video asks for
    // one.
    Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
    Appodeal.initialize(s_activity, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, true);
    Appodeal.setRewardedVideoCallbacks(new AppodealRewardedVideoCallbacks(s_activity));
  }
  
  public static int reward_result()
  {
    return s_video_result;
  }
  
  public static void show_video()
  {
    // A true return only means playback began; onRewardedVideoClosed later replaces the 1 with 0
    // or -2.
    boolean shown = Appodeal.show(s_activity, Appodeal.REWARDED_VIDEO, "test");
    if (shown) {
      s_video_result = 1;
    } else {
      s_video_result = -1;
    }
    Log.d(TAG, "show_video " + shown);
  }
  
  static final class AppodealRewardedVideoCallbacks
    implements RewardedVideoCallbacks
  {
    private final Activity mActivity;
    
    AppodealRewardedVideoCallbacks(Activity activity)
    {
      mActivity = activity;
    }
    
    public void onRewardedVideoClicked()
    {
    }
    
    public void onRewardedVideoClosed(boolean finished)
    {
      // finished is true when the video played through to the end.
      if (finished) {
        Provider_AppoDealBackend.s_video_result = 0;
      } else {
        Provider_AppoDealBackend.s_video_result = -2;
      }
      Log.d(TAG, String.format("onRewardedVideoClosed,  finished: %s", finished));
    }
    
    public void onRewardedVideoExpired()
    {
      Log.d(TAG, "onRewardedVideoExpired");
    }
    
    public void onRewardedVideoFailedToLoad()
    {
      Log.d(TAG, "onRewardedVideoFailedToLoad");
    }
    
    public void onRewardedVideoFinished(double amount, String name)
    {
      Log.d(TAG, String.format("onRewardedVideoFinished. Reward: %.2f %s", amount, name));
    }
    
    public void onRewardedVideoLoaded(boolean isPrecache)
    {
      Log.d(TAG, "onRewardedVideoLoaded, isPrecache: " + isPrecache);
    }
    
    public void onRewardedVideoShown()
    {
      Log.d(TAG, "onRewardedVideoShown");
    }
  }
}
