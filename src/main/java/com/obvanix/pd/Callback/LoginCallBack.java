/*
 * Listener for login outcomes: cancel, failure, or success carrying code, message and data.
 */
package com.obvanix.pd.Callback;

public interface LoginCallBack {
    void onCancel(int code, String cancelMsg);

    void onFailed(int code, String msg);

    void onSuccess(int code, String message, String data);
}
