package com.solbevio.code.util;

/**
 * Same logger as com.solbevio.btlib.util.LogUtil, which does the work.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        com.solbevio.btlib.util.LogUtil.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.solbevio.btlib.util.LogUtil.e(tag, msg);
    }
}
