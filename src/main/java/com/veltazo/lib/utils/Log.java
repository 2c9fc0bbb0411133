/*
 * Thin wrappers over android.util.Log; printException writes the whole stack trace at warning
 * level under one fixed tag, so library errors never throw from the logging itself.
 */
package com.veltazo.lib.utils;

/**
 * Logging for the VPN library, written through android.util.Log.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void printException(Throwable e) {
        android.util.Log.w("veltazo", android.util.Log.getStackTraceString(e));
    }
}
