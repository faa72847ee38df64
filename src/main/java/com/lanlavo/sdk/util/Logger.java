/*
 * Wraps android.util.Log so SDK messages go out under the fixed tag at debug, info, error or
 * verbose level; d is an alias of debug, and the one-argument log writes at info.
 */
package com.lanlavo.sdk.util;

import android.util.Log;

/**
 * The SDK's log, under one tag unless a call names its own.
 */
public class Logger {

    private static final String TAG = "Lanlavo";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message) {
        debug(message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void log(String message) {
        log(TAG, message);
    }

    /**
     * Always writes at info level, whatever tag is given.
     */
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
