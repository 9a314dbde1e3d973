/*
 * Web view fragment that loads interstitial HTML before it is on screen and adds itself to its
 * activity once the page reports full progress. preloadWebView must run before the fragment is
 * added: it builds the WebView that onCreateView returns and stores the FragmentManager used for
 * the add. On resume the fragment makes the window full-screen, shows the activity's dismiss image
 * and sets loadingFinished. Both link handling here and the activity's dismissInterstitial read
 * that flag.
 */
package com.pribelix.interstitials;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltatia.mortar.PribeLixManager;
import com.pribelix.android.sdk.PribeLix;

public class OLWebViewFragment extends Fragment {
    final String TAG = this.getClass().getName();

    private boolean fragmentAddAttempted;
    private boolean loadingFinished;

    private WebView mWebView;
    private FragmentManager mFragmentManager;
    private String mPackageName;
    private String mAppKey;

    void preloadWebView(final Context context, LayoutInflater inflater, final ViewGroup container, final String htmlContent, final String phash, FragmentManager pFragmentManager, String pAppKey, String pPackageName) {
        mAppKey = pAppKey;
        mPackageName = pPackageName;
        // Inflated against the container so its layout params fit, but not attached (false); the
        // fragment transaction attaches it later through onCreateView.
        mWebView = (WebView) inflater.inflate(OLInterstitialActivity.getResourceIdByName(context, pPackageName, "layout", "ol_webview_fragment"), container, false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // An alpha of 1 out of 255 makes the background almost fully transparent.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Every link the page tries to open is recorded as a Click event, even before
                // loading has finished.
                PribeLix.getInstance().registerAppEvent("Click", url, phash);
                if(loadingFinished){
                    Log.i(TAG,"shouldOverrideUrlLoading isOverrideUrl ");
                    handleUserInteraction(url);
                }
                // Returning true stops the WebView from navigating itself; a link only takes
                // effect through handleUserInteraction.
                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error occurred when loading interstitial content: " + description);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress can reach 100 more than once. The flag allows a single add attempt,
                // even if that attempt throws. The add may come after the activity saved its state
                // (the user left the screen); it is then shown when the user returns.
                if (progress == 100 && !fragmentAddAttempted) {
                    try {
                        int fragmentContainerId = OLInterstitialActivity.getResourceIdByName(context, mPackageName, "id", "fragment_container");
                        mFragmentManager.beginTransaction().add(fragmentContainerId, OLWebViewFragment.this).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
                    }catch (Exception e){
                        Log.w(TAG, "Error occured when trying to add the webview for display."); // swallow exception.
                    }
                    fragmentAddAttempted = true;
                }
            }
        });
        // Stored before the load starts, so the progress callback finds it set when it adds the
        // fragment.
        mFragmentManager = pFragmentManager;
        // With the asset base URL, relative references in the HTML resolve to files in the app's
        // assets folder.
        mWebView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);
    }

    void handleUserInteraction(String clickUrl){
        PribeLixManager.InterstitialLinkClicked(clickUrl);
        // The hosting activity is closed right after the click is passed on, so the interstitial
        // ends with the first handled link.
        this.getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the WebView built in preloadWebView instead of inflating a new one, so the
        // already loaded page is what appears.
        return mWebView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadingFinished();
    }

    void loadingFinished(){
        // The dismiss image belongs to the activity layout, not to this fragment, so it is found
        // through getActivity().
        int dismissImageId = OLInterstitialActivity.getResourceIdByName(getActivity().getApplicationContext(), mPackageName, "id", "dismissInterstitialImage");
        View dismissImage = getActivity().findViewById(dismissImageId);
        dismissImage.setVisibility(View.VISIBLE);
        // Moved to the top of its parent's child order so the added WebView does not cover it.
        dismissImage.bringToFront();
        this.loadingFinished = true;
    }

    public boolean isLoadingFinished() {
        return loadingFinished;
    }
}
