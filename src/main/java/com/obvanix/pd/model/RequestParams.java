/*
 * Groups seven string request parameters: login type, channel, app id, timestamp, sign, extra data
 * and version. The class has only getters and setters with "" defaults, so whatever a caller sets
 * is returned unchanged.
 */
package com.obvanix.pd.model;

public class RequestParams {
    private String loginType = "";
    private String channel = "";
    private String appId = "";
    /**
     * The timestamp is kept as a String, and nothing here formats, parses or checks it.
     */
    private String timestamp = "";
    /**
     * The sign is stored as set; this class neither computes it from the other fields nor verifies
     * it.
     */
    private String sign = "";
    private String extra = "";
    private String version = "";

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
