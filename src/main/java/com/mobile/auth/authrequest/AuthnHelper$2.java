/*
 * Scheduled task behind the mobileAuth request: when runTask executes, checkParams validates the
 * helper's context, app id and key with requestConfig, and a true result leads to a timeout log
 * line and a startAuth call. Any Throwable from these steps is sent to ExceptionProcessor, which
 * is called again if it throws itself.
 */
package com.mobile.auth.authrequest;

import android.content.Context;

import com.mobile.auth.business.ResultListener;
import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.utils.LogUtils;
import com.mobile.auth.utils.TaskScheduler;

class AuthnHelper$2 extends TaskScheduler.Task {
    final com.cmic.sso.sdk.a_2 config;
    final AuthnHelper helper;
    final AuthListener listener;

    AuthnHelper$2(AuthnHelper authnHelper, Context context, com.cmic.sso.sdk.a_2 baseConfig, com.cmic.sso.sdk.a_2 requestConfig, AuthListener authListener) {
        super(context, baseConfig);
        this.helper = authnHelper;
        this.config = requestConfig;
        this.listener = authListener;
    }

    @Override
    protected void runTask() {
        try {
            // Only the mobileAuth name and flag 0 set this apart from the loginAuth task, which
            // passes flag 1; both give startAuth the string "3".
            if (AuthnHelper.checkParams(this.helper, AuthnHelper.getContext(this.helper), this.config, AuthnHelper.getAppId(this.helper), AuthnHelper.getAppKey(this.helper), "mobileAuth", 0, (ResultListener) this.listener)) {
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
