package com.obvanix.pd.config;

import com.obvanix.pd.Callback.ResultCode;

/**
 * State codes the SDK reports to the channel layer (ChannelAccessImpl.onCommonResult) and the
 * message sent with each.
 */
public class PDMessage {
    private static final int INIT_SUCCESS = 100;
    private static final int INIT_FAILED = 101;
    private static final int LOGIN_SUCCESS = 102;
    private static final int LOGIN_FAILED = 103;
    private static final int LOGOUT_SUCCESS = 104;
    private static final int LOGOUT_FAILED = 105;
    private static final int USERCENTER_SUCCESS = 106;
    private static final int USERCENTER_FAILED = 107;
    private static final int PAY_SUCCESS = 108;
    private static final int PAY_FAILED = 109;
    private static final int PAY_CANCEL = 110;
    private static final int FAQ_FAILED = 111;
    private static final int FAQ_SUCCESS = 112;
    private static final int QRCODE_SUCCESS = 113;
    private static final int QRCODE_FAILED = 114;
    private static final int QRCODE_CANCEL = 115;
    private static final int CERTIFICATION_SUCCESS = 116;
    private static final int CERTIFICATION_CANCEL = 117;
    private static final int CERTIFICATION_FAILED = 118;
    private static final int AUTO_LOGIN = 119;

    public static int getInitCode(ResultCode result) {
        return result == ResultCode.RESULT_CODE_SUCCESS ? INIT_SUCCESS : INIT_FAILED;
    }

    // A cancelled login is reported as failed: the channel layer knows no other login outcome.
    public static int getLoginCode(ResultCode result) {
        return result == ResultCode.RESULT_CODE_SUCCESS ? LOGIN_SUCCESS : LOGIN_FAILED;
    }

    public static int getLogoutCode(ResultCode result) {
        return result == ResultCode.RESULT_CODE_SUCCESS ? LOGOUT_SUCCESS : LOGOUT_FAILED;
    }

    public static int getUsercenterInitCode(ResultCode result) {
        return getUsercenterCode(result);
    }

    public static int getUsercenterCode(ResultCode result) {
        return result == ResultCode.RESULT_CODE_SUCCESS ? USERCENTER_SUCCESS : USERCENTER_FAILED;
    }

    public static int getPayCode(ResultCode result) {
        return pick(result, PAY_SUCCESS, PAY_FAILED, PAY_CANCEL);
    }

    public static int getFAQCode(ResultCode result) {
        return result == ResultCode.RESULT_CODE_SUCCESS ? FAQ_SUCCESS : FAQ_FAILED;
    }

    public static int getQrcodeLogin(ResultCode result) {
        return pick(result, QRCODE_SUCCESS, QRCODE_FAILED, QRCODE_CANCEL);
    }

    public static int getCertification(ResultCode result) {
        return pick(result, CERTIFICATION_SUCCESS, CERTIFICATION_FAILED, CERTIFICATION_CANCEL);
    }

    private static int pick(ResultCode result, int success, int failed, int cancel) {
        if (result == ResultCode.RESULT_CODE_SUCCESS) {
            return success;
        }
        return result == ResultCode.RESULT_CODE_CANCEL ? cancel : failed;
    }

    public static String getContentByCode(int code) {
        switch (code) {
            case INIT_SUCCESS:
                return "初始化成功";
            case INIT_FAILED:
                return "初始化失败";
            case LOGIN_SUCCESS:
                return "登录成功";
            case LOGIN_FAILED:
                return "登录失败";
            case LOGOUT_SUCCESS:
                return "注销成功";
            case LOGOUT_FAILED:
                return "注销失败";
            case USERCENTER_SUCCESS:
                return "个人中心成功";
            case USERCENTER_FAILED:
                return "个人中心失败";
            case PAY_SUCCESS:
                return "支付成功";
            case PAY_FAILED:
                return "支付失败";
            case PAY_CANCEL:
                return "支付取消";
            case FAQ_FAILED:
                return "客服打开失败";
            case FAQ_SUCCESS:
                return "打开客服";
            case QRCODE_SUCCESS:
                return "扫码登录成功";
            case QRCODE_FAILED:
                return "扫码登录失败";
            case QRCODE_CANCEL:
                return "扫码登录取消";
            case CERTIFICATION_SUCCESS:
                return "实名认证成功";
            case CERTIFICATION_CANCEL:
                return "实名认证取消";
            case CERTIFICATION_FAILED:
                return "实名认证失败";
            case AUTO_LOGIN:
                return "自动登录";
            default:
                return "";
        }
    }
}
