/*
 * Stand-in for the TapTap SDK's TapTapAccount (com.taptap.sdk.login), which is not served.
 */
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String openId;
    private final String name;
    private final AccessToken accessToken;

    TapTapAccount(String openId, String name, AccessToken accessToken) {
        this.openId = openId;
        this.name = name;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
