/*
 * Stand-in for the Aliyun phone-number SDK's TokenResultListener (com.mobile.auth.gatewayauth),
 * which is not served: receives each result as the JSON of a TokenRet.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
