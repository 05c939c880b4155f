package com.obvanix.pd.Callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.share.PDShareCallback;

/**
 * What a WeChat callback activity hands to its implementation (login, pay, share results).
 */
public interface PDWXInterface {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onNewIntent(Activity activity, Intent intent);

    void setMypdShareCallback(PDShareCallback callback);
}
