package com.facebook.login;

/** Stand-in for the Facebook SDK's login behaviours that the project picks. */
public enum LoginBehavior {
    /**
     * Only value here; the SDK's enum has more.
     */
    NATIVE_WITH_FALLBACK
}
