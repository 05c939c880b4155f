/*
 * Listener for success, failure or cancel, each reporting a message and a string code.
 */
package com.obvanix.pd.Callback;

public interface PDPolicyCallback {
    public void onSuccess(String message, String code);

    public void onFailed(String message, String code);

    public void onCancel(String message, String code);
}
