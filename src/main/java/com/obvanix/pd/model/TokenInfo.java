/*
 * Holds an access token, a refresh token and a token type as mutable strings starting at "". There
 * is no expiry, refresh logic or validation here.
 */
package com.obvanix.pd.model;

public class TokenInfo {
    private String accessToken = "";
    private String refreshToken = "";
    private String tokenType = "";

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
