package com.obvanix.pd.Callback;

public interface PDPolicyCallback {
    public void onSuccess(String code, String data);

    public void onFailed(String code, String error);

    public void onCancel(String code, String error);
}
