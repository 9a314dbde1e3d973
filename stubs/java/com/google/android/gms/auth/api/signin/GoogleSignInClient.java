package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Google sign-in client. The sign-in screen is asked for by ACTION_SIGN_IN with
 * the server client id in extra "serverClientId"; silent sign-in answers the last signed-in
 * account, else fails with SIGN_IN_REQUIRED; sign-out forgets it.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.serverClientId);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        Task<GoogleSignInAccount> task = new Task<GoogleSignInAccount>();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            task.setResult(account);
        } else {
            task.setException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED, "sign-in required"));
        }
        return task;
    }

    public Task<Void> signOut() {
        Task<Void> task = new Task<Void>();
        GoogleSignIn.prefs(context).edit().clear().apply();
        task.setResult(null);
        return task;
    }
}
