/*
 * Sends every message under the one tag VideoReward; d logs at debug level and e at error level,
 * and the Exception forms add the stack trace.
 */
package com.jalreza.common;

/**
 * The library's debug and error log, over android.util.Log.
 */
public class Log {
    private static final String TAG = "VideoReward";

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void d(Exception e) {
        android.util.Log.d(TAG, e.toString(), e);
    }

    public static void e(Exception e) {
        android.util.Log.e(TAG, e.toString(), e);
    }
}
