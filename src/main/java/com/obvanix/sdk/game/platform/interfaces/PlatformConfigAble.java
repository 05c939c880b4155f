package com.obvanix.sdk.game.platform.interfaces;

/**
 * What the game may read of the platform's config.
 */
public interface PlatformConfigAble {
    String getChannelId();

    String getEcid();

    String getAppKey();

    String getDeviceId();
}
