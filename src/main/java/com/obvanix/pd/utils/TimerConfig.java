/*
 * Supplies a fixed timer tick interval of 1000 milliseconds.
 */
package com.obvanix.pd.utils;

/**
 * 计时器配置
 */
public class TimerConfig {
    /**
     * 计时器间隔，单位毫秒
     *
     * @return
     */
    public static int getTickInterval() {
        return 1000;
    }
}
