/*
 * Listener for a message result: failure with code and text, or success with text.
 */
package com.obvanix.pd.Callback;

public interface OnDouyinMessageResultCallback {
    void onFailed(int code, String msg);

    void onSuccess(String msg);
}
