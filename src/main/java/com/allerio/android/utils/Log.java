package com.allerio.android.utils;

/**
 * The app's logger: passes on to android.util.Log. Debug, verbose and info
 * lines are written only while debug logging is on (development builds);
 * warnings and errors always.
 */
public class Log {

    private static boolean debugLogStatus = false;

    public static void setDebugLogStatus(boolean status) {
        debugLogStatus = status;
    }

    public static void v(String tag, String msg) {
        if (debugLogStatus) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debugLogStatus) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugLogStatus) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
