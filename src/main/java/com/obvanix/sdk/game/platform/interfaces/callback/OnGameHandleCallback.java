package com.obvanix.sdk.game.platform.interfaces.callback;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;

/**
 * The game's receiver of platform results: each result is a JSON string with "state_code".
 */
public interface OnGameHandleCallback {
    void onCommonResult(String msg);

    /**
     * Called once at init with the config read from common.properties.
     */
    void onPlatformConfig(PlatformConfigAble config);
}
