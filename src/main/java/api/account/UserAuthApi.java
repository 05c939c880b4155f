package api.account;

import android.content.Context;

import auth.EncryptUtils;
import login.UrlConfig;
import model.ApiResponse;
import request.CaptchaParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests of the login and register screens: guest login, SMS codes, register by phone
 * or e-mail.
 */
public class UserAuthApi extends BaseApi {

    /**
     * Guest login that certifies a real name.
     */
    public static void verifyIdentity(Context context, String idNo, String idType, String name, Callback<ApiResponse> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("idno", idNo);
        param.put("idtype", idType);
        param.put("name", name);
        postAccountForm(context, UrlConfig.guestLoginPath, param, callback);
    }

    /**
     * Guest login: the server makes a guest account for this device.
     */
    public static void registerGuest(Context context, CaptchaParams captcha, Callback<ApiResponse> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("zl-captcha-ticket", captcha.getCaptchaTicket());
        param.put("zl-captcha-rand", captcha.getCaptchaRand());
        postAccountForm(context, UrlConfig.guestLoginPath, param, callback);
    }

    /**
     * Registers an e-mail account with a password.
     */
    public static void loginByEmail(Context context, String email, String password, Callback<ApiResponse> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("account", email);
        param.put("password", EncryptUtils.encrypt(password));
        param.put("type", "email");
        postAccountForm(context, UrlConfig.registerPath, param, callback);
    }

    /**
     * Registers a phone account with the SMS code the phone received.
     */
    public static void resetPassword(Context context, String phone, String code, String password, Callback<ApiResponse> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("account", phone);
        param.put("code", code);
        param.put("password", EncryptUtils.encrypt(password));
        param.put("type", "phone");
        postAccountForm(context, UrlConfig.registerPath, param, callback);
    }

    /**
     * Asks for an SMS login code.
     */
    public static void sendSmsCode(Context context, CaptchaParams params, Callback<ApiResponse> callback) {
        requestSmsCode(context, params, "login", callback);
    }

    /**
     * Asks for an SMS register code.
     */
    public static void loginByMobile(Context context, CaptchaParams params, Callback<ApiResponse> callback) {
        requestSmsCode(context, params, "register", callback);
    }

    static void requestSmsCode(Context context, CaptchaParams params, String purpose, Callback<ApiResponse> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("account", params.getPhone());
        param.put("purpose", purpose);
        param.put("zl-captcha-ticket", params.getCaptchaTicket());
        param.put("zl-captcha-rand", params.getCaptchaRand());
        postAccountForm(context, UrlConfig.smsCodePath, param, callback);
    }
}
