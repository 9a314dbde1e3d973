/*
 * Follows an interstitial from PribeLixManager.DisplayInterstitial through the backend stub to
 * OLInterstitialActivity. shown() stores a page for placement_3, lets the game activity start the
 * screen, and builds that screen from the started intent. It then reports the page load finished
 * by hand so the dismiss image appears. The tests turn, recreate or background the screen and
 * check that it keeps its page and phash. They also check that closing it or clicking a link posts
 * a register_app_event carrying that phash.
 */
package com.pribelix.interstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pribelix.stub.BackendStub;
import com.pribelix.stub.Backends;
import com.pribelix.stub.InboxBackend;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.PribeLixManager;
import com.taltatia.mortar.R;
import com.taltatia.mortar.SdkHostApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** DisplayInterstitial from the engine, to the interstitial screen, its close and its link clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkHostApplication.class)
public class OLInterstitialActivityTest {

    /**
     * The stub comes from SdkHostApplication, not from Backends.start, and tearDown stops it after
     * every test.
     */
    private final BackendStub backend = SdkHostApplication.backend;

    @After
    public void tearDown() {
        Backends.stop(backend);
    }

    /** The engine asks for placement 3; the screen the game starts for it, shown once its page has loaded. */
    private ActivityController<OLInterstitialActivity> shown() throws Exception {
        // The engine asks with INTERSTITIAL_PLACEMENT_3, and the page stored here under
        // placement_3 is the one checked below, so that name leads to this entry.
        InboxBackend.putInterstitial(backend, PribeLixManager.GetAppKey(), "placement_3", "<a href='https://shop/1'>Buy</a>", "inter77");
        final MortarGameActivity game = Robolectric.buildActivity(MortarGameActivity.class, new Intent()).setup().get();
        PribeLixManager.DisplayInterstitial("INTERSTITIAL_PLACEMENT_3");
        final Intent[] started = new Intent[1];
        // The screen is started only once the backend has answered, so the wait polls for it. The
        // lambda keeps the intent because getNextStartedActivity removes it from the queue.
        Backends.await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(OLInterstitialActivity.class.getName(), started[0].getComponent().getClassName());

        ActivityController<OLInterstitialActivity> screen = Robolectric.buildActivity(OLInterstitialActivity.class, started[0]).setup();
        // By the time the screen is set up, the game activity's pHash already holds the stub's
        // phash.
        assertEquals("inter77", MortarGameActivity.pHash);
        View dismiss = screen.get().findViewById(R.id.dismissInterstitialImage);
        assertEquals("hidden while the page loads", View.INVISIBLE, dismiss.getVisibility());
        WebView page = webView(screen);
        assertEquals("<a href='https://shop/1'>Buy</a>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // Nothing really loads the page here, so the test reports 100% progress through the chrome
        // client; that is what makes the dismiss image visible.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        Backends.await(() -> dismiss.getVisibility() == View.VISIBLE);
        return screen;
    }

    private static WebView webView(ActivityController<OLInterstitialActivity> screen) {
        // The WebView is taken from the fragment's private mWebView field.
        return ReflectionHelpers.getField(screen.get().mWebViewFragment, "mWebView");
    }

    /**
     * Waits until a register_app_event request with the given event_type arrives and returns the
     * body of the last such one. Every poll scans all requests again, so a repeated call returns
     * at once.
     */
    private JSONObject event(String type) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        Backends.await(() -> {
            for (BackendStub.Request request : backend.requests("/0.8/register_app_event")) {
                if (request.json().getString("event_type").equals(type)) {
                    found[0] = request.json();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theScreenKeepsShowingWhenTurnedAndItsDismissImageClosesItWithACloseEvent() throws Exception {
        ActivityController<OLInterstitialActivity> screen = shown();
        OLInterstitialActivity before = screen.get();
        // A landscape configuration with width and height swapped. assertSame then shows the
        // activity takes the change itself rather than being recreated.
        Configuration turned = new Configuration(before.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = before.getResources().getConfiguration().screenHeightDp;
        turned.screenHeightDp = before.getResources().getConfiguration().screenWidthDp;
        screen.configurationChange(turned);
        assertSame(before, screen.get());
        // performClick is true only if a click listener ran.
        assertTrue(screen.get().findViewById(R.id.dismissInterstitialImage).performClick());
        assertTrue(screen.get().isFinishing());
        assertEquals("inter77", event("Close").getString("phash"));
    }

    @Test
    public void aScreenRecreatedByTheSystemLoadsItsPageAgainAndStillClosesWithItsPhash() throws Exception {
        ActivityController<OLInterstitialActivity> screen = shown();
        // recreate builds a new activity instance from saved state. The page must be loaded again
        // into the new WebView, and the phash must survive for the Close event.
        screen.recreate();
        WebView page = webView(screen);
        assertEquals("<a href='https://shop/1'>Buy</a>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        View dismiss = screen.get().findViewById(R.id.dismissInterstitialImage);
        Backends.await(() -> dismiss.getVisibility() == View.VISIBLE);
        assertTrue(dismiss.performClick());
        assertTrue(screen.get().isFinishing());
        assertEquals("inter77", event("Close").getString("phash"));
    }

    @Test
    public void aPageThatFinishesLoadingWhileTheUserIsAwayIsShownOnReturn() throws Exception {
        InboxBackend.putInterstitial(backend, PribeLixManager.GetAppKey(), "placement_3", "<p>Sale</p>", "inter78");
        final MortarGameActivity game = Robolectric.buildActivity(MortarGameActivity.class, new Intent()).setup().get();
        PribeLixManager.DisplayInterstitial("INTERSTITIAL_PLACEMENT_3");
        final Intent[] started = new Intent[1];
        Backends.await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        ActivityController<OLInterstitialActivity> screen = Robolectric.buildActivity(OLInterstitialActivity.class, started[0]).setup();
        // Saves state and stops the screen before the page finishes loading, as when the user
        // leaves.
        screen.pause().saveInstanceState(new Bundle()).stop();
        WebView page = webView(screen);
        // The load finishes while the screen is stopped; the dismiss image must still appear after
        // the return.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        screen.restart().start().resume();
        View dismiss = screen.get().findViewById(R.id.dismissInterstitialImage);
        Backends.await(() -> dismiss.getVisibility() == View.VISIBLE);
        // The fragment still shows the same WebView, so the page loaded during the stop is the one
        // on screen, not a reload.
        assertSame(page, screen.get().mWebViewFragment.getView());
    }

    @Test
    public void aLinkClickGoesToTheEngineAndClosesTheScreen() throws Exception {
        ActivityController<OLInterstitialActivity> screen = shown();
        WebView page = webView(screen);
        // True means the screen takes the link itself instead of the WebView following it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop/1"));
        assertTrue(screen.get().isFinishing());
        // The Click event carries the link as event_label and the screen's phash; joining them
        // with "/" checks both in one assertion.
        assertEquals("https://shop/1/inter77", event("Click").getString("event_label") + "/" + event("Click").getString("phash"));
        boolean told = false;
        // The engine call shows up as a MortarEngine log line; the loop looks for the exact text
        // among all of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MortarEngine")) {
            told |= item.msg.equals("InterstitialLinkClicked(https://shop/1)");
        }
        assertTrue(told);
    }
}
