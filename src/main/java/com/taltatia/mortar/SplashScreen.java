/*
 * Construction decodes the image once. After SetScreenSize, Render runs each frame: its first call
 * starts the show timer, and it uploads the texture whenever none exists. HasFinished turns true
 * only after Render has run and MIN_SHOW_MS has passed. SetStartupTexture then passes the decoded
 * pixels on, and ReleaseResources frees the GL texture on the render thread.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The splash image (a raw image resource) drawn on the GL surface, fitted to the screen on black,
 * while the game starts. It has finished once it has been shown for MIN_SHOW_MS; its pixels then
 * become the engine's startup texture. Runs on the render thread.
 */
public class SplashScreen
{
	public static final long MIN_SHOW_MS = 1000;

	/**
	 * An image resource decoded to ARGB pixels, row by row.
	 */
	public static class RawPixelData
	{
		/**
		 * Stays null unless Load decodes the image; while it is null, Render draws only black.
		 */
		public int[] Pixels = null;
		public int Width = 0;
		public int Height = 0;
		public boolean HasAlpha = false;

		/**
		 * Leaves the fields empty when the resource does not decode as an image.
		 */
		public void Load(Context context, int resourceId)
		{
			Bitmap bitmap;
			// openRawResource throws if the id does not exist, so only a stream that does not
			// decode leaves the fields empty.
			InputStream in = context.getResources().openRawResource(resourceId);
			try
			{
				bitmap = BitmapFactory.decodeStream(in);
			}
			finally
			{
				// The stream is closed whether or not decoding threw, and an error on close is
				// ignored.
				try { in.close(); } catch (IOException e) {}
			}
			if (bitmap == null)
				return;

			Width = bitmap.getWidth();
			Height = bitmap.getHeight();
			HasAlpha = bitmap.hasAlpha();
			// One ARGB int per pixel, with row stride Width; for example, a 640x480 image needs
			// 307200 ints.
			Pixels = new int[Width * Height];
			bitmap.getPixels(Pixels, 0, Width, 0, 0, Width, Height);
			// The bitmap's memory is released once its pixels have been copied into the array.
			bitmap.recycle();
		}
	}

	private final RawPixelData mImage = new RawPixelData();
	private final int[] mTexture = new int[1];
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * A value of -1 means Render has not run yet, and HasFinished stays false until it does.
	 */
	private long mShownSince = -1;

	public SplashScreen(Context context, int resourceId)
	{
		mImage.Load(context, resourceId);
	}

	public void SetScreenSize(int width, int height)
	{
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void Render(GL10 gl)
	{
		// The timer starts at the first drawn frame rather than at construction, so decoding time
		// does not count toward MIN_SHOW_MS.
		if (mShownSince < 0)
			mShownSince = SystemClock.uptimeMillis();

		gl.glViewport(0, 0, mScreenWidth, mScreenHeight);
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// The screen is cleared before this check, so it is black even without an image; returning
		// here also avoids dividing by a zero screen size before SetScreenSize has been called.
		if (mImage.Pixels == null || mScreenWidth == 0 || mScreenHeight == 0)
			return;

		// Id 0 means no texture exists yet or ReleaseResources deleted it; the upload then uses
		// the GL context current on this thread.
		if (mTexture[0] == 0)
			UploadTexture(gl);

		// Half the fitted image size in normalised device coordinates.
		float scale = Math.min((float) mScreenWidth / mImage.Width, (float) mScreenHeight / mImage.Height);
		// For example, a 1000x500 image on a 2000x1500 screen gives scale = min(2, 3) = 2, so x =
		// 2000/2000 = 1 and y = 1000/1500 ≈ 0.67: the image fills the width, with black bars above
		// and below.
		float x = mImage.Width * scale / mScreenWidth;
		float y = mImage.Height * scale / mScreenHeight;

		// Identity projection and modelview matrices put vertex coordinates straight into
		// normalised device coordinates, so the quad spans -x to x and -y to y.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, Floats(-x, -y, x, -y, -x, y, x, y));
		// The bottom vertices get v = 1 and the top ones v = 0, because the rows were uploaded top
		// row first; this keeps the image upright.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, Floats(0, 1, 1, 1, 0, 0, 1, 0));
		// Four vertices drawn as a triangle strip make two triangles that cover the rectangle.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// The client states and texturing are switched off again so they do not carry over into
		// later drawing on this context.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	private void UploadTexture(GL10 gl)
	{
		// Four bytes per pixel, matching the GL_RGBA and GL_UNSIGNED_BYTE upload.
		ByteBuffer rgba = ByteBuffer.allocateDirect(mImage.Pixels.length * 4);
		for (int argb : mImage.Pixels)
		{
			// Reorders each ARGB int into the bytes R, G, B, A: for example, 0x80FF0000 gives FF,
			// 00, 00, 80. The byte cast keeps only the low 8 bits, so the sign-extending shifts do
			// no harm.
			rgba.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
		}
		// Rewinds the buffer so GL reads from the first byte, not from the end position the puts
		// left behind.
		rgba.position(0);

		gl.glGenTextures(1, mTexture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping at the edges keeps linear filtering from blending in texels from the opposite
		// edge along the quad's borders.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Both the internal format and the upload format are RGBA, matching the byte order built
		// above.
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, mImage.Width, mImage.Height, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
	}

	private static FloatBuffer Floats(float... values)
	{
		// GL reads the direct buffer's raw bytes as platform floats, so it needs native byte
		// order; position 0 makes the pointer calls start at the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public boolean HasFinished()
	{
		// For example, if the first frame was drawn at uptime 5000 ms, this is false at 5999 and
		// true from 6000 on.
		return mShownSince >= 0 && SystemClock.uptimeMillis() - mShownSince >= MIN_SHOW_MS;
	}

	/**
	 * Hands the splash pixels to the engine, which shows them while it loads.
	 */
	public void SetStartupTexture()
	{
		// If the image did not load, this passes null pixels with zero width and height.
		NativeGameLib.SetStartupTexture(mImage.Pixels, mImage.Width, mImage.Height, mImage.HasAlpha);
	}

	/**
	 * Frees the texture. The next Render uploads it again, e.g. after the surface has changed.
	 */
	public void ReleaseResources(GL10 gl)
	{
		// The guard means a repeated call, or a call before any upload, deletes nothing.
		if (mTexture[0] != 0)
		{
			gl.glDeleteTextures(1, mTexture, 0);
			// Resetting the id to zero is what makes the next Render upload the texture again.
			mTexture[0] = 0;
		}
	}
}
