package com.facebook;

import java.util.Date;

/**
 * Stand-in for the Facebook SDK's access token (no Facebook servers here): token, user id and
 * expiry. The current token lives in memory; each change is told to the access token trackers.
 */
public final class AccessToken {
    public static final long RENEWED_LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old != token) {
            AccessTokenTracker.notifyChanged(old, token);
        }
    }

    /** Renews the current token: it then expires RENEWED_LIFETIME_MS from now. */
    public static void refreshCurrentAccessTokenAsync() {
        // Renews at once on the calling thread without any server, unlike the Facebook SDK, which
        // requests the refresh from Facebook.
        AccessToken t = current;
        if (t != null) {
            setCurrentAccessToken(new AccessToken(t.token, t.userId, new Date(System.currentTimeMillis() + RENEWED_LIFETIME_MS)));
        }
    }
}
