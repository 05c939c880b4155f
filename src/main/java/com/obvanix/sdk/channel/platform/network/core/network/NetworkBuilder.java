package com.obvanix.sdk.channel.platform.network.core.network;

import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;

/**
 * One POST request of the platform layer: its action, URL, callback, content type and a body sent
 * as it is (not encrypted).
 */
public class NetworkBuilder {
    final NetworkAction action;
    final String url;
    final OnNetworkCallBack callBack;
    String contentType = "application/x-www-form-urlencoded";
    String body = "";

    public NetworkBuilder(NetworkAction action, String url, OnNetworkCallBack callBack) {
        this.action = action;
        this.url = url;
        this.callBack = callBack;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setNoEncrptyBody(String body) {
        this.body = body;
    }
}
