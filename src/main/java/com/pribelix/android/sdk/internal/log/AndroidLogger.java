/*
 * Implements CommonLogger by forwarding each call, with its tag and message, to the matching
 * android.util.Log method. No level filtering happens here.
 */
package com.pribelix.android.sdk.internal.log;

import android.util.Log;

/**
 * Writes to the Android log, one level to one Log method.
 */
public class AndroidLogger implements CommonLogger {

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable tr) {
        // Log.e appends the throwable's stack trace to the message.
        Log.e(tag, msg, tr);
    }

    @Override
    public void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }
}
