/*
 * Holds a channel's id, name, package name and version name as mutable strings. Each starts as "",
 * so a getter returns null only if a setter was given null.
 */
package com.obvanix.pd.model;

public class ChannelInfo {

    /**
     * The class has no validation or equality logic; two instances with the same values remain
     * distinct objects.
     */
    private String channelId = "";
    private String channelName = "";
    private String packageName = "";
    private String versionName = "";

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
