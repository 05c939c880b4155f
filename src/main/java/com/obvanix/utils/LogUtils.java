package com.obvanix.utils;

import android.util.Log;

public class LogUtils {

    /**
     * Log of the SDK under one tag. Debug and info lines are written only in debug mode (the
     * channel's debug_mode); errors always.
     */
    public static class PDLog {
        private static final String TAG = "PDSDK";
        private static boolean isDebug = false;

        public static void setIsDebug(boolean debug) {
            isDebug = debug;
        }

        public static void d(String msg) {
            if (isDebug) {
                Log.d(TAG, String.valueOf(msg));
            }
        }

        public static void i(String msg) {
            if (isDebug) {
                Log.i(TAG, String.valueOf(msg));
            }
        }

        public static void e(Object msg) {
            Log.e(TAG, String.valueOf(msg));
        }

        public static void e(Throwable e) {
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
