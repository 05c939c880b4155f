package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;

/**
 * A plugin that checks for a new version of the game once the platform has started.
 */
public interface UpdateAccessible {
    void doupdate(Activity activity);
}
