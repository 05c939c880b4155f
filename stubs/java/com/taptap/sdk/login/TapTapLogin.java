/*
 * Stand-in for the TapTap SDK's TapTapLogin (com.taptap.sdk.login), which is not served. TapTap's
 * sign-in service is not here: loginWithScopes fails before TapTapSdk.init, otherwise it opens
 * TapTapAuthActivity, where the user authorises (onSuccess with an account whose open id is kept
 * per device and a fresh MAC token) or cancels.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

public class TapTapLogin {
    static TapTapCallback<TapTapAccount> pending;
    static String[] pendingScopes;

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        if (TapTapSdk.getClientId() == null) {
            callback.onFail(new TapTapException("TapTapSdk.init has not been called"));
            return;
        }
        pending = callback;
        pendingScopes = scopes;
        activity.startActivity(new Intent(activity, TapTapAuthActivity.class));
    }

    static void finish(Context context, boolean authorised) {
        TapTapCallback<TapTapAccount> callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        if (!authorised) {
            callback.onCancel();
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("taptap_standin", Context.MODE_PRIVATE);
        String openId = prefs.getString("open_id", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("open_id", openId).apply();
        }
        String kid = UUID.randomUUID().toString();
        AccessToken token = new AccessToken(kid, UUID.randomUUID().toString().replace("-", ""),
                new LinkedHashSet<>(Arrays.asList(pendingScopes)));
        callback.onSuccess(new TapTapAccount(openId, "", token));
    }
}
