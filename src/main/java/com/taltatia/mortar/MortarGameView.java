/*
 * Hosts the game on a GLSurfaceView: picks an EGL config, creates a Renderer, forwards keys,
 * touches and display-cutout insets to the game, and exposes the view through IMortarGameView. On
 * the render thread, each frame draws the splash screen until native system init succeeds and the
 * splash has finished, then runs launch-intent handling, GameInit and the URL check, and from then
 * on renders the game. The GFX-fix and input-enabled flags are static, so every instance shares
 * them, and the UI thread writes them while the render thread reads the GFX flag. The EGL context
 * version and config chooser are set up before the renderer is attached.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowInsets;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public final class MortarGameView extends GLSurfaceView implements IMortarGameView
{
	private static final boolean DisplayAvailableGLContextFormats = false;
	/**
	 * Shared by all views; SetGfxFix changes it and onDrawFrame reads it each frame, so a change
	 * takes effect from the next frame drawn.
	 */
	private static boolean USE_GFX_FIX = false;
	/**
	 * Static, so one call to SetInputEnabled gates key and touch forwarding for every view;
	 * touches are still consumed and still notify SoundStateManager while it is false.
	 */
	private static boolean m_isInputEnabled = true;

	private Renderer m_renderer = null;
	private TouchInputHandler mTouchInputHandler = null;

	private static class Renderer implements GLSurfaceView.Renderer
	{
		/**
		 * Static, so both this and m_height hold the size last written by either onSurfaceChanged
		 * or UpdateScreenSize across all renderers.
		 */
		private static int m_width;
		private static int m_height;

		/**
		 * True from construction until SystemInit returns true; while it stays true the game is
		 * never rendered and the splash cannot hand over to the game.
		 */
		private boolean mIsInitializing = false;
		private Context mContext;
		private SplashScreen mSplash = null;
		private MortarGameActivity mActivity = null;

		private GameManager mGame = null;
		/**
		 * Set from the UI thread by onResume and cleared at the end of the next onDrawFrame, so it
		 * suppresses exactly one game frame.
		 */
		private boolean mSkipNextDraw = false;
		
		public void RegisterKeyEvent(KeyEvent event)
		{
			mGame.RegisterKeyEvent(event);
		}

		public void skipNextDraw()
		{
			mSkipNextDraw = true;
		}
		
		/**
		 * Runs on the UI thread from init, before the render thread starts, so the splash and game
		 * objects exist before any GL callback.
		 */
		public Renderer(Context context, MortarGameActivity act)
		{
			Log.i(TAG, "Rendererer constructor");

			mContext = context;
			mIsInitializing = true;
			mActivity = act;
			mSplash = new SplashScreen(context, R.raw.splash);
			mGame = new GameManager(context, act);
		}

		private void preGameInit()
		{
			// handle and clear launch intent. if its url, native game needs to init first.
			MortarGameActivity.HandleReceivedIntent(mActivity.getIntent(), true);
		}

		/**
		 * A launch that carries the notification extra with any non-null string counts as a
		 * background launch and skips URL handling; otherwise the intent's data URI, if any, is
		 * passed to native code as a string.
		 */
		private void postGameInit()
		{
			Log.i(TAG, "Checking intent for launch from Url, postGameInit");

			Bundle extras = mActivity.getIntent().getExtras();
			boolean isBackgroundLaunch = extras != null && extras.getString("com.taltatia.mortar.fromNotification") != null; // launches from a notification carry this extra

			if (!isBackgroundLaunch)
			{
				// check intent for launched from URL
				Uri uri = mActivity.getIntent().getData();
				if (uri == null)
				{
					Log.i(TAG, "launchuri is null");
				}
				else
				{
					Log.i(TAG, "launchURI is: " + uri.toString());
					NativeGameLib.LaunchedFromUrl(uri.toString());
				}
			}
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			{
				// Runs first in every frame, before any init retry, splash or game drawing.
				mActivity.waitForPendingEvents();
			}

			// check if we need init
			if (mIsInitializing)
			{
				// SystemInit is retried every frame until it returns true, while the splash keeps
				// rendering below.
				mIsInitializing = !mGame.SystemInit(gl); 
				Log.d(TAG, "game.SystemInit complete from Java");
			} 

			// render
			if(mSplash != null)
			{
				mSplash.Render(gl);
				// The hand-off needs both conditions in the same frame. The launch intent is
				// handled before GameInit, and the URI is checked after it, so native game init
				// has run before LaunchedFromUrl. The splash is then released and nulled, so later
				// frames take the game branch; the hand-off frame itself draws only the splash.
				if(mSplash.HasFinished() && !mIsInitializing)
				{
					Log.d(TAG, "Splash finished.  GameInit");
					mSplash.SetStartupTexture(); 

					// handle launch intent
					preGameInit();

					// Game init
					mGame.GameInit();

					// check uri for launched by url requests
					postGameInit();

					NativeGameLib.SetStartupTexture(null, 0, 0, false);
					mSplash.ReleaseResources(gl);
					mSplash = null;
				}
			} 
			else if(!mIsInitializing && !mSkipNextDraw)
			{
				mGame.Render(gl); 
			}
			// Cleared in every frame whatever branch ran, so a resume during the splash uses up
			// the skip without effect.
			mSkipNextDraw = false;

			// flush and finish the frame only when the GFX fix is enabled
			if (USE_GFX_FIX)
			{
				// glFinish blocks until all issued GL commands complete; when the fix is off the
				// frame ends with no explicit flush.
				gl.glFlush();
				gl.glFinish();
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			m_width = width;
			m_height = height;

			// The splash's GL resources are released and its size updated before the game learns
			// the new size.
			gl.glViewport(0, 0, width, height);

			if (mSplash != null)
			{
				mSplash.ReleaseResources(gl);
				mSplash.SetScreenSize(width, height);
			}

			mGame.onSurfaceChanged(gl, width, height);
		}

		/**
		 * Runs off the render thread with no GL object, so it only updates stored sizes and passes
		 * null to the game.
		 */
		public void UpdateScreenSize(int width, int height)
		{
			m_width = width;
			m_height = height;

			// The render thread may drop the splash meanwhile, so it is read once.
			SplashScreen splash = mSplash;
			if (splash != null)
			{
				splash.SetScreenSize(width, height);
			}

            // Calling onSurfaceChanged with a null pointer for GL10 because we don't have a suitable one to give
            // need to do it so that games framework updates the screen metrics members
			mGame.onSurfaceChanged(null, width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			mGame.onSurfaceCreated(gl, config);
		}
	}

	private MortarGameView(Context context, MortarGameActivity act)
	{
		super(context);

		init(false, 0, 0, context, act);
	}

	private MortarGameView(Context context, MortarGameActivity act, boolean translucent, int depth, int stencil)
	{
		super(context);

		init(translucent, depth, stencil, context, act);
	}

    /**
     * Returns the interface type; InternalConstruct returns the concrete view for callers that
     * need it.
     */
    public static IMortarGameView Construct(Context context, MortarGameActivity act)
    {
        return InternalConstruct(context, act);
    }

    public static IMortarGameView Construct(Context context, MortarGameActivity act, boolean translucent, int depth, int stencil)
    {
        return InternalConstruct(context, act, translucent, depth, stencil);
    }

    public static MortarGameView InternalConstruct(Context context, MortarGameActivity act)
    {
        return new MortarGameView(context, act);
    }

    public static MortarGameView InternalConstruct(Context context, MortarGameActivity act, boolean translucent, int depth, int stencil)
    {
        return new MortarGameView(context, act, translucent, depth, stencil);
    }

    @Override
    public void UpdateScreenSize(int width, int height)
	{
		// m_renderer is assigned in init during construction, so it is set for any constructed
		// view.
		m_renderer.UpdateScreenSize(width, height);
	}

	public void SetGfxFix(boolean fix)
	{
		USE_GFX_FIX = fix;
		Log.w(TAG, "Setting GFX Fix to " + fix);
	}

	public boolean GetGfxFix()
	{
		return USE_GFX_FIX;
	}

	// Input enable/disable flag
	public void  SetInputEnabled(boolean isEnabled)
	{
		m_isInputEnabled = isEnabled;
	}

    @Override
    public void RegisterKeyEvent(KeyEvent event)
	{
		// While input is disabled, keys and touches don't reach the game.
		if (m_isInputEnabled)
			m_renderer.RegisterKeyEvent(event);
	}

    /**
     * Keys that HandleKey rejects return false so the system handles them; other keys are consumed
     * even when input is disabled, because the gate is inside RegisterKeyEvent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(HandleKey(keyCode, event))
		{
			RegisterKeyEvent(event);
			
			return true;
		}
		else
		{
			return false;
		}
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(HandleKey(keyCode, event))
		{
			RegisterKeyEvent(event);
			
			return true;
		}
		else
		{
			return false;
		}
	}

    @Override
    public TouchInputHandler getTouchInputHandler()
	{
		return mTouchInputHandler;
	}

    /**
     * Always returns true, consuming every touch stream; down and pointer-down events reach
     * SoundStateManager whether or not input is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
	{
		if (m_isInputEnabled)
			mTouchInputHandler.onTouchEvent(event);

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN)
		{
			SoundStateManager.onTouch();
		}

		return true;
	}

	/**
	 * Catching Throwable means any failure while constructing the multi-touch handler, errors
	 * included, falls back to the base TouchInputHandler.
	 */
	protected static TouchInputHandler CreateTouchHandler()
	{
		try
		{
			return new MultiTouchInputHandler();
		}
		catch (Throwable t)
		{
			Log.e(TAG, "Failed to create Multi-Touch handler, reason: " + t.getMessage());
		}

		return new TouchInputHandler();
	}

    /**
     * The skip flag is set before super.onResume restarts the render thread, so the first frame
     * after resume is the one skipped.
     */
    @Override
    public void onResume()
	{
		// skip the next frame after resuming
		{
			if(m_renderer != null)
				m_renderer.skipNextDraw();
		}
		
		super.onResume();
	}

	/**
	 * GLSurfaceView requires the client version and config chooser to be set before setRenderer,
	 * which starts the render thread; that is why setRenderer comes last here.
	 */
	private void init(boolean translucent, int depth, int stencil, Context context, MortarGameActivity act)
	{
		setEGLContextClientVersion(NativeGameLib.GLESVersion());

		mTouchInputHandler = CreateTouchHandler();

		if (translucent)
		{
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		// Use a IntelligentConfigChooser in place of the default setEGLConfigChooser
		setEGLConfigChooser(new IntelligentConfigChooser(NativeGameLib.GLESVersion()));
		m_renderer = new Renderer(context, act);
		setRenderer(m_renderer);
	}

    @Override
    public SurfaceView getSurfaceView()
    {
        return this;
    }

	/**
	 * Asks EGL for configs with at least 1 bit per colour channel and 16 depth bits, then ranks
	 * them by caveat priority first and colour-size distance second.
	 */
	public class IntelligentConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		/**
		 * One-element scratch array shared by the count query and every attribute query; each
		 * findConfigAttrib call overwrites it, so a result must be read out before the next query.
		 */
		protected int[] mValue;
		// Subclasses should NOT!!!!! modify this value:
		protected int mEGLContextClientVersion;

		public IntelligentConfigChooser()
		{
			this(0);
		}

		public IntelligentConfigChooser(int eglContextClientVersion)
		{
			mEGLContextClientVersion = eglContextClientVersion;
			mValue = new int[1];

			int configSpec[] = {
				EGL10.EGL_RED_SIZE, 1,
				EGL10.EGL_GREEN_SIZE, 1,
				EGL10.EGL_BLUE_SIZE, 1,
				EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_NONE
			};

			mConfigSpec = filterConfigSpec(configSpec);
		}

        /**
         * EGL_NONE is matched before the literal 1 and 0, and any attribute value of 1 or 0 prints
         * as TRUE or FALSE.
         */
        String EGLConfigToString(int value)
        {
            String retVal;
            switch (value)
            {
                case EGL10.EGL_NONE:
                    retVal = "NONE";
                    break;
                case EGL10.EGL_DONT_CARE:
                    retVal = "DONT_CARE";
                    break;
                case 1:
                    retVal = "TRUE";
                    break;
                case 0:
                    retVal = "FALSE";
                    break;
                case EGL10.EGL_SLOW_CONFIG:
                    retVal= "SLOW_CONFIG";
                    break;
                case EGL10.EGL_NON_CONFORMANT_CONFIG:
                    retVal = "NON_CONFORMANT_CONFIG";
                    break;
                default:
                    retVal = value + "";
            }

            return retVal;
        }

        /**
         * Attributes whose query fails show their default of -1 or 1337 in the output instead of a
         * real value.
         */
        String GetConfigDescript(EGL10 egl, EGLDisplay display, EGLConfig config)
        {
            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
            int depth = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int stencil = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

            int sampleBuff = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, -1);
            int samples = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES, -1);
            int caveat = findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1);
            int nativeRenderable = findConfigAttrib(egl, display, config, EGL10.EGL_NATIVE_RENDERABLE, -1);
            int renderableType = findConfigAttrib(egl, display, config, EGL10.EGL_RENDERABLE_TYPE, -1);
            int surfaceType = findConfigAttrib(egl, display, config, EGL10.EGL_SURFACE_TYPE, -1);
            int bindToRGB = findConfigAttrib(egl, display, config, EGL14.EGL_BIND_TO_TEXTURE_RGB, 1337);
            int bindToRGBA = findConfigAttrib(egl, display, config, EGL14.EGL_BIND_TO_TEXTURE_RGBA, 1337);
            int maxPbufferWidth = findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, 1337);
            int maxPbufferHeight = findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, 1337);
            int maxPbuffersPix = findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, 1337);

            StringBuilder sb = new StringBuilder();
            sb.append("RGBA(");
            sb.append(r);
            sb.append(",");
            sb.append(g);
            sb.append(",");
            sb.append(b);
            sb.append(",");
            sb.append(a);
            sb.append(")");

            sb.append(" Depth/Stencil: ");
            sb.append(depth);
            sb.append("/");
            sb.append(stencil);

            sb.append(", SampleBuffers: ");
            sb.append(sampleBuff);

            sb.append(", Samples: ");
            sb.append(samples);

            sb.append(", Caveat: ");
            sb.append(EGLConfigToString(caveat));

            sb.append(", Native renderable: ");
            sb.append(EGLConfigToString(nativeRenderable));

            sb.append(", RenderableType: ");
            sb.append(renderableType);

            sb.append(", SurfaceType: ");
            sb.append(surfaceType);

            sb.append(", Bind To RGB: ");
            sb.append(bindToRGB);

            sb.append(", Bind To RGBA: ");
            sb.append(bindToRGBA);

            sb.append(", Max PBuffer W: ");
            sb.append(maxPbufferWidth);

            sb.append(", Max PBuffer H: ");
            sb.append(maxPbufferHeight);

            sb.append(", Max PBuffer Pix: ");
            sb.append(maxPbuffersPix);

            return sb.toString();
        }

		/**
		 * Uses the usual two-pass pattern: a call with a null array only fills num_config with the
		 * match count, then a second call fills an array of that size. Every failure throws
		 * IllegalArgumentException back to GLSurfaceView.
		 */
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{

			// Get the number of minimally matching EGL configurations
			int[] num_config = mValue;
			if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config))
			{
				throw new IllegalArgumentException("eglChooseConfig failed");
			}

			int numConfigs = num_config[0];

			if (numConfigs <= 0)
			{
				throw new IllegalArgumentException("No configs match configSpec");
			}

			// Allocate then read the array of minimally matching EGL configs
			EGLConfig[] configs = new EGLConfig[numConfigs];
			if (!egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, num_config))
			{
				throw new IllegalArgumentException("eglChooseConfig#2 failed");
			}

			// Now return the "best" one
			EGLConfig config = chooseConfig(egl, display, configs);
			if (config == null)
			{
				throw new IllegalArgumentException("No config chosen");
			}

			return config;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
		{
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue))
			{
				return mValue[0];
			}

			return defaultValue;
		}

		/**
		 * Higher is better: no caveat 4, non-conformant 3, failed query 2, slow 1, any other value
		 * 0.
		 */
		protected int GetCaveatPriority(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			int caveat = findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1);
			int priority = 0;
			switch (caveat)
			{
			case EGL10.EGL_NONE:
				priority = 4;
				break;
			case -1:
				priority = 2;
				break;
			case EGL10.EGL_SLOW_CONFIG:
				priority = 1;
				break;
			case EGL10.EGL_NON_CONFORMANT_CONFIG:
				priority = 3;
				break;
			}
			return priority;
		}

		/**
		 * The sum of absolute channel differences is doubled before alpha adds 1, so even a
		 * one-bit colour difference (2) outweighs alpha. Example on API 16+: 5/6/5 with no alpha
		 * gives (3+2+3)*2+0 = 16, while 8/8/8/8 gives 0*2+1 = 1.
		 */
		protected int GetRGBDiff(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			int total = 0;
			int val = 0;

			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);

			// target 565 below API 16, 888 otherwise
			int redTarget;
			int greenTarget;
			int blueTarget;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				redTarget = 5;
				greenTarget = 6;
				blueTarget = 5;
			}
			else
			{
				redTarget = 8;
				greenTarget = 8;
				blueTarget = 8;
			}

			val = r - redTarget;
			total += Math.abs(val);
			val = g - greenTarget;
			total += Math.abs(val);
			val = b - blueTarget;
			total += Math.abs(val);

			// colour difference outweighs the presence of alpha
			total = total * 2 + (findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0) != 0 ? 1 : 0);

			return total;
		}

		protected int GetPixelFormat(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

			return GetPixelFormat(egl, display, config, r, g, b, a);
		}

		/**
		 * Configs with under 16 depth bits are ignored. Because priorities are at least 0 and the
		 * start value is -1, the first qualifying config is always taken. After that, a config
		 * replaces it on a higher caveat priority or, on equal priority, a strictly lower score,
		 * so the earliest config wins ties. Returns null when none qualifies.
		 */
		protected EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
		{
			int bestScore = 1048576;
			EGLConfig bestConfig = null;
			int bestCaveatPriority = -1;

			for (EGLConfig config : configs)
			{
				int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

				if (d >= 16)
				{                
					int caveatPriority = GetCaveatPriority(egl, display, config);
					int score = GetRGBDiff(egl, display, config);

					if (bestCaveatPriority < caveatPriority || (bestCaveatPriority == caveatPriority && score < bestScore))
					{
						bestCaveatPriority = caveatPriority;
						bestScore = score;
						bestConfig = config;
					}
                }
			}

			return bestConfig;
		}

		/**
		 * Only for client version 2: everything but the trailing EGL_NONE is copied, then the ES2
		 * renderable bit and a new EGL_NONE are appended. For example, the 13-entry spec becomes
		 * 15 entries, with the new pair at indices 12 and 13. Other versions get the spec
		 * unchanged.
		 */
		private int[] filterConfigSpec(int[] configSpec)
		{
			if (mEGLContextClientVersion != 2)
			{
				return configSpec;
			}
			/* We know none of the subclasses define EGL_RENDERABLE_TYPE.
			 * And we know the configSpec is well formed.
			 */
			int len = configSpec.length;
			int[] newConfigSpec = new int[len + 2];
			System.arraycopy(configSpec, 0, newConfigSpec, 0, len-1);
			newConfigSpec[len - 1] = EGL10.EGL_RENDERABLE_TYPE;
			newConfigSpec[len] = EGL14.EGL_OPENGL_ES2_BIT;
			newConfigSpec[len + 1] = EGL10.EGL_NONE;
			return newConfigSpec;
		}

		/**
		 * Returns 0 when the channel sizes match none of the exact combinations listed.
		 */
		protected int GetPixelFormat(EGL10 egl, EGLDisplay display, EGLConfig config, int r, int g, int b, int a)
		{
			int pixelformat = 0;

			if (r == 8 && g == 8 && b == 8)
			{
				if (a == 8)
				{
					pixelformat = PixelFormat.RGBA_8888;
				}
				else if (a == 0)
				{
					pixelformat = PixelFormat.RGB_888;
				}
			}
			else if (r == 5 && b == 5)
			{
				if (g == 6 && a == 0)
				{
					pixelformat = PixelFormat.RGB_565;
				}
				else if (g == 5 && a == 1)
				{
					pixelformat = PixelFormat.RGBA_5551;
				}
			}
			else if (r == 4 && g == 4 && b == 4 && a == 4)
			{
				pixelformat = PixelFormat.RGBA_4444;
			}
			else if (r == 3 && g == 3 && b == 2 && a == 0)
			{
				pixelformat = PixelFormat.RGB_332;
			}

			return pixelformat;
			
		}

		/**
		 * Built once in the constructor and passed to both eglChooseConfig calls.
		 */
		protected int[] mConfigSpec;
        
	}

	/**
	 * On API 28 and later, forwards the cutout's safe insets to native code in left, right, top,
	 * bottom order; when there is no cutout, nothing is sent.
	 */
	@Override
	public WindowInsets onApplyWindowInsets(WindowInsets insets) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			DisplayCutout cutout = insets.getDisplayCutout();
			if (cutout != null) {
				Log.i(TAG, "onViewInsetsUpdated: " + cutout.getSafeInsetLeft() + " " + cutout.getSafeInsetRight() + " " + cutout.getSafeInsetTop() + " " + cutout.getSafeInsetBottom());
				NativeGameLib.onViewInsetsUpdated(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight(), cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
			}
		}
		return super.onApplyWindowInsets(insets);
	}

	/**
	 * Loops until eglGetError reports EGL_SUCCESS, logging each pending error in hex.
	 */
	private static void checkEglError(String prompt, EGL10 egl)
	{
		int error;
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
		{
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	/**
	 * Menu, volume, call, end-call and home return false so they keep their system behaviour;
	 * every other key code goes to the game.
	 */
	private boolean HandleKey(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_HOME:
				return false;
			default:
				break;
		}
		
		return true;
	}

	private static final boolean DEBUG = false;
	private final static String TAG = "taltatia.MortarGameView";
}
