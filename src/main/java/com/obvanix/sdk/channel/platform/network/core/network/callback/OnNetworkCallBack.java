package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * Result of one request, on the main thread: onHandlerResult with the response body or
 * onHandlerError, then always onHandlerFinish. httpResult holds the request's NetworkAction and
 * the HTTP status code (0 when no response came).
 */
public interface OnNetworkCallBack {
    void onHandlerResult(Object[] httpResult, HandleStatus status, Object result);

    void onHandlerError(Object[] httpResult, HandleStatus status, Object errorMessage, HandleError error);

    void onHandlerFinish(Object[] httpResult, HandleStatus status);
}
