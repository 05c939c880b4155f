package login;

import android.content.Context;
import android.text.TextUtils;

/**
 * The addresses of the account, login-centre, pay and web services. The hosts come from the
 * channel setting (debug_account_url, debug_center_url, through PDManager.setLoginDomain and
 * setLogincenter) or from setActivityIP; the code names no host of its own.
 */
public class UrlConfig {

    public static String serverUrl = "";
    public static String passportUrlOverride = "";
    public static String accountUrlOverride = "";

    public static String mainHost = "/passport.obvanix";

    public static String accessLoginPath = "/account/login.obvanix";
    public static String autoLoginPath = "/account/autologin.obvanix";
    public static String guestLoginPath = "/account/guest.obvanix";
    public static String oneKeyLoginPath = "/account/onekey.obvanix";
    public static String openLoginPath = "/account/openlogin.obvanix";
    public static String douyinBindPath = "/account/douyinbind.obvanix";
    public static String registerPath = "/account/register.obvanix";
    public static String smsCodePath = "/account/smscode.obvanix";
    public static String resetPasswordPath = "/account/resetpwd.obvanix";
    public static String changePasswordPath = "/account/changepwd.obvanix";
    public static String userInfoPath = "/account/userinfo.obvanix";
    public static String certificateVerifyPath = "/account/certificate.obvanix";
    public static String updateCertificateVerifyPath = "/account/certificateupdate.obvanix";

    public static String userAgreementUrl = "";
    public static String privacyPolicyUrl = "";

    public static void init(Context context) {
        userAgreementUrl = getWebHost() + "/html/agreement.html";
        privacyPolicyUrl = getWebHost() + "/html/privacy.html";
    }

    public static String buildAccountUrl(String path) {
        return accountUrlOverride + path;
    }

    public static String buildPassportUrl(String path) {
        return (TextUtils.isEmpty(passportUrlOverride) ? accountUrlOverride : passportUrlOverride) + path;
    }

    public static String buildPayCashierUrl(String appKey, String channel) {
        return getWebHost() + "/pay/cashier.obvanix?app_id=" + appKey + "&channel=" + channel;
    }

    public static String buildPayCreateUrl(String appKey, String payType) {
        return getWebHost() + "/pay/create.obvanix?app_id=" + appKey + "&pay_type=" + payType;
    }

    public static String buildPayQrcodeUrl(String appKey) {
        return getWebHost() + "/pay/qrcode.obvanix?app_id=" + appKey + "&";
    }

    public static String getWebHost() {
        return TextUtils.isEmpty(serverUrl) ? accountUrlOverride : serverUrl;
    }

    public static String getMemberUrl() {
        return getWebHost() + "/member";
    }

    public static String getCaptchaUrl() {
        return getWebHost() + "/captcha.obvanix";
    }
}
