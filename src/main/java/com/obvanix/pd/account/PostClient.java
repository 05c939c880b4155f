package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.bean.LoginResult;

import java.util.Map;

/**
 * Base of the account requests: their form goes to the account server encrypted.
 */
public class PostClient extends NetworkCallbacks {

    public static void postForm(Context context, String url, Map<String, String> params, ResultCallback<LoginResult> callback) {
        postEncrypted(context, url, params, null, asLoginResult(callback));
    }
}
