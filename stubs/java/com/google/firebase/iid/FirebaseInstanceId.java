// Stand-in for Firebase Instance ID (the real one has Google's servers issue the token). Here the
// instance id and its token are made on the device, at random, once a process, and handed over
// through a completed Task, whose listeners run on the main thread.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    private final String mId = randomString(8);
    private final String mToken = mId + ":" + randomString(48);

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    private static String randomString(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The same token as getInstanceId's result, read at once. */
    public String getToken() {
        return mToken;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(mToken));
    }
}
