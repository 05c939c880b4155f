package com.obvanix.sdk.channel.platform.interfaces;

/**
 * 扫码结果回调; on success msg holds the scanned text.
 */
public interface QrcodeCallback {
    void onSuccess(String msg, int code);

    void onFailed(String msg, int code);

    void onCancel(String msg, int code);
}
