/*
 * Runs a two-step QR code login. PdhandleqrcodeConfirm saves the uuid, customParam and Context in
 * static fields and sends a confirm request. When the response JSON has code 1, it opens
 * PDSDKMainActivity through doQRLoginConfirm. PdhandleqrcodeLogin reuses those same static fields
 * for the login request, so it must run after a confirm call; before that, all three fields are
 * null. Any other code, any unparsable response, and any failed request all report
 * RESULT_CODE_FAIL with an empty Bundle through PDReflectResult.callBackQrCodeLogin.
 */
package com.obvanix.pd.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.utils.LogUtils.PDLog;

import api.account.ApiClient;
import api.account.QrRequests;

import org.json.JSONObject;

public class PdQrcode {

    /**
     * Shared state set only by PdhandleqrcodeConfirm and read by PdhandleqrcodeLogin. A later
     * confirm call overwrites what an earlier one stored.
     */
    private static String myUuid;
    private static String myCustomParams;
    private static Context mContext;

    // 本地窗口特殊消息定义
    public static final String PD_QRCODE_LOGIN_ERROR_MSG = "sdk登录确认时出错";
    public static final String PD_QRCODE_LOGIN_SUCCESS_MSG = "sdk登录成功";
    public static final String PD_QRCODE_CONFIRM_ERROR_MSG = "扫码确认时出错";
    private static PDQrcodeLoginCallback mPdQrcodeLoginCallback;


    /****
     * uuid 和 customParam 存到静态变量, 供之后的 PdhandleqrcodeLogin 使用
     */
    public static void PdhandleqrcodeConfirm(Context mContext, Bundle extraDataBundle) {
        // Bundle.getString returns null for a missing key, so a Bundle without customParam or uuid
        // sends null values to the request.
        myCustomParams = extraDataBundle.getString("customParam");
        myUuid = extraDataBundle.getString("uuid");
        PdQrcode.mContext = mContext;
        QrRequests.confirmQrLogin(mContext, myUuid, myCustomParams, new ApiClient.Callback<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, String json) {
                PDLog.d("result :" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing or non-numeric "code" throws a JSONException, which the catch
                    // below turns into a failure report.
                    int loginCode = jsonObject.getInt("code");
                    //达到触发条件
                    if (loginCode == 1) {
                        //打开扫码确认界面
                        doQRLoginConfirm(PdQrcode.mContext, extraDataBundle);
                    } else {
                        PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                }
            }

            @Override
            public void onFailed(int e, String msg, Object o) {
                PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
            }
        });
    }

    public static void PdhandleqrcodeLogin() {

        // Uses the Context, uuid and customParam stored by the last PdhandleqrcodeConfirm call;
        // there are no parameters of its own.
        QrRequests.loginByQr(mContext, myUuid, myCustomParams, new ApiClient.Callback<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, String json) {
                PDLog.d("result :" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int loginCode = jsonObject.getInt("code");
                    //达到触发条件
                    if (loginCode == 1) {
                        // Success is reported only when the server code is exactly 1. For example,
                        // code 0 or 2 reports RESULT_CODE_FAIL.
                        PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
                    } else {
                        PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                }
            }

            // A failed request reports a failure to the caller, like the confirm step.
            @Override
            public void onFailed(int e, String msg, Object o) {
                PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
            }
        });
    }

    public static void doQRLoginConfirm(Context context, Bundle extraDataBundle) {
        try {
            Intent intent = new Intent(context, PDSDKMainActivity.class);
            // Writes into the caller's Bundle, so the same object keeps content 1011 afterwards.
            extraDataBundle.putInt("content", 1011);
            // getString with a default returns "" when the key is absent or holds null, so the
            // activity always reads non-null customParam and uuid strings.
            extraDataBundle.putString("customParam", extraDataBundle.getString("customParam", ""));
            extraDataBundle.putString("uuid", extraDataBundle.getString("uuid", ""));
            intent.putExtras(extraDataBundle);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception while building or starting the intent is only logged, and no result
            // callback follows.
            PDLog.e(e);
        }
    }
}
