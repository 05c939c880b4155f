package com.obvanix.pd.config;

import android.text.TextUtils;

/**
 * The game's SDK settings, filled by ChannelAccessImpl from the channel parameters and handed to
 * PDManager.init.
 */
public class PDInfo {
    private String appKey;
    private String channelId;
    private String ECID = "";
    private String qqKey = "";
    private String wxKey = "";
    private String sinaWeiboKey = "";
    private String verifyCodePublicKey;
    private String phoneAutoLogin_secret;
    private String taptapClientId;
    private String taptapClientToken;
    private boolean debugMoudle = false;
    private boolean phoneNumberAutoLogin = false;
    // The privacy box starts ticked unless the channel turns it off.
    private boolean phoneAutoLoginPolicyChecked = true;
    private boolean screenlandscape = false;
    private boolean bshowTextTitle = false;
    private boolean fullScreen = false;
    // A saved account with a live token logs in by itself.
    private boolean bAutoLogin = true;
    // TapTap login shows when the channel gives a TapTap client id and token (setTaptapClient).
    private boolean showTaptapLogin = false;
    private boolean showEmulatorQrCodeLogin = true;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getECID() {
        return ECID;
    }

    public void setECID(String ECID) {
        this.ECID = ECID;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public String getWxKey() {
        return wxKey;
    }

    public void setWxKey(String wxKey) {
        this.wxKey = wxKey;
    }

    public String getSinaWeiboKey() {
        return sinaWeiboKey;
    }

    public void setSinaWeiboKey(String sinaWeiboKey) {
        this.sinaWeiboKey = sinaWeiboKey;
    }

    public String getVerifyCodePublicKey() {
        return verifyCodePublicKey;
    }

    public void setVerifyCodePublicKey(String verifyCodePublicKey) {
        this.verifyCodePublicKey = verifyCodePublicKey;
    }

    public String getPhoneAutoLogin_secret() {
        return phoneAutoLogin_secret;
    }

    public void setPhoneAutoLogin_secret(String phoneAutoLogin_secret) {
        this.phoneAutoLogin_secret = phoneAutoLogin_secret;
    }

    public String getTaptapClientId() {
        return taptapClientId;
    }

    public String getTaptapClientToken() {
        return taptapClientToken;
    }

    public void setTaptapClient(String taptapClientId, String taptapClientToken) {
        this.taptapClientId = taptapClientId;
        this.taptapClientToken = taptapClientToken;
        this.showTaptapLogin = !TextUtils.isEmpty(taptapClientId) && !TextUtils.isEmpty(taptapClientToken);
    }

    public boolean getDebugMoudle() {
        return debugMoudle;
    }

    public void setDebugMoudle(boolean debugMoudle) {
        this.debugMoudle = debugMoudle;
    }

    public boolean isPhoneNumberAutoLogin() {
        return phoneNumberAutoLogin;
    }

    public void setPhoneNumberAutoLogin(boolean phoneNumberAutoLogin) {
        this.phoneNumberAutoLogin = phoneNumberAutoLogin;
    }

    public boolean isPhoneAutoLoginPolicyChecked() {
        return phoneAutoLoginPolicyChecked;
    }

    public void setPhoneAutoLoginPolicyChecked(boolean phoneAutoLoginPolicyChecked) {
        this.phoneAutoLoginPolicyChecked = phoneAutoLoginPolicyChecked;
    }

    public boolean isScreenlandscape() {
        return screenlandscape;
    }

    public void setScreenlandscape(boolean screenlandscape) {
        this.screenlandscape = screenlandscape;
    }

    public boolean isBshowTextTitle() {
        return bshowTextTitle;
    }

    public void setBshowTextTitle(boolean bshowTextTitle) {
        this.bshowTextTitle = bshowTextTitle;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isbAutoLogin() {
        return bAutoLogin;
    }

    public boolean isShowTaptapLogin() {
        return showTaptapLogin;
    }

    public boolean isShowEmulatorQrCodeLogin() {
        return showEmulatorQrCodeLogin;
    }
}
