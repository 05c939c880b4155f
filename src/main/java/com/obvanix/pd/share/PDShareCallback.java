/*
 * Callback with three share outcomes, each passing an error code and text.
 */
package com.obvanix.pd.share;

/**
 * 分享回调接口
 */
public interface PDShareCallback {
    void onError(int errorCode, String content);
    void onComplete(int errorCode, String content);
    void onCancel(int errorCode, String content);
}
