/*
 * Defines six logging calls, from error down to verbose, each taking a tag and a message. Only
 * error has a form that also takes a throwable.
 */
package com.pribelix.android.sdk.internal.log;

/**
 * A log output that Logger fans every message out to.
 */
public interface CommonLogger {

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    void warning(String tag, String msg);

    void info(String tag, String msg);

    void debug(String tag, String msg);

    void verbose(String tag, String msg);
}
