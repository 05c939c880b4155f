package com.obvanix.pd.config;

import auth.DeviceUtil;

/**
 * The player's role as the game reports it (start game, role created, level up), with the login's
 * user id and token. Pages of the user centre, QR login and certification read it.
 */
public class PDGanmeInfo {
    private String gameUid = "";
    private String token = "";
    private String channelId = "";
    private String channelOid = "";
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String rolename = "";
    private int balance;
    private int vipLevel;
    private String partyName = "";
    private String pushInfo = "";
    private String netState = "";

    public PDGanmeInfo() {
    }

    /**
     * The game info of a fresh login: its user id and token, and the SDK's channel id.
     */
    public PDGanmeInfo(String gameUid, String token, String channelId) {
        this.gameUid = gameUid;
        this.token = token;
        this.channelId = channelId;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelOid() {
        return channelOid;
    }

    public void setChannelOid(String channelOid) {
        this.channelOid = channelOid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public String getNetState() {
        return netState;
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }

    public String getSystemVersion() {
        return DeviceUtil.getOsVersion();
    }

    public String getModel() {
        return DeviceUtil.getDeviceModel();
    }
}
