/*
 * Stand-in for the Aliyun phone-number SDK's PreLoginResultListener (com.mobile.auth.gatewayauth),
 * which is not served: the result of warming up the login page.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
