// Stand-in for Play services' instantapps PackageManagerCompat: reads the instant-app cookie
// from the platform's own store (PackageManager, Android 8 and later).
package com.google.android.gms.instantapps;

import android.content.Context;

public class PackageManagerCompat {
    private final Context mContext;

    PackageManagerCompat(Context context) {
        mContext = context;
    }

    public byte[] getInstantAppCookie() {
        // Platform store only; the SDK also covers Android before 8 through Play services.
        return mContext.getPackageManager().getInstantAppCookie();
    }
}
