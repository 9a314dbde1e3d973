/*
 * Drives SplashActivity under Robolectric. The first test resets the static launch flag and
 * launches with a view URI and a "from" extra. It checks that the splash video is set and that
 * nothing starts until its completion listener fires. It then checks that MortarGameActivity gets
 * the extras, with the URI moved into the "uri" extra, and that a second launch in the same
 * process forwards straight from create. The second test calls GetSplashVideoResource directly
 * with sample screen sizes.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	private static Intent launch(Uri uri)
	{
		return new Intent(Intent.ACTION_VIEW, uri, RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra("from", "mail");
	}

	@Test
	public void playsVideoThenHandsOnExtrasWithTheUriAsAnExtraAndSecondLaunchGoesStraightOn()
	{
		ReflectionHelpers.setStaticField(SplashActivity.class, "isActivityLaunched", false);
		Uri uri = Uri.parse("mortar://open/level?id=7");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch(uri)).setup().get();
		VideoView video = splash.findViewById(R.id.videoView);
		assertEquals("android.resource://com.taltatia.mortar/raw/hbp_16x9_portrait", shadowOf(video).getVideoURIString());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Calling the completion listener directly ends the video without playing it.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MortarGameActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getData());
		assertEquals(uri.toString(), next.getStringExtra("uri"));
		assertEquals("mail", next.getStringExtra("from"));

		// Only create() runs here, so the forward must happen in onCreate.
		ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class, launch(uri)).create();
		next = shadowOf(again.get()).getNextStartedActivity();
		assertEquals(MortarGameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uri.toString(), next.getStringExtra("uri"));
	}

	@Test
	public void picksTheWidestVideoRatioNotAboveTheScreens()
	{
		// get() without setup() returns the activity before onCreate has run.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
		// All three calls pass true as the first argument. Only 1920 by 1200, the one
		// wider-than-tall size, picks the 25x9 video; both taller sizes keep 16x9.
		assertEquals("/raw/hbp_16x9_portrait", splash.GetSplashVideoResource(true, 1080, 2000));
		assertEquals("/raw/hbp_25x9_portrait", splash.GetSplashVideoResource(true, 1920, 1200));
		assertEquals("/raw/hbp_16x9_portrait", splash.GetSplashVideoResource(true, 1000, 1200));
	}
}
