package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * Log of the platform layer, under one tag.
 */
public class PlatformLog {
    private static final String TAG = "PlatformLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
