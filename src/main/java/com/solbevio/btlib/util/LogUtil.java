package com.solbevio.btlib.util;

import android.util.Log;

/**
 * Logging for the whole app; com.solbevio.code.util.LogUtil hands on to this class.
 */
public class LogUtil {

    public static boolean DEBUG = true;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
