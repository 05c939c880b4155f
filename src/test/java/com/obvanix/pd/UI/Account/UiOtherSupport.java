package com.obvanix.pd.UI.Account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.utils.SPUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.account.ApiClient;
import api.account.UserAuthApi;
import login.UrlConfig;
import model.ApiResponse;
import server.AccountServer;

/**
 * The SDK as the game has set it up (its info, the account server stand-in on loopback), the
 * results the SDK reports to the game, and the SDK's screen host opened for a content code.
 */
final class UiOtherSupport {
    static final String KEY = "test-protocol-key";
    final Context context = RuntimeEnvironment.getApplication();
    final List<String> results = new ArrayList<>();

    UiOtherSupport() throws Exception {
        int port = AccountServer.start(0, KEY);
        PDInfo info = new PDInfo();
        info.setAppKey("epic7dev");
        info.setChannelId("1000000001");
        info.setVerifyCodePublicKey(KEY);
        info.setPhoneAutoLoginPolicyChecked(true);
        PDManager.getInstance().init(context, info, results::add);
        UrlConfig.accountUrlOverride = "http://127.0.0.1:" + port;
        UrlConfig.passportUrlOverride = "";
        results.clear();
    }

    void stop() {
        AccountServer.stop();
        UrlConfig.accountUrlOverride = "";
    }

    /** Registers an e-mail account on the server and stores its login as a login would. */
    JSONObject loggedInAccount(String email) throws Exception {
        final ApiResponse[] reply = new ApiResponse[1];
        UserAuthApi.loginByEmail(context, email, "right-pass-1", new ApiClient.Callback<ApiResponse>() {
            public void onStart() { }
            public void onSuccess(int code, ApiResponse response) { reply[0] = response; }
            public void onFailed(int code, String msg, Object data) { throw new AssertionError(msg); }
        });
        await(() -> reply[0] != null);
        JSONObject data = new JSONObject(reply[0].getData().toString());
        SPUtils.updateLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN, data.getString("token"));
        SPUtils.updateLoginInfoSP(SPUtils.LOGIN_INFO_SP_USERID, data.getString("userid"));
        return data;
    }

    PDSDKMainActivity open(int content, Bundle extras) {
        Intent intent = new Intent(context, PDSDKMainActivity.class).putExtras(extras).putExtra("content", content);
        PDSDKMainActivity activity = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static Fragment shown(PDSDKMainActivity activity, String route) {
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(route);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where replies are delivered) until the condition holds, 10 s at most. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        idle();
    }
}
