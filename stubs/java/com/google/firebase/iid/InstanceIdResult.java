// Stand-in for Firebase Instance ID's result: the instance's token.
package com.google.firebase.iid;

/**
 * Firebase's result also has getId(), which this stub lacks.
 */
public class InstanceIdResult {
    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
