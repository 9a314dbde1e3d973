package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives engine startup and per-frame work from the GL renderer callbacks.
 */
public class GameManager
{
    /**
     * IncrementSystemInitState steps by ordinal, so the states must stay listed in the order they
     * run.
     */
    private enum InitializationState
    {
        Uninitialized,
        DoDevicePropertiesInit,
        FinializeInit,
        Initialized
    }

    public static boolean UsingOpenSL = true;

    private MortarGameActivity mActivity = null;
    private Context mContext = null;
    private List<KeyEvent> mKeyEvents = new ArrayList<KeyEvent>();
    private InitializationState mSystemInitializeState = InitializationState.Uninitialized;
    private DevicePropertiesInitTask mDevicePropertiesInitTask = null;
    /**
     * 40x40 is only a placeholder until onSurfaceChanged supplies the real size. FinializeInit
     * passes whatever size is current at that moment.
     */
    private int mWidth = 40;
    private int mHeight = 40;
    private boolean isFinished = false;
    private boolean isGameInitialized = false;
    private boolean mIsResuming = false;

    public GameManager(Context context, MortarGameActivity activity)
    {
        mContext = context;
        mActivity = activity;
    }

    /**
     * Calling this from Initialized would index past the end of values(). SystemInit returns at
     * Initialized before it ever increments.
     */
    private void IncrementSystemInitState()
    {
        mSystemInitializeState = InitializationState.values()[mSystemInitializeState.ordinal() + 1];
    }

    /**
     * Render drains this list under the same lock, so events can be queued from another thread.
     */
    public void RegisterKeyEvent(KeyEvent ev)
    {
        synchronized (mKeyEvents){
            mKeyEvents.add(ev);
        }
    }

    /**
     * Every path handed to native code ends in "/". The save dir falls back to dataDir +
     * "/files/". Cache and external paths are passed as null when the directory is unavailable.
     */
    private void initFileSystem(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String savePathString = null;
        String cachePathString = null;
        String extPathString = null;

        // File save path
        File savePath = context.getFilesDir();
        if((savePath != null) && (savePath.exists() || savePath.mkdirs()))
        {
            savePathString = savePath.getAbsolutePath() + "/";
        }
        else
        {
            savePathString = applicationInfo.dataDir + "/files/";
        }
        Log.i("taltatia.Mortar.info", "Save file dir:  " + savePathString);

        File cachePath = context.getCacheDir();
        if((cachePath != null) && (cachePath.exists() || cachePath.mkdirs()))
        {
            cachePathString = cachePath.getAbsolutePath() + "/";
            Log.i("taltatia.Mortar.info", "Cache file dir: " + cachePathString);
        }
        else
        {
            Log.i("taltatia.Mortar.info", "Cache file dir: <NONE>");
        }

        File extPath = Environment.getExternalStorageDirectory();
        if((extPath != null) && (extPath.exists() || extPath.mkdirs()))
        {
            extPathString = extPath.getAbsolutePath() + "/";
            Log.i("taltatia.Mortar.info", "External storage dir: " + extPathString);
        }
        else
        {
            Log.i("taltatia.Mortar.info", "External storage dir: <NONE>");
        }

        NativeGameLib.InitFileManager(applicationInfo.sourceDir, savePathString, cachePathString,
                extPathString, false);

        // If OpenSL fails, the Java sound manager takes over and UsingOpenSL becomes false.
        // Nothing shown sets it back.
        if (!NativeGameLib.InitOpenSLSoundManager(context.getAssets()))
        {
            UsingOpenSL = false;
            NativeGameLib.InitJavaSoundManager();
            SoundManager.initSounds(context);
            Log.i("taltatia.Mortar.info", "Failed to load OpenSL, falling back to the bad/buggy sound engine");
        }
    }

    /*
     * Query the current system initialization state.
     * <p>
     * This state machine keeps track of the initialization tasks that need to be run before the game
     * has been fully initialized.
     * </p>
     * <p>
     * This method also currently does a fall through, allowing it to process a state change and 'jump' to
     * the next immediately recursively. It currently does a recursive call so we need to ensure an escape
     * condition for reaching an Initialized state.
     * </p>
     * <p>
     * The general pattern is to check for the current state, and if it is finished, increment the state and
     * recall this function. If the current state is not finished, just return false.
     * </p>
     *
     * @param gl The current GLES state
     * @return True once fully initialized, false while still initializing
     */
    public boolean SystemInit(GL10 gl)
    {
        switch(mSystemInitializeState)
        {
            case Initialized:
                return true;
            case Uninitialized:
                // Force-load optional modules that aren't explicitly linked, so their static initialization runs.
                try {
                    // Throwable is caught so a missing class, or a failure in its static
                    // initializer, is ignored and startup continues.
                    Class.forName("com.taltatia.mortar.KeyStore", true, getClass().getClassLoader());
                } catch (Throwable t) { } // KeyStore may not exist.

                try {
                     Class.forName("com.taltatia.mortar.Provider_MoPubBackend", true, getClass().getClassLoader());
                } catch (Throwable t) { }

                if( NativeGameLib.GLESVersion() == 1 )
                {
                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
                    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
                }

                // Here we define how the engine is going to treat the direction in which vertices are laid out when we are rendering a triangle on the screen.
                gl.glFrontFace(GL10.GL_CCW); // CCW = Counter-clockwise.
                // Enable/Disable this depend on the texture we load, or any texture with opacity value.
                gl.glDisable(GL10.GL_BLEND);
                // We tell the engine to cull the back face of the model we load (e.g. in back things that is not within the camera range)
                // In this case, the back is actually the back-face of each vertices.
                // When the program add GL10.GL_LIGHTING, the GL10.GL_CULL_FACE will add a additional cost.
                gl.glDisable(GL10.GL_CULL_FACE);

                // Perform the device properties init now.
                mDevicePropertiesInitTask = new DevicePropertiesInitTask();
                // Device properties load on an AsyncTask background thread. The state advances
                // immediately, and later frames poll the task.
                mDevicePropertiesInitTask.execute();

                IncrementSystemInitState();
                // Falls through to the next state within the same frame. Recursion depth is
                // bounded by the number of states, because Initialized returns without recursing.
                return SystemInit(gl);

            case DoDevicePropertiesInit:
                // Keeps returning false every frame until the task finishes, so Render draws
                // nothing meanwhile.
                if(mDevicePropertiesInitTask.getStatus() != AsyncTask.Status.FINISHED)
                    return false;

                mDevicePropertiesInitTask = null;
                IncrementSystemInitState();
                return SystemInit(gl);

            case FinializeInit:
                initFileSystem(mContext);

                Log.i("taltatia.Mortar", "Current Language: " + Locale.getDefault().getLanguage());
                NativeGameLib.SystemInit(mWidth, mHeight, Locale.getDefault().getLanguage());

                mActivity.doLicenseCheck();

                // Key events queued before initialization finished are discarded rather than sent
                // to the game.
                synchronized (mKeyEvents) {
                    mKeyEvents.clear();
                }
                IncrementSystemInitState();
                return SystemInit(gl);

            // Unreachable while every enum value has a case above.
            default:
                throw new Error("Something really bad has happened and our system initialization state is completely busted");
        }
    }

