package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.bean.LoginResult;

import api.account.ApiClient;
import model.ApiResponse;

import java.util.Map;

import org.json.JSONObject;

/**
 * The HTTP calls of the com.obvanix.pd.account requests, made through ApiClient.
 */
public class NetworkCallbacks extends ApiClient {

    public interface ResultCallback<T> extends ApiClient.Callback<T> {
    }

    public static void post(Context context, String url, JSONObject body, ResultCallback<JSONObject> callback) {
        postJson(context, url, body, callback);
    }

    /**
     * The user info of qq and weixin, posted as AccountApi.fetchQqUserInfo does.
     */
    public static void getJson(Context context, String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        postForm(context, url, params, callback);
    }

    public static void getJsonWithObjects(Context context, String url, Map<String, Object> params, ResultCallback<JSONObject> callback) {
        getMessageObject(context, url, params, callback);
    }

    public static void requestCashier(Context context, String url, Map<String, String> params, ResultCallback<LoginResult> callback) {
        postFormArray(context, url, params, asLoginResult(callback));
    }

    public static void requestPayOrder(Context context, String url, Map<String, String> params, ResultCallback<LoginResult> callback) {
        postFormResult(context, url, params, asLoginResult(callback));
    }

    public static void requestPassport(Context context, String url, Map<String, String> params, ResultCallback<String> callback) {
        postFormString(context, url, params, callback);
    }

    /**
     * Hands a parsed ApiResponse on to a callback of LoginResult.
     */
    static ApiClient.Callback<ApiResponse> asLoginResult(final ResultCallback<LoginResult> callback) {
        return new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int httpCode, ApiResponse response) {
                LoginResult result = new LoginResult();
                result.setStatus(response.getStatus());
                result.setInfo(response.getInfo());
                result.setData(response.getData());
                result.setMsg(response.getMsg());
                callback.onSuccess(httpCode, result);
            }

            @Override
            public void onFailed(int httpCode, String response, Object data) {
                callback.onFailed(httpCode, response, data);
            }
        };
    }
}
