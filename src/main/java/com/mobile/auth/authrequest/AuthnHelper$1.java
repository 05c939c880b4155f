/*
 * Scheduled task behind the loginAuth request: runTask checks the helper's context, app id and key
 * with requestConfig under the name loginAuth and flag 1. Only when that check returns true does
 * it log the helper's timeout and call startAuth with "3". Any Throwable goes to
 * ExceptionProcessor, and a Throwable thrown by that call is passed to it once more.
 */
package com.mobile.auth.authrequest;

import android.content.Context;

import com.mobile.auth.business.ResultListener;
import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.utils.LogUtils;
import com.mobile.auth.utils.TaskScheduler;

class AuthnHelper$1 extends TaskScheduler.Task {
    final com.cmic.sso.sdk.a_2 config;
    final AuthnHelper helper;
    final AuthListener listener;

    AuthnHelper$1(AuthnHelper authnHelper, Context context, com.cmic.sso.sdk.a_2 baseConfig, com.cmic.sso.sdk.a_2 requestConfig, AuthListener authListener) {
        // baseConfig goes only to the superclass; runTask uses the separately kept requestConfig.
        super(context, baseConfig);
        this.helper = authnHelper;
        this.config = requestConfig;
        this.listener = authListener;
    }

    @Override
    protected void runTask() {
        try {
            if (AuthnHelper.checkParams(this.helper, AuthnHelper.getContext(this.helper), this.config, AuthnHelper.getAppId(this.helper), AuthnHelper.getAppKey(this.helper), "loginAuth", 1, (ResultListener) this.listener)) {
                LogUtils.log("AuthnHelper", "超时时间：" + this.helper.getTimeout());
                AuthnHelper.startAuth(this.helper, String.valueOf(3), this.config, this.listener);
            }
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
    }
}
