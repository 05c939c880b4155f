package com.obvanix.sdk.channel.platform.interfaces;

/**
 * A plugin that takes analysis events.
 */
public interface AnalysisAccessible {
    void onCallAnysis(int type, Object params);
}
