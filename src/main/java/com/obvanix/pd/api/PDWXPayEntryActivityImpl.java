/*
 * Receives WeChat SDK pay responses for the activity it is attached to. onCreate and onNewIntent
 * pass the intent to the SDK, which calls onResp. Responses of type 5 are reported through
 * PDReflectResult.callBackPay with a matching toast. Every response then finishes the activity on
 * the UI thread.
 */
package com.obvanix.pd.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import auth.ResourcesUtil;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.PDWXInterface;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.share.PDShareCallback;

/**
 * 微信支付回调处理
 */

public class PDWXPayEntryActivityImpl implements PDWXInterface, IWXAPIEventHandler {


    private IWXAPI api;
    private String tag = "PDWXPayEntryImpl";

    private Activity mActivity;

    @Override
    public void onCreate(Activity mActivity, Bundle savedInstanceState) {
        this.mActivity = mActivity;
        // Exceptions from creating the SDK object or handling the intent are not caught here, so
        // they propagate out of onCreate.
        api = WXAPIFactory.createWXAPI(mActivity, PDManager.getInstance().getPdInfo().getWxKey());
        api.handleIntent(mActivity.getIntent(), this);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Stores the new intent before handing it to the SDK; api is null only if onCreate never
        // reached its assignment.
        activity.setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    /**
     * Requests are ignored and, unlike responses, do not close the activity.
     */
    @Override
    public void onReq(BaseReq PBaseReq) {
    }

    @Override
    public void onResp(final BaseResp PBaseResp) {

        Log.d(tag, "onPayFinish, errCode = " + PBaseResp.errCode);
        // The pay result, the toast and finish all run on the UI thread, where Toast must be
        // shown.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PBaseResp.getType() == 5) {
                    if (PBaseResp.errCode == 0) {
                        // 支付成功
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
                        Toast.makeText(mActivity, mActivity.getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_success")), Toast.LENGTH_SHORT).show();
                    } else if (PBaseResp.errCode == -2) {
                        // 取消
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
                        Toast.makeText(mActivity, mActivity.getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_cancel")), Toast.LENGTH_SHORT).show();
                    } else {
                        // Any code other than 0 and -2 is reported as failure, with the fail
                        // toast.
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
                        Toast.makeText(mActivity, mActivity.getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_fail")), Toast.LENGTH_SHORT).show();
                    }
                }
                mActivity.finish();
            }
        });

    }

    /**
     * Pay responses use no share callback, so this does nothing.
     */
    @Override
    public void setMypdShareCallback(PDShareCallback mypdShareCallback) {

    }
}
