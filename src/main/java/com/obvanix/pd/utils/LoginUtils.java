package com.obvanix.pd.utils;

import auth.CertificationUtils;

/**
 * auth.CertificationUtils under the name SavedAccountLoginDialog uses: getAppId is the login type
 * code of an account type.
 */
public class LoginUtils extends CertificationUtils {
    public static String getAppId(String accountType) {
        return getCertFlag(accountType);
    }
}
