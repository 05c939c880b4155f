/*
 * Runs a WeChat open-id login through a process-wide singleton and reports the outcome
 * asynchronously. loginWithWeixin builds a LoginRequest from the stored client id, user id and
 * token, then calls AccountRequests.loginByOpenId. On success it copies profile fields into
 * LoginInfoStore statics, fetches the WeChat nickname with the returned open_id and open_token,
 * saves the account and reports through PDReflectResult.callBackLogin. Failures become a
 * callBackLogin carrying "errorToken", a Message to PDSDKMainActivity.instance.handler with what
 * set to 2, 3 or 4 by server code, or both. The setters must run before loginWithWeixin, since the
 * request reads the fields when it is built.
 */
package com.obvanix.pd.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.account.AccountRequests;
import com.obvanix.pd.account.NetworkCallbacks;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.model.LoginRequest;
import com.obvanix.pd.utils.LoginInfoStore;
import com.obvanix.pd.utils.LoginTypeUtils;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class WeixinLogin {

    /**
     * These start empty and are filled only by the setters; loginWithWeixin copies them into the
     * request once, at call time.
     */
    private String userId = "";
    private String token = "";
    private String clientId = "";

    // 静态内部类
    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the JVM creates this
         * instance lazily and exactly once.
         */
        private static WeixinLogin instance = new WeixinLogin();
    }

    public static WeixinLogin getInstance(){
        return InstanceHolder.instance;
    }

    public String getToken() {
        return token;
    }

    /**
     * Fires an async open-id login. The outcome reaches the caller through
     * PDReflectResult.callBackLogin, or through messages posted to
     * PDSDKMainActivity.instance.handler. Nothing is returned directly.
     */
    public void loginWithWeixin(final Context context) {
        // clientId is read from this object, but userId and token are read from getInstance().
        // They refer to the same fields only when this method is called on the singleton.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setLoginType("weixin");
        loginRequest.setClientId(clientId);
        loginRequest.setUserId(getInstance().getUserId());
        loginRequest.setToken(getInstance().getToken());
        AccountRequests.loginByOpenId(context, loginRequest, new NetworkCallbacks.ResultCallback<LoginResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, LoginResult result) {
                PDLog.i("weixin open login success");
                final String token;
                final String userId;
                String open_id;
                String open_token;
                try {
                    // getData() is turned into a string and parsed again. A missing key among the
                    // eleven getString calls throws and lands in the outer catch, which reports
                    // failure. LoginInfoStore fields assigned before that key keep their new
                    // values.
                    JSONObject jsonObject = new JSONObject(result.getData().toString());
                    token = jsonObject.getString("token");
                    userId = jsonObject.getString("userid");
                    open_id = jsonObject.getString("open_id");
                    open_token = jsonObject.getString("open_token");
                    // These statics are written before the nickname request starts, so they hold
                    // this login's values even if that request later fails.
                    LoginInfoStore.idCard = jsonObject.getString("idcard");
                    LoginInfoStore.isRealName = jsonObject.getString("isRealName");
                    LoginInfoStore.regDateTime = jsonObject.getString("create");
                    LoginInfoStore.isAdUser = jsonObject.getString("isAdUser");
                    LoginInfoStore.certificate = jsonObject.getString("certificate");
                    LoginInfoStore.aas = jsonObject.getString("aas");
                    LoginInfoStore.idToken = jsonObject.getString("id_token");

                    // 获取微信的用户昵称
                    AccountRequests.getWeixinUserInfo(PDSDKMainActivity.instance, open_id, open_token, new NetworkCallbacks.ResultCallback<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int code, JSONObject result) {
                            PDLog.i("weixin request nick success");
                            String nick = "";
                            try {
                                // A response without "nickname" throws here, so the catch reports
                                // failure and the account is never saved.
                                nick = result.getString("nickname");
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("token", token);
                                bundle1.putString("userid", userId);
                                // account_id and nickname both carry the WeChat nickname, and
                                // account_type marks the account as WeChat.
                                bundle1.putString("account_id", nick);
                                bundle1.putString("nickname", nick);
                                bundle1.putString("account_type", "wx_acc_type");
                                // The account is stored under the nickname with the login token
                                // and userid before success is reported, so the store is already
                                // updated when callBackLogin runs.
                                AccountManager.getInstance().saveAccount(nick, token, userId, "ACCOUNT", "wx_acc_type");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle1);
                            } catch (Exception e) {
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle1);
                            }
                        }

                        @Override
                        public void onFailed(int code, String errorMessage, Object data) {
                            PDLog.e("weixin request nick failed " + code + " " + errorMessage);
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                        }
                    });
                } catch (Exception e) {
                    PDLog.e("登录失败，解析json异常");
                    PDLog.e(e);
                    Bundle bundle = new Bundle();
                    bundle.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                }

                // The what=2 message goes out as soon as the nickname request has been started,
                // without waiting for it, and also after a parse failure. So the handler gets
                // what=2 whatever the nickname step's outcome.
                Message message = new Message();
                message.what = 2;
                PDSDKMainActivity.instance.handler.sendMessage(message);
            }

            @Override
            public void onFailed(int code, String errorMessage, Object data) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                // The server code picks the reply. 10112609 sends what=3 with verification data,
                // 10112608 sends what=4, and any other code reports failure and sends what=2.
                switch (code) {
                    case 10112609:
                        message.what = 3;
                        JSONObject jsonObject;
                        try {
                            // A null data throws here and is caught like any parse error. That
                            // path reports failure, sends what=2 and returns, so what=3 is never
                            // sent.
                            jsonObject = new JSONObject(data.toString());
                            // The cast requires data to be a JSONObject itself, not merely
                            // something whose toString is JSON. Otherwise the catch reports
                            // failure and sends what=2.
                            String tempString = LoginTypeUtils.getCertificate((JSONObject) data);
                            // On this path no callBackLogin is made; the handler alone receives
                            // open_id, open_token and the certification flag.
                            bundle.putString("certification_flag", tempString);
                            bundle.putString("open_id", jsonObject.getString("open_id"));
                            bundle.putString("open_token", jsonObject.getString("open_token"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析微信验证json异常");
                            Bundle failBundle = new Bundle();
                            failBundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, failBundle);
                            message.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(message);
                            return;
                        }
                        message.setData(bundle);
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                    case 10112608:
                        // A new Message carries what=4 with an empty token and userid, and no
                        // callBackLogin is made for this code.
                        Message message1 = new Message();
                        message1.what = 4;
                        bundle.putString("token", "");
                        bundle.putString("userid", "");
                        message1.setData(bundle);
                        PDSDKMainActivity.instance.handler.sendMessage(message1);
                        break;
                    default:
                        // For every other code the caller gets a failure with "errorToken", and
                        // the handler receives what=2.
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle2);
                        message.what = 2;
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                }
            }
        });
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
