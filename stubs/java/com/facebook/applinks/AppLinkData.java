package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's deferred app link lookup (no Facebook servers here). The link
 * an install came with is handed in by the host through setDeferredAppLink (none by default);
 * a fetch hands it out once and then answers null.
 */
public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static Uri deferred;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static synchronized void setDeferredAppLink(Uri link) {
        deferred = link;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Uri link;
        synchronized (AppLinkData.class) {
            link = deferred;
            deferred = null;
        }
        // The handler runs at once on the caller's thread; the SDK calls it from a background
        // thread.
        handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(link));
    }
}
