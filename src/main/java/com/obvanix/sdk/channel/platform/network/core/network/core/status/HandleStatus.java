package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * How a request ended: answered with 2xx, answered with another status, or no answer at all.
 */
public enum HandleStatus {
    SUCCESS, HTTP_ERROR, NETWORK_ERROR
}
