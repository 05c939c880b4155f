/*
 * Carries the login type, client id, token and user id for a login call. WeixinLogin sets all four
 * before passing it to AccountRequests.loginByOpenId. Each field starts as "", so an unset value
 * reads as empty rather than null.
 */
package com.obvanix.pd.model;

public class LoginRequest {

    private String loginType = "";
    private String clientId = "";
    private String token = "";
    private String userId = "";

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
