/*
 * Holds nine string fields describing a session: account and user ids, open id and open token,
 * nickname, device id, app id, channel and platform. Each defaults to "" and changes only through
 * its setter; nothing here checks values or ties one field to another.
 */
package com.obvanix.pd.model;

public class SessionInfo {

    /**
     * accountId and userId are stored separately, and no method derives one from the other.
     */
    private String accountId = "";
    private String userId = "";
    /**
     * openId and openToken have independent setters, so a caller replacing one leaves the other as
     * it was.
     */
    private String openId = "";
    private String openToken = "";
    private String nickname = "";
    private String deviceId = "";
    private String appId = "";
    private String channel = "";
    private String platform = "";

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
