/*
 * Static wrappers over two platform clocks: milliseconds of elapsed time since boot, and
 * System.nanoTime in nanoseconds.
 */
package org.cocos2dx.lib;

import android.os.SystemClock;

/**
 * Cocos2dxクロック関連ヘルパー.
 */
abstract class ClockHelper {
    /** SystemClock.elapsedRealtime：端末の起動時から現在までの経過時間 */
    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
    /** System.nanoTime：nanoseconds */
    public static long getNanoTime() {
        return System.nanoTime();
    }
}
