package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.model.UserInfo;

import api.account.AccountLoginApi;
import request.AccountParams;

/**
 * Account requests of password retrieval, beside those of AccountRequests.
 */
public class AccountApi extends AccountRequests {

    /**
     * Sets a new password with the SMS code the phone received.
     */
    public static void loginWithCode(Context context, String phone, String code, String password, ResultCallback<LoginResult> callback) {
        AccountLoginApi.registerByAccount(context, phone, code, password, asLoginResult(callback));
    }

    /**
     * Asks for an SMS code to retrieve the password: the rand, ticket and phone travel as the
     * user info's real name, account id and id card.
     */
    public static void loginWithAccount(Context context, UserInfo userInfo, ResultCallback<LoginResult> callback) {
        AccountParams params = new AccountParams();
        params.setRand(userInfo.getRealName());
        params.setTicket(userInfo.getAccountId());
        params.setPhone(userInfo.getIdCard());
        AccountLoginApi.loginByAccount(context, params, asLoginResult(callback));
    }
}
