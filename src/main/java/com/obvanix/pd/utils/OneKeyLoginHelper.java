package com.obvanix.pd.utils;

import android.app.Activity;

import auth.OneClickLoginManager;

/**
 * The one-click phone-number login under the name SavedAccountLoginDialog uses; the work is
 * OneClickLoginManager's.
 */
public class OneKeyLoginHelper {
    private static final OneKeyLoginHelper instance = new OneKeyLoginHelper();

    public static OneKeyLoginHelper getInstance() {
        return instance;
    }

    public void login(Activity activity, OneKeyLoginCallback callback) {
        OneClickLoginManager.getInstance().startOneClickLogin(activity, callback);
    }

    public interface OneKeyLoginCallback extends OneClickLoginManager.LoginCallback {
    }
}
