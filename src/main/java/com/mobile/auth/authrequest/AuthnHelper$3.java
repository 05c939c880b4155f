/*
 * Scheduled task that runs a two-step login through AuthBusiness on the helper's shared auth
 * config. runTask tags that config with a caller value, then calls requestLogin; a "103000" result
 * chains into requestToken, whose outcome is tracked as a click success or failure event before it
 * is reported. Either path calls callBackResult and then releases the helper's request handle.
 * Each level catches Throwable and passes it to ExceptionProcessor, calling it again if that
 * throws.
 */
package com.mobile.auth.authrequest;

import android.text.TextUtils;

import com.mobile.auth.business.AuthBusiness;
import com.mobile.auth.business.BusinessCallback;
import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.utils.EventUtils;
import com.mobile.auth.utils.RequestUtils;
import com.mobile.auth.utils.TaskScheduler;

import org.json.JSONObject;

class AuthnHelper$3 extends TaskScheduler.Task {
    final AuthBusiness task;
    final AuthnHelper helper;

    AuthnHelper$3(AuthnHelper authnHelper, AuthBusiness task) {
        this.helper = authnHelper;
        this.task = task;
    }

    @Override
    protected void runTask() {
        try {
            // The caller entry is written before requestLogin, so the config handed to it already
            // carries that value.
            AuthnHelper.getAuthConfig(this.helper).b("caller", "com.cmic.sso.sdk.activity.LoginAuthActivity;");
            this.task.requestLogin(AuthnHelper.getAuthConfig(this.helper), String.valueOf(3), new BusinessCallback() {
                @Override
                public void onResult(String resultCode, String data, com.cmic.sso.sdk.a_2 config, JSONObject jsonObject) {
                    try {
                        if ("103000".equals(resultCode)) {
                            // On success of the first step, request the token and report the combined result
                            AuthnHelper$3.this.task.requestToken(AuthnHelper.getAuthConfig(AuthnHelper$3.this.helper), new BusinessCallback() {
                                @Override
                                public void onResult(String resultCode1, String data1, com.cmic.sso.sdk.a_2 config1, JSONObject jsonObject1) {
                                    try {
                                        // startTime comes from the login step's config, not
                                        // config1; when it is 0 the following b call is skipped,
                                        // otherwise it gets current time minus startTime, e.g. a
                                        // start of 1000 at time 1500 gives 500.
                                        long startTime = config.b("loginTime");
                                        if (startTime != 0) {
                                            config.b("loginTime", System.currentTimeMillis() - startTime);
                                        }
                                        String phonescrip = config.c("phonescrip");
                                        // Inside this branch resultCode is always "103000", so the
                                        // event rests on phonescrip alone: null or empty tracks
                                        // authClickFailed.
                                        if ("103000".equals(resultCode) && !TextUtils.isEmpty(phonescrip)) {
                                            EventUtils.track("authClickSuccess");
                                        } else {
                                            EventUtils.track("authClickFailed");
                                        }
                                        // The token step's own code, data, config1 and JSON are
                                        // reported, and the request handle is released only after
                                        // callBackResult returns.
                                        AuthnHelper.callBackResult(AuthnHelper$3.this.helper, resultCode1, data1, config1, jsonObject1);
                                        RequestUtils.release(AuthnHelper.getRequestHandle(AuthnHelper$3.this.helper));
                                    } catch (Throwable e) {
                                        try {
                                            ExceptionProcessor.processException(e);
                                        } catch (Throwable e2) {
                                            ExceptionProcessor.processException(e2);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Any code other than "103000" skips requestToken and the click
                            // events; the login step's own result is reported instead.
                            AuthnHelper.callBackResult(AuthnHelper$3.this.helper, resultCode, data, config, jsonObject);
                            RequestUtils.release(AuthnHelper.getRequestHandle(AuthnHelper$3.this.helper));
                        }
                    } catch (Throwable e) {
                        try {
                            ExceptionProcessor.processException(e);
                        } catch (Throwable e2) {
                            ExceptionProcessor.processException(e2);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
    }
}
