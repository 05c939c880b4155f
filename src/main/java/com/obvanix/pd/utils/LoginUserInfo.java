package com.obvanix.pd.utils;

import auth.UserInfo;

/**
 * auth.UserInfo under the name SavedAccountLoginDialog uses; it keeps the account's creation time
 * as createTime.
 */
public class LoginUserInfo extends UserInfo {
    public static String createTime = "0";
}
