/*
 * Plays a splash video picked to match the screen's aspect ratio, in full-screen immersive mode,
 * then starts MortarGameActivity with the launching intent's extras and URI and finishes itself. A
 * static flag sends later launches in the same process straight on to the game. A task that
 * re-posts itself on the decor view every 3 seconds re-applies the immersive flags and restarts
 * the video if it has stopped. Intents delivered to the running activity become native messages: a
 * URI becomes a uri message carrying its parts, and extras alone become a local or remote
 * notification message. A music preference mutes the video when it is off.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class SplashActivity extends Activity {

    /**
     * This is static, so it holds for the life of the process across new instances of this
     * activity.
     */
    private static boolean isActivityLaunched;
    /**
     * startVideo assigns this; until then SwitchMusicEnabled does nothing.
     */
    private static SharedPreferences sharedPrefs;
    VideoView videoView;
 

    private ImmersiveModeRunnable restoreImmersiveModeRunnable = new ImmersiveModeRunnable();
    private boolean shouldBeImmersive = false;

    /**
     * Each entry is keyed by the long side over the short side. Both resource columns hold the
     * same names here.
     */
    private final VideoFormats[] videoResources = new VideoFormats[] {
            new VideoFormats(1.3333334f, "/raw/hbp_16x9_portrait", "/raw/hbp_16x9_portrait"),
            new VideoFormats(1.4333334f, "/raw/hbp_16x9_portrait", "/raw/hbp_16x9_portrait"),
            new VideoFormats(1.6f, "/raw/hbp_25x9_portrait", "/raw/hbp_25x9_portrait"),
            new VideoFormats(1.7777778f, "/raw/hbp_16x9_portrait", "/raw/hbp_16x9_portrait"),
            new VideoFormats(2.1666667f, "/raw/hbp_25x9_portrait", "/raw/hbp_25x9_portrait")
    };

    /**
     * The flag is set first because RestoreImmersiveMode does nothing while it is false.
     */
    private void SetImmersiveMode() {
        shouldBeImmersive = true;
        RestoreImmersiveMode();
    }

    private boolean RestoreImmersiveMode() {
        if (!shouldBeImmersive) {
            return false;
        }
        boolean didSucceed = false;
        int kitKatId = 0;
        // The SDK constant and the UI flags are looked up by reflection. If any lookup or the call
        // throws, the window full-screen flags are used instead.
        try {
            Field kitKatField = Build.VERSION_CODES.class.getField("KITKAT");
            kitKatId = kitKatField.getInt(null);
            View content = this.findViewById(R.id.videoView);
            // The video view must be present in the layout; otherwise the fallback flags are
            // applied.
            if (android.os.Build.VERSION.SDK_INT >= kitKatId && content != null) {
                Method setSystemUiVisibilityMethod = View.class.getMethod(
                        "setSystemUiVisibility", new Class[] { int.class });
                Field sysUiFlImmersiveSticky = View.class.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int sysUiFlImmersiveStickyInt = sysUiFlImmersiveSticky.getInt(null);
                Field sysUiFlLaysStable = View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_STABLE");
                int sysUiFlLaysStableInt = sysUiFlLaysStable.getInt(null);
                Field sysUiFlLayHideNav = View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int sysUiFlLayHideNavInt = sysUiFlLayHideNav.getInt(null);
                Field sysUiFlLayFullscr = View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int sysUiFlLayFullscrInt = sysUiFlLayFullscr.getInt(null);
                Field sysUiFlHideNav = View.class.getDeclaredField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int sysUiFlHideNavInt = sysUiFlHideNav.getInt(null);
                Field sysUiFlFullscr = View.class.getDeclaredField("SYSTEM_UI_FLAG_FULLSCREEN");
                int sysUiFlFullscrInt = sysUiFlFullscr.getInt(null);
                setSystemUiVisibilityMethod.invoke(content,
                        sysUiFlImmersiveStickyInt |
                                sysUiFlLaysStableInt |
                                sysUiFlLayHideNavInt |
                                sysUiFlLayFullscrInt |
                                sysUiFlHideNavInt |
                                sysUiFlFullscrInt);
                didSucceed = true;
            }
        } catch (Exception e) {
            didSucceed = false;
        }
        if (!didSucceed) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        // The screen is kept on whichever path was taken.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A new check is scheduled only if none is pending, and the result of postDelayed is
        // returned to the caller.
        if (!restoreImmersiveModeRunnable.isPosted) {
            return getWindow().getDecorView().postDelayed(
                    restoreImmersiveModeRunnable, 3000);
        }
        return false;
    }

    class ImmersiveModeRunnable implements Runnable {
        public boolean isPosted = false;
        public void run() {
            if (! videoView.isPlaying()) {
                videoView.start();
            }
            // isPosted is cleared before the call so RestoreImmersiveMode can re-post the task.
            // The chain therefore repeats every 3 seconds while shouldBeImmersive stays true.
            isPosted = false;
            isPosted = RestoreImmersiveMode();
        }
    }

    public class VideoFormats {
        public float aspectRatio;
        public String hbpResource;
        public String resource;

        VideoFormats(float aspectRatio_, String hbpResource_, String resource_) {
            aspectRatio = aspectRatio_;
            hbpResource = hbpResource_;
            resource = resource_;
        }
    }

    String GetSplashVideoResource(boolean withData, int width, int height) {
        // The ratio becomes long side over short side. The inverted ratio divided by the ratio
        // equals h²/w², which exceeds 1 only when height exceeds width; for example, 1080x2400
        // gives 2400/1080, about 2.22.
        float aspectRatio = ((float) width) / ((float) height);
        float invertedAspectRatio = ((float) height) / ((float) width);
        if (!(invertedAspectRatio / aspectRatio <= 1)) {
            aspectRatio = invertedAspectRatio;
        }

        // The search picks the entry with the largest ratio not above the screen's, and ties keep
        // the earlier entry. A ratio of 2.22 selects 2.1666667 (index 4), and 720x1200 (1.667)
        // selects 1.6 (index 2).
        int bestIndex = -1;
        for (int i = 0; i < videoResources.length; ++i) {
            if (aspectRatio < videoResources[i].aspectRatio) {
                continue;
            }
            if (bestIndex < 0
                    || Math.abs(videoResources[i].aspectRatio - aspectRatio) < Math.abs(videoResources[bestIndex].aspectRatio - aspectRatio)) {
                bestIndex = i;
            }
        }
        // When no ratio fits, as with 1000x1200 (1.2), entry 0 is used. A zero width or height
        // also ends on entry 0, because its infinite or NaN ratio never compares closer to a later
        // entry.
        if (bestIndex < 0) {
            bestIndex = 0;
        }

        if (withData) {
            return videoResources[bestIndex].hbpResource;
        } else {
            return videoResources[bestIndex].resource;
        }
    }

    /**
     * The method is static so the setting can be flipped from outside the activity, and apply
     * writes the change asynchronously. The new value takes effect at the next startVideo, which
     * reads it to mute playback.
     */
    public static void SwitchMusicEnabled() {
        if (sharedPrefs == null) {
            return;
        }
        boolean musicEnabled = sharedPrefs.getBoolean("MUSIC_ENABLED", true);
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putBoolean("MUSIC_ENABLED", !musicEnabled);
        sharedPrefsEditor.apply();
    }

    /**
     * Each value is added under its own key. Boolean is sent as 1 or 0, Integer and Long go
     * through the int adder, Float and Double are sent as doubles, and String and Uri as text;
     * null and other types are logged and skipped.
     */
    private void AppendBundleToMessage(Bundle bundle, long msg) {
        for (String key : bundle.keySet()) {
            Object obj = bundle.get(key);
            if (obj instanceof Boolean) {
                NativeGameLib.AddIntValueToMessage(msg, key, ((Boolean) obj).booleanValue() ? 1 : 0);
            } else if (obj instanceof Integer) {
                NativeGameLib.AddIntValueToMessage(msg, key, ((Integer) obj).intValue());
            } else if (obj instanceof Long) {
                NativeGameLib.AddIntValueToMessage(msg, key, ((Long) obj).longValue());
            } else if (obj instanceof Float) {
                NativeGameLib.AddDoubleValueToMessage(msg, key, ((Float) obj).floatValue());
            } else if (obj instanceof Double) {
                NativeGameLib.AddDoubleValueToMessage(msg, key, ((Double) obj).doubleValue());
            } else if (obj instanceof String) {
                NativeGameLib.AddStringValueToMessage(msg, key, (String) obj);
            } else if (obj instanceof Uri) {
                NativeGameLib.AddStringValueToMessage(msg, key, ((Uri) obj).toString());
            } else {
                Log.e("com.taltatia.mortar", "Unsupported bundle value type for " + key + ":" + obj);
            }
        }
    }

    private void DispatchUriMessage(Intent intent, boolean onCreate) {
        Uri uri = intent.getData();

        // The scheme is passed as the message's second argument. received_on_open separates a
        // launch from an intent delivered to the running activity.
        long msg = NativeGameLib.CreateMessage("uri", uri.getScheme(), "");
        NativeGameLib.AddIntValueToMessage(msg, "received_on_open", onCreate ? 1 : 0);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            AppendBundleToMessage(bundle, msg);
        }

        // Each URI part is added in its own try, so one failing accessor does not drop the other
        // parts or stop the dispatch.
        try {
            NativeGameLib.AddStringValueToMessage(msg, "uri", uri.toString());
        } catch (Exception e) {
            Log.e("com.taltatia.mortar", "DispatchUriMessage " + e);
        }

        try {
            NativeGameLib.AddStringValueToMessage(msg, "uri_scheme", uri.getScheme());
        } catch (Exception e) {
            Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
        }

        try {
            NativeGameLib.AddStringValueToMessage(msg, "uri_host", uri.getHost());
        } catch (Exception e) {
            Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
        }

        try {
            NativeGameLib.AddStringValueToMessage(msg, "uri_path", uri.getPath());
        } catch (Exception e) {
            Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
        }

        try {
            // Only the first value of each query parameter is sent, or an empty string when it has
            // none. Opaque URIs such as mailto: throw here and add no parameters. Parameter names
            // share one key space with the extras and the uri_ fields.
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                List<String> values = uri.getQueryParameters(name);
                String value = (values == null || values.isEmpty()) ? "" : values.get(0);
                NativeGameLib.AddStringValueToMessage(msg, name, value);
            }
        } catch (Exception e) {
            Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
        }

        NativeGameLib.DispatchMessage(msg);
    }

    private void DispatchRemoteMessage(Intent intent, boolean onCreate) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // Intents relayed by MortarGameLauncherActivity carry the payload under source_extras,
        // which replaces the outer bundle. If that nested bundle is missing, nothing is
        // dispatched.
        String origin = extras.getString("origin");
        if (origin != null && origin.equals("MortarGameLauncherActivity")) {
            extras = extras.getBundle("source_extras");
        }

        if (extras == null) {
            return;
        }

        Object from_sender = extras.get("from");
        Object receiver = extras.get("to");

        // A true local_notification extra selects the local type. The from and to extras become
        // the sender and receiver strings, or empty strings when absent, and all extras, these
        // keys included, are then appended.
        long msg = NativeGameLib.CreateMessage(
                extras.getBoolean("local_notification", false) ? "local_notification" : "remote_notification",
                from_sender != null ? from_sender.toString() : "",
                receiver != null ? receiver.toString() : "");
        NativeGameLib.AddIntValueToMessage(msg, "received_on_open", onCreate ? 1 : 0);

        if (extras != null) {
            AppendBundleToMessage(extras, msg);
        }

        NativeGameLib.DispatchMessage(msg);
    }

    private void HandleReceivedIntent(Intent intent, boolean onCreate) {
        Log.d("com.taltatia.mortar", "Intent received (onCreate=" + onCreate + "): " + intent);
        Log.d("com.taltatia.mortar", "Intent received data: " + intent.getData());
        Log.d("com.taltatia.mortar", "Intent received extras: " + intent.getExtras());
        // The URI takes precedence: an intent with both data and extras is sent as a uri message,
        // and its extras are still appended.
        if (intent.getData() != null) {
            DispatchUriMessage(intent, onCreate);
        } else if (intent.getExtras() != null) {
            DispatchRemoteMessage(intent, onCreate);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The flag is false because the activity was already running when this intent arrived.
        HandleReceivedIntent(intent, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skip straight to the game if the splash was already shown
        if (isActivityLaunched) {
            startNextActivity(getIntent());
        }

        setContentView(R.layout.activity_splash);

        SetImmersiveMode();

        // Short-edge cutout mode lets the video extend into display cutouts on Android 9 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            Log.i("Setting", "Enabling display in cutouts");
        }

        videoView = findViewById(R.id.videoView);


        // The video starts after the first layout pass so GetSplashVideoResource gets the view's
        // real size. The listener removes itself so the video starts only once.
        ViewTreeObserver viewTreeObserver = videoView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    startVideo();
                }
            });
        }

        isActivityLaunched = true;
    }

    private void startVideo() {
        Uri video = Uri.parse("android.resource://" + getPackageName()
                + GetSplashVideoResource(true, videoView.getWidth(), videoView.getHeight()));

        videoView.setVideoURI(video);
        videoView.setMediaController(null);

        // These are the activity's private preferences; assigning the static here is what makes
        // SwitchMusicEnabled work.
        sharedPrefs = getPreferences(MODE_PRIVATE);

        boolean musicEnabled = sharedPrefs.getBoolean("MUSIC_ENABLED", true);
        if (!musicEnabled)
        {
            // Muting waits until the player is prepared, because the MediaPlayer is only handed
            // over at that point.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0,0);
                }
            });
        }

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The hand-off uses the intent that started this activity; nothing in this file
                // replaces it with one delivered later through onNewIntent.
                startNextActivity(getIntent());
            }
        });

        videoView.start();
    }

    private void startNextActivity(Intent intent) {
        Log.i("Setting", "chanka startNextActivity");
        // This guard stops a second hand-off, for example a completion that fires after the early
        // path has already finished this instance.
        if (isFinishing()) return;

        if (videoView != null) {
            videoView.stopPlayback();
        }
        Intent gameIntent = new Intent(this, MortarGameActivity.class);
        if (intent != null) {
            // All extras of the source intent are copied. Extras do not include the intent's data,
            // so the URI is added below as the string extra uri.
            gameIntent.putExtras(intent);
        }
        Uri uri = intent.getData();
        if (uri != null) {
            Log.i("Setting", "chanka startNextActivity23 " + uri.toString());
            gameIntent.putExtra("uri", uri.toString());
        }
        startActivity(gameIntent);
        finish();
    }
}
