package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account signed in to the game: its id and the one-time server auth code. */
public class GoogleSignInAccount {
    /**
     * Only the id and auth code here; the SDK's account also carries email and name.
     */
    private final String id;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String serverAuthCode) {
        this.id = id;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