    public void GameInit()
    {
        // The flag makes native GameInit and the controller hook run only once.
        if(!isGameInitialized)
        {
            NativeGameLib.GameInit();
            isGameInitialized = true;

            if (mActivity.mAndroidGameControllerManager != null)
                mActivity.mAndroidGameControllerManager.onPostGameInit();
        }
    }

    public void Render(GL10 gl)
    {
        // Once finished, Render returns immediately on every later frame, so native step is never
        // called again.
        if(isFinished){
            return;
        }
        if(!SystemInit(gl))
            return;

        if(!isGameInitialized)
            GameInit();

        // Here we define how the engine is going to treat the direction in which vertices are laid out when we are rendering a triangle on the screen.
        gl.glFrontFace(GL10.GL_CCW); // CCW = Counter-clockwise.
        // We tell the engine to cull the back face of the model we load (e.g. in back things that is not within the camera range)
        // In this case, the back is actually the back-face of each vertices.
        // When the program add GL10.GL_LIGHTING, the GL10.GL_CULL_FACE will add a additional cost.
        gl.glEnable(GL10.GL_CULL_FACE);
        // What vertices in back we want to cull
        gl.glCullFace(GL10.GL_BACK);
        // To add the depth testing (e.g. depending on the distance from screen (i.e. eye) to determine if that object should be shown or not)
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // While resuming, input and game steps are skipped. Resuming continues for as long as
        // onResumeStep returns true.
        if (!mIsResuming)
        {
            synchronized (mKeyEvents)
            {
                for (KeyEvent ev : mKeyEvents)
                {
                    int keyCode = ev.getKeyCode();
                    boolean isKeyDown = ev.getAction() == KeyEvent.ACTION_DOWN;
                    boolean isCanceled = (ev.getFlags() & KeyEvent.FLAG_CANCELED) != 0;
                    NativeGameLib.keyEvent(keyCode, isKeyDown, isCanceled, ev.getDeviceId());
                }
                mKeyEvents.clear();
            }

            // A false return from step shuts the app down. A restart request also stops all
            // further frames.
            if (!NativeGameLib.step())
            {
                mActivity.shutdownApp();
                isFinished = true;
            }
            if (NativeGameLib.gameRequestedQuit())
            {
                // The quit dialog is posted to the UI thread rather than shown from the render
                // callback.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mActivity.showDialog(1);
                    }
                });
            }
            if (NativeGameLib.gameRequestedRestart())
            {
                mActivity.restartApp();
                isFinished = true;
            }
        }
        else
        {
            mIsResuming = NativeGameLib.onResumeStep();
        }
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        mWidth = width;
        mHeight = height;
        // Before Initialized, the size is only stored and is picked up later by FinializeInit.
        if (mSystemInitializeState == InitializationState.Initialized)
        {
            // This is a rotation, otherwise we would have gone back to Uninitialized
            NativeGameLib.SystemInit(width, height, Locale.getDefault().getLanguage());
        }
    }

    // Called when the surface is recreated, e.g. when the app comes back onscreen.
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Only a surface recreated after full initialization triggers the resume path. The first
        // creation is handled by SystemInit.
        if (mSystemInitializeState == InitializationState.Initialized)
        {
            mIsResuming = true;
            // Extract the splash screen pixel data
            SplashScreen.RawPixelData pixelData = new SplashScreen.RawPixelData();
            pixelData.Load(mContext, R.raw.splash);
            NativeGameLib.onResume(pixelData.Pixels, pixelData.Width, pixelData.Height, pixelData.HasAlpha);
            SoundStateManager.onResume();
        }
    }

    /**
     * Static nested class, so the task holds no reference to the GameManager.
     */
    private static class DevicePropertiesInitTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            NativeGameLib.InitDeviceProperties();
            return null;
        }
    }
}
