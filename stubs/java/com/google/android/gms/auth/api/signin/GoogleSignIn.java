package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google sign-in (needs the Play services app and Google's servers). The sign-in
 * screen's result intent decides: extras "id" and "serverAuthCode" are a signed-in account, kept
 * on the device (in the context of the last client made) as the last signed-in one; no "id", or no
 * intent, is a cancelled sign-in.
 */
public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in cancelled")));
        }
        String code = data.getStringExtra("serverAuthCode");
        if (appContext != null) {
            prefs(appContext).edit().putString("id", id).putString("serverAuthCode", code).apply();
        }
        return Tasks.forResult(new GoogleSignInAccount(id, code));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, prefs.getString("serverAuthCode", null));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
