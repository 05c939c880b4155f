/*
 * Receives WeChat pay results, closes the activity, and for pay responses reports success, cancel
 * or failure through PDReflectResult.callBackPay with a matching toast. onNewIntent reuses the api
 * created in onCreate.
 */
package com.obvanix.yjqy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import auth.ResourcesUtil;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WeChat key comes from PDManager's PD info; any exception here is not caught.
        api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(final BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// Reporting, the toast and finish all run on the UI thread, so the activity closes only
		// after the result is reported.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
					// errCode 0 matches ERR_OK and -2 matches ERR_USER_CANCEL; any other code,
					// such as -1, is reported as failure.
					if (resp.errCode == 0) {
						PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
						Toast.makeText(WXPayEntryActivity.this,  getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_success")), Toast.LENGTH_SHORT).show();
					} else if (resp.errCode == -2) {
						PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
						Toast.makeText(WXPayEntryActivity.this,  getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_cancel")), Toast.LENGTH_SHORT).show();
					} else {
						PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
						Toast.makeText(WXPayEntryActivity.this,  getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_fail")), Toast.LENGTH_SHORT).show();
					}
				} 
				// Responses that are not pay results are ignored, but they still close the
				// activity.
				WXPayEntryActivity.this.finish();
			}
		});
		
	}
}
