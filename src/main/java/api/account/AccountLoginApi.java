package api.account;

import android.content.Context;

import auth.EncryptUtils;
import login.UrlConfig;
import model.ApiResponse;
import request.AccountParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests of password retrieval.
 */
public class AccountLoginApi extends BaseApi {

    /**
     * Asks for an SMS code to retrieve the password.
     */
    public static void loginByAccount(Context context, AccountParams params, Callback<ApiResponse> callback) {
        UserAuthApi.requestSmsCode(context, params, "retrieve", callback);
    }

    /**
     * Sets a new password with the SMS code the phone received.
     */
    public static void registerByAccount(Context context, String phone, String code, String password, Callback<ApiResponse> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("account", phone);
        param.put("code", code);
        param.put("password", EncryptUtils.encrypt(password));
        postAccountForm(context, UrlConfig.resetPasswordPath, param, callback);
    }
}
