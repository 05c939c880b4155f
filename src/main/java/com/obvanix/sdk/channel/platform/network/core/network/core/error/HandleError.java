package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * Why a request failed, in words.
 */
public class HandleError {
    private final String errorMessage;

    public HandleError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
