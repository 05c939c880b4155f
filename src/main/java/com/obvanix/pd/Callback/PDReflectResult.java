/*
 * Turns the outcome of each SDK flow into one formatted string and delivers it to a single
 * registered handler. Each callBack method maps a ResultCode to an integer code through PDMessage,
 * looks up that code's text with PDMessage.getContentByCode, formats the pair with PDResultHandle,
 * and hands the string to callBackResult, which logs it and forwards it to mHandleCallback.
 * setHandleCallback must run before any callBack method, because callBackResult calls the stored
 * handler without a null check. A successful login also records the session in PDManager and
 * SPUtils before the result is reported.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDMessage;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * Sdk 回调结果
 */
public class PDReflectResult {
    //回调设置
    private static OnPDHandleCallback mHandleCallback;
    
    /**
     * Every callBack method ends here, so logging and delivery happen in one place; a null
     * mHandleCallback throws NullPointerException.
     */
    private static void callBackResult(String result) {
        PDLog.d("callBackResult = " + result);
        mHandleCallback.onCommonResult(result);
    }
    
    /**
     * 初始化回调
     */
    public static void callBackInit(ResultCode result) {
        // Init reports no extra data, so the data field is the empty string.
        int initCode = PDMessage.getInitCode(result);
        String resultStr = PDResultHandle.getCommonResult(initCode, PDMessage.getContentByCode(initCode), "");
        callBackResult(resultStr);
    }
    
   
    /**
     * 登录界面回调
     *
     * @param result
     * @param args
     */
    public static void callBackLogin(ResultCode result, Bundle args) {
        // The bundle's user fields are read only on success; every outcome still reaches the
        // result callback below.
        if (result == ResultCode.RESULT_CODE_SUCCESS) {
            String userId = args.getString("userid");
            String token = args.getString("token");
            String account = args.getString("account_id");
            // A missing nickname key falls back to the literal text "nickname", which is then
            // saved and shown in the welcome toast.
            String nickname = args.getString("nickname", "nickname");
            //初始化游戏信息
            String channel_oid = PDManager.getInstance().getPdInfo().getChannelId();
            String account_type = args.getString("account_type");
            PDGanmeInfo pdGanmeInfo = new PDGanmeInfo(userId, token, channel_oid);
            // The game info is stored before the float window check, the saved user info and the
            // welcome toast that follow.
            PDManager.getInstance().setPdGameInfo(pdGanmeInfo);
            PDFloatWindowsManger.CheckPopWinows();
            SPUtils.setUserInfoSP(token, userId, account, nickname);
            PDManager.getInstance().showWelcomeToast(account_type, nickname);
        }
        //回调结果
        int loginCode = PDMessage.getLoginCode(result);
        // Unlike the other callbacks, login passes the whole bundle to the formatter rather than
        // its toString().
        String resultStr = PDResultHandle.getLoginResult(loginCode, PDMessage.getContentByCode(loginCode), args);
        callBackResult(resultStr);
    }
    
    /**
     * 登出回调
     *
     * @param result
     * @param args
     */
    public static void callBackLogout(ResultCode result, Bundle args) {
        int logoutCode = PDMessage.getLogoutCode(result);
        // The bundle's toString() becomes the data field, so args must not be null here.
        String resultStr = PDResultHandle.getCommonResult(logoutCode, PDMessage.getContentByCode(logoutCode), args.toString());
        callBackResult(resultStr);
    }
    
    
    /**
     * 自动登录回调
     *
     * @param args
     */
    public static void callBackAutoLogin(Bundle args) {
        // Auto login uses the fixed code 119 instead of mapping a ResultCode, and args is never
        // read.
        String resultStr = PDResultHandle.getCommonResult(119, PDMessage
                .getContentByCode(119), "");
        callBackResult(resultStr);
    }
    
    /**
     * 个人中心初始回调
     *
     * @param result
     * @param args
     */
    public static void callBackUserInitCenter(ResultCode result, Bundle args) {
        int initCode = PDMessage.getUsercenterInitCode(result);
        String resultStr = PDResultHandle.getCommonResult(initCode, PDMessage.getContentByCode(initCode), args.toString());
        callBackResult(resultStr);
    }
    
    /**
     * 个人中心回调
     *
     * @param result
     * @param args
     */
    public static void callBackUserCenter(ResultCode result, Bundle args) {
        int usercenter = PDMessage.getUsercenterCode(result);
        String resultStr = PDResultHandle.getCommonResult(usercenter, PDMessage.getContentByCode(usercenter), args.toString());
        callBackResult(resultStr);
    }
    
    public static void callBackPay(ResultCode resultCode) {
        int payCode = PDMessage.getPayCode(resultCode);
        // The pay result carries only code and text, with no extra data.
        String resultStr = PDResultHandle.getPayResult(payCode, PDMessage.getContentByCode(payCode));
        callBackResult(resultStr);
    }
    
   
    
    /**
     * 扫码登录回调
     *
     * @param resultCode
     * @param extras
     */
    public static void callBackQrCodeLogin(ResultCode resultCode, Bundle extras) {
        int qrcodeLogin = PDMessage.getQrcodeLogin(resultCode);
        String resultStr = PDResultHandle.getCommonResult(qrcodeLogin, PDMessage.getContentByCode(qrcodeLogin), extras.toString());
        callBackResult(resultStr);
    }
    
    public static void callBackFAQ(ResultCode resultCode, Bundle extras) {
        int faq = PDMessage.getFAQCode(resultCode);
        String resultStr = PDResultHandle.getCommonResult(faq, PDMessage.getContentByCode(faq), extras.toString());
        callBackResult(resultStr);
    }
    
    /**
     * 实名制回调
     *
     * @param resultCode
     * @param extras
     */
    public static void callBackCertification(ResultCode resultCode, Bundle extras) {
        int type = PDMessage.getCertification(resultCode);
        String code = PDMessage.getContentByCode(type);
        String certype = extras.getString("certype", "");
        String errorMessage = extras.getString("errorMessage", "");
        // A non-empty errorMessage overrides the table text: "" keeps the text for the mapped
        // code, while "timeout" would be sent as "timeout".
        String message =  TextUtils.isEmpty(errorMessage) ? code : errorMessage;
        // certype, defaulting to "", is sent as the data field.
        String resultStr = PDResultHandle.getCommonResult(type, message, certype);
        callBackResult(resultStr);
    }
    
    /**
     * Only one handler is kept; a later call replaces the earlier one.
     */
    public static void setHandleCallback(OnPDHandleCallback callback) {
        mHandleCallback = callback;
    }
}
