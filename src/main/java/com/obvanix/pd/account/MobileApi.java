package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.model.TokenInfo;

import api.account.UserAuthApi;
import request.CaptchaParams;

/**
 * Phone requests: SMS codes, register by phone, guest login. The rand, ticket and phone travel
 * as the token info's refresh token, access token and token type.
 */
public class MobileApi extends NetworkCallbacks {

    public static void requestMobileCode(Context context, TokenInfo tokenInfo, ResultCallback<LoginResult> callback) {
        UserAuthApi.sendSmsCode(context, toCaptcha(tokenInfo), asLoginResult(callback));
    }

    public static void requestRegisterCode(Context context, TokenInfo tokenInfo, ResultCallback<LoginResult> callback) {
        UserAuthApi.loginByMobile(context, toCaptcha(tokenInfo), asLoginResult(callback));
    }

    /**
     * Registers a phone account with the SMS code the phone received.
     */
    public static void loginWithMobileCode(Context context, String phone, String code, String password, ResultCallback<LoginResult> callback) {
        UserAuthApi.resetPassword(context, phone, code, password, asLoginResult(callback));
    }

    /**
     * Guest login; the access and refresh token carry the captcha ticket and rand.
     */
    public static void requestDeviceVerify(Context context, TokenInfo tokenInfo, ResultCallback<LoginResult> callback) {
        UserAuthApi.registerGuest(context, toCaptcha(tokenInfo), asLoginResult(callback));
    }

    private static CaptchaParams toCaptcha(TokenInfo tokenInfo) {
        CaptchaParams params = new CaptchaParams();
        params.setRand(tokenInfo.getRefreshToken());
        params.setTicket(tokenInfo.getAccessToken());
        params.setPhone(tokenInfo.getTokenType());
        return params;
    }
}
