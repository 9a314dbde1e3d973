/*
 * Sends each log call to every registered CommonLogger, gated by one public static switch per
 * severity that callers may flip at run time. The switches are independent flags, not a threshold,
 * so turning DEBUG off leaves VERBOSE on. Registration throws if the new logger's class equals or
 * extends the class of one already registered. The static block registers AndroidLogger as soon as
 * the class loads. Overloads without a tag use the fixed SDK tag.
 */
package com.pribelix.android.sdk.internal.log;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    public static boolean verboseLogEnabled = true;
    public static boolean debugLogEnabled = true;
    public static boolean infoLogEnabled = true;
    public static boolean warningLogEnabled = true;
    public static boolean errorLogEnabled = true;

    /**
     * Declared above the static block because static initializers run in textual order; the
     * registration in that block needs this list to exist already.
     */
    private static List<CommonLogger> loggers = new ArrayList<>();

    static {
        registerLogger(AndroidLogger.class);
    }

    private static final String TAG = "PribeLix-SDK";

    public static void registerLogger(final CommonLogger logger) {
        if (canAddLogger(logger.getClass())) {
            loggers.add(logger);
        }
    }

    /**
     * Creates the logger through its no-argument constructor; if that fails, the stack trace is
     * printed and no logger is added. The duplicate check runs outside the try, so its exception
     * still reaches the caller.
     */
    public static <T extends CommonLogger> void registerLogger(final Class<T> loggerClass) {
        if (canAddLogger(loggerClass)) {
            try {
                loggers.add(loggerClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Never returns false: it either throws or returns true. isAssignableFrom matches when the new
     * class is a registered logger's class or a subclass of it, so calling
     * registerLogger(AndroidLogger.class) a second time throws.
     */
    private static boolean canAddLogger(Class loggerClass) {
        if (!loggers.isEmpty()) {
            for (CommonLogger iLogger : loggers) {
                if (iLogger.getClass().isAssignableFrom(loggerClass)) {
                    throw new RuntimeException("Logger already registered.");
                }
            }
        }
        return true;
    }

    public static void e(final String tag, final String msg) {
        if (errorLogEnabled) {
            for (CommonLogger iLogger : loggers) {
                iLogger.error(tag, msg);
            }
        }
    }

    public static void e(final String tag, final String msg, final Throwable tr) {
        if (errorLogEnabled) {
            for (CommonLogger iLogger : loggers) {
                iLogger.error(tag, msg, tr);
            }
        }
    }

    public static void i(final String tag, final String msg) {
        if (infoLogEnabled) {
            for (CommonLogger iLogger : loggers) {
                iLogger.info(tag, msg);
            }
        }
    }

    public static void d(final String tag, final String msg) {
        if (debugLogEnabled) {
            for (CommonLogger iLogger : loggers) {
                iLogger.debug(tag, msg);
            }
        }
    }

    public static void w(final String tag, final String msg) {
        if (warningLogEnabled) {
            for (CommonLogger iLogger : loggers) {
                iLogger.warning(tag, msg);
            }
        }
    }

    public static void v(final String tag, final String msg) {
        if (verboseLogEnabled) {
            for (CommonLogger iLogger : loggers) {
                iLogger.verbose(tag, msg);
            }
        }
    }

    public static void e(final String msg) {
        e(TAG, msg);
    }

    public static void e(final String msg, final Throwable tr) {
        e(TAG, msg, tr);
    }

    public static void i(final String msg) {
        i(TAG, msg);
    }

    public static void d(final String msg) {
        d(TAG, msg);
    }

    public static void w(final String msg) {
        w(TAG, msg);
    }

    public static void v(final String msg) {
        v(TAG, msg);
    }
}
