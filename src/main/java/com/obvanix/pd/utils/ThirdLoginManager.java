/*
 * A single eager instance that sends an open-token login request and converts the result into
 * LoginCallBack calls: code 0 with the data's string form on success, and -2 with a fixed message
 * on failure.
 */
package com.obvanix.pd.utils;

import android.content.Context;

import com.obvanix.pd.Callback.LoginCallBack;
import com.obvanix.pd.account.AccountRequests;
import com.obvanix.pd.account.NetworkCallbacks.ResultCallback;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.utils.LogUtils.PDLog;

public class ThirdLoginManager {

    private static final ThirdLoginManager instance = new ThirdLoginManager();

    private ThirdLoginManager(){

    }

    public static ThirdLoginManager getInstance() {
        return instance;
    }

    /**
     * A null callBack makes both outcomes silent, because each branch checks for it.
     */
    public void thirdTokenLogin(Context mCtx, String product, String jwt, final LoginCallBack callBack){

        AccountRequests.loginByOpenToken(mCtx,product, jwt, new ResultCallback<LoginResult>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int responseCode, LoginResult successData) {

                if(callBack != null){
                    // successData.getData() is dereferenced, so a success without data throws
                    // here.
                    PDLog.d("requestThirdTokenLogin() onSuccess:" + successData.getData().toString());
                    callBack.onSuccess(0,"一键登录成功",successData.getData().toString());
                }
            }

            @Override
            public void onFailed(int responseCode, String errorMessage, Object errorData) {
                if(callBack != null){
                    PDLog.d("requestThirdTokenLogin()回调失败");
                    // The server's response code and error message are dropped; callers always see
                    // -2.
                    callBack.onFailed(-2,"一键登录请求billing失败");
                }
            }
        });
    }

}
