// Stand-in for the Consent SDK's ConsentInformation. The real one asks Google's server where the
// request comes from; that server is not reachable here, so the location is taken from the
// device's country (its default locale): an EEA country, or no country, counts as "in the EEA or
// unknown". No consent form exists here, so the status stays UNKNOWN. Without a network connection
// the request fails, as the real one does. The answer arrives on the main thread, as with the real SDK.
package com.google.ads.consent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
            "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE", "IS", "LI", "NO");
    private static ConsentInformation sInstance;

    private volatile boolean mInEeaOrUnknown = true;
    private Context mContext;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (sInstance == null) sInstance = new ConsentInformation();
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * The publisher ids are ignored here; the real request sends them to Google's server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onFailedToUpdateConsentInfo("no network connection");
                }
            });
            return;
        }
        String country = Locale.getDefault().getCountry();
        mInEeaOrUnknown = country.isEmpty() || EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return mInEeaOrUnknown;
    }
}
