package com.obvanix.sdk.channel.platform.interfaces;

/**
 * 实名制认证结果回调
 */
public interface AssCertificationCallback {
    void onSuccess(String msg, int code);

    void onFailed(String msg, int code);

    void onCancel(String msg, int code);
}
