/*
 * Static bridge that sends custom key/value pairs and log messages to the Crashlytics singleton
 * and named events to Analytics, plus a deliberate crash path for testing crash reporting.
 */
package com.taltatia.mortar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsMortar
{
    public static void Initialise()
    {
    }

    public static void SetKeyValue_String(String key, String value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void SetKeyValue_Float(String key, float value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void SetKeyValue_Int(String key, int value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void SendEvent(String eventName)
    {
        // Null event names are dropped; others are logged with no parameter bundle, using the
        // activity held in MortarGameActivity.sActivity.
        if( eventName == null )
            return;

        FirebaseAnalytics.getInstance(MortarGameActivity.sActivity).logEvent(eventName,null);
    }
    public static void Log(String message)
    {
        FirebaseCrashlytics.getInstance().log(message);
    }

    private static void Bar()
    {
        throw new RuntimeException("Test Crash"); // Force a crash
    }
    private static void Foo()
    {
        Bar();
    }
    /**
     * The exception is thrown two calls deep, so the crash report's stack shows CrashJava, Foo and
     * Bar.
     */
    public static void CrashJava()
    {
        Foo();
    }
}
