/*
 * Full-screen interstitial screen for HTML content passed in its intent. onCreate reads the HTML
 * and pHash extras and copies the pHash into MortarGameActivity. It then gives the layout's
 * fragment container to an OLWebViewFragment, which loads the HTML off-screen and adds itself once
 * loading completes. The dismiss image stays hidden, and dismiss taps do nothing, until that
 * fragment resumes.
 */
package com.pribelix.interstitials;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.taltatia.mortar.MortarGameActivity;
import com.pribelix.android.sdk.PribeLix;

public class OLInterstitialActivity extends FragmentActivity{

    String mPackageName;
    String mAppKey;
    String mPhash;
    OLWebViewFragment mWebViewFragment;

    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored: a restored web view fragment has lost its preloaded WebView, so
        // a screen that the system recreates is set up again from its intent below.
        super.onCreate(null);
        mPackageName = getPackageName();
        mAppKey = PribeLix.getInstance().getAppKey();
        setContentView(getResourceIdByName(getApplicationContext(), mPackageName, "layout", "ol_interstitial_activity"));

        String htmlContent = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            htmlContent = extras.getString("htmlContent");
            mPhash = extras.getString("pHash");
            MortarGameActivity.pHash = mPhash;
        }

        // Create a new Fragment to be placed in the activity layout
        mWebViewFragment = new OLWebViewFragment();
        ViewGroup fragmentContainer = findViewById(getResourceIdByName(getApplicationContext(), mPackageName,"id","fragment_container"));

        mWebViewFragment.preloadWebView(getApplicationContext(), getLayoutInflater(), fragmentContainer, htmlContent, mPhash, getSupportFragmentManager(), mAppKey, mPackageName);
    }

    public void dismissInterstitial(View v) {
        // An early tap is ignored until the fragment has resumed and set this flag, so a
        // half-loaded screen cannot be closed and no Close event is recorded.
        if(mWebViewFragment.isLoadingFinished()){
            finish();
            PribeLix.getInstance().registerAppEvent("Close", "", mPhash);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on each resume; OLWebViewFragment.loadingFinished makes it visible again once the
        // fragment itself resumes.
        findViewById(getResourceIdByName(getApplicationContext(), mPackageName,"id","dismissInterstitialImage")).setVisibility(View.INVISIBLE);
        PribeLix.getInstance().registerResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PribeLix.getInstance().registerPause(this);
    }

    /**
     * Finds resources by name and type in the given package at runtime instead of through R
     * constants; Android returns 0 when no such resource exists.
     */
    public static int getResourceIdByName(Context context, String packageName, String type, String name) {
        Resources res = context.getResources();
        return res.getIdentifier(name, type, packageName);
    }
}
