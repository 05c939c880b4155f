/*
 * Runs one login flow, chosen by the int argument "international_login", and reports the outcome
 * to the game through PDReflectResult, in most branches finishing the host activity afterwards.
 * onCreateView reads the arguments and posts dispatchLoginType 50 ms later on the main looper. The
 * static needShow flag guards that call, so the flow starts once until onDestroyView resets the
 * flag. Auto, guest and TapTap logins call the account API here and parse the returned JSON into
 * the static UserInfo fields; the SSO, WeChat and case-4 logins hand off to objects held by
 * PDSDKMainActivity. When onActivityResult brings back a verification ticket and rand, the same
 * loginType runs again with them attached.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import account.AccountInfo;
import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import api.account.UserAuthApi;
import request.CaptchaParams;
import request.LoginRequest2;
import model.ApiResponse;
import auth.CertificationUtils;
import auth.ResourcesUtil;
import auth.UserInfo;
import login.WeChatLogin;

public class LoginTypeDialog extends HideSystemUiDialogFragment {

    /**
     * These fields are static, so their values outlive any single instance. autoLogin fills token,
     * accountId, userId and accountType from the stored account, and handleLoginResponse then
     * replaces token and sets loginUserId from the server reply.
     */
    private static String token, accountId, userId, loginUserId, accountType;
    private Bundle arguments;
    /**
     * -1 means no flow was chosen. dispatchLoginType sets this field, and onActivityResult retries
     * only when it holds some other value.
     */
    private int loginType = -1;
    //taptap登录参数
    private String taptapName = "";
    /**
     * Filled in the TapTap onSuccess callback and read later by submitTapTapLogin and its
     * certification branch, so they must be set before that request is built.
     */
    private String taptapToken = "";
    private String taptapOpenId = "";
    /**
     * Static so the guard spans instances: after one dispatch, no instance dispatches again until
     * some instance's onDestroyView sets it back to true.
     */
    private static boolean needShow = true;
    private Activity activity;
    private View rootView;
    /**
     * Both stay empty until onActivityResult receives a verification result; after that they are
     * sent with guest registration and TapTap login requests.
     */
    private String verifyTicket = "";
    private String verifyRand = "";

    public static LoginTypeDialog newInstance(Bundle args) {
        LoginTypeDialog fragment = new LoginTypeDialog();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Handles the token login started by autoLogin. Unlike the guest path, success is reported
     * before saving. saveLogin gets userId from the stored account, while the bundle carries
     * loginUserId from the reply. The finally block finishes the activity on success and on
     * failure.
     */
    private void handleLoginResponse(String loginResultMsg) {
        try {
            JSONObject loginInfo = new JSONObject(loginResultMsg);
            Bundle bundle = new Bundle();
            token = loginInfo.getString("token");
            loginUserId = loginInfo.getString("userid");

            // org.json getString throws when a key is missing, so each of these keys is required,
            // and any gap turns the whole result into a failure.
            UserInfo.idCard = loginInfo.getString("idcard");
            UserInfo.isRealName = loginInfo.getString("isRealName");
            UserInfo.create = loginInfo.getString("create");
            UserInfo.extraInfo = loginInfo.getString("");
            UserInfo.certificate = loginInfo.getString("certificate");
            UserInfo.extraData = loginInfo.getString("");
            UserInfo.idToken = loginInfo.getString("id_token");
            // Optional key: when it is absent, UserInfo.millsec keeps its previous value.
            if (loginInfo.has("millsec"))
                UserInfo.millsec = loginInfo.getString("millsec");
            bundle.putString("token", token);
            bundle.putString("userid", loginUserId);
            // accountId and accountType come from the static fields that autoLogin sets, so this
            // method relies on autoLogin having run first.
            bundle.putString("account_id", accountId);
            bundle.putString("nickname", accountId);
            bundle.putString("account_type", accountType);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // When the manager is null, saving is skipped, but the success already reported
            // stands.
            if (LoginManager.getInstance() != null) {
                LoginManager.getInstance().saveLogin(accountId, token, userId, "ACCOUNT", accountType);
            }
        } catch (Exception e) {
            PDLog.e("");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        } finally {
            activity.finish();
        }
    }

    /**
     * A missing argument yields -1, so nothing runs and the dialog stays up. Any unlisted value,
     * such as 5, is stored in loginType but also starts nothing. For example, 6 calls
     * loginWithTapTap.
     */
    private void dispatchLoginType() {
        loginType = arguments.getInt("international_login", -1);

        PDLog.d("PDSDKLoginWithTypeFragment type:" + loginType);
        if (loginType == -1) {
            return;
        }
        switch (loginType) {
            case 0://自动登录
                autoLogin();
                break;
            case 2://qq登录
                loginWithSso();
                break;
            case 3://微信
                loginWithWechat();
                break;
            case 4:
                loginWithThirdPartyClient();
                break;
            case 6:
                loginWithTapTap();
                break;
            case 1://游客登录
                loginAsGuest();
                break;
        }
    }

    /**
     * Parses the guest registration reply. The account name comes from the reply, not from user
     * input, and serves as the account id, the nickname and the saved account name. saveLogin runs
     * before the success callback, and the activity is finished in every case.
     */
    private void handleGuestLoginResponse(String loginResultMsg) {
        try {
            JSONObject loginInfo = new JSONObject(loginResultMsg);
            Bundle bundle = new Bundle();
            String acc = loginInfo.getString("");
            loginInfo.getString("recode");
            acc = acc + "";
            String token = loginInfo.getString("token");
            String userid = loginInfo.getString("userid");

            UserInfo.idCard = loginInfo.getString("idcard");
            UserInfo.isRealName = loginInfo.getString("isRealName");
            UserInfo.create = loginInfo.getString("create");
            UserInfo.extraInfo = loginInfo.getString("");
            UserInfo.certificate = loginInfo.getString("certificate");
            UserInfo.extraData = loginInfo.getString("");
            UserInfo.idToken = loginInfo.getString("id_token");
            if (loginInfo.has("millsec"))
                UserInfo.millsec = loginInfo.getString("millsec");

            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", acc);
            bundle.putString("nickname", acc);
            bundle.putString("account_type", "guest_acc_type");
            LoginManager.getInstance().saveLogin(acc, token, userid, "ACCOUNT", "guest_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
        } catch (Exception e) {
            PDLog.e("");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        } finally {
            activity.finish();
        }
    }

    /**
     * A failed query is treated the same as having no saved account. Only the first returned entry
     * is checked, and a token login is attempted only when its state is 1. Every other branch
     * reports an empty auto-login bundle and finishes.
     */
    private void autoLogin() {
        List<AccountInfo> accountInfoList;

        try {
            accountInfoList = LoginManager.getInstance().getAccountManager().queryAccounts(5);
        } catch (Exception e) {
            PDLog.e(e);
            accountInfoList = new ArrayList<AccountInfo>();
        }

        if (accountInfoList.isEmpty()) {
            PDReflectResult.callBackAutoLogin(new Bundle());
            activity.finish();
        } else {
            if (accountInfoList.get(0).getState() == 1) {
                // Stored in the static fields so that handleLoginResponse can reuse accountId,
                // userId and accountType once the reply arrives.
                token = accountInfoList.get(0).getToken();
                accountId = accountInfoList.get(0).getAcc();
                userId = accountInfoList.get(0).getUserId();
                accountType = accountInfoList.get(0).getAccountType();
                // This main-looper Handler is passed to submitTokenLogin; any message it handles
                // ends the flow with an empty auto-login result.
                AccountApi.submitTokenLogin(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        PDReflectResult.callBackAutoLogin(new Bundle());
                        activity.finish();
                    }
                }, activity, token, userId, new ApiClient.Callback<ApiResponse>() {

                    @Override
                    public void onSuccess(int code, ApiResponse data) {
                        PDLog.d("auto login success");
                        // On success, the outcome goes through callBackLogin via
                        // handleLoginResponse, not through callBackAutoLogin.
                        handleLoginResponse(data.getData().toString());
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailed(int code, String message, Object payload) {
                        PDLog.e("auto login failed  " + code + " " + message);
                        // A 404 failure keeps the saved login. Any other failure code logs out
                        // first, and errors during logout are only logged. Both cases then report
                        // an empty result and finish.
                        if (code != 404) {
                            try {
                                if (LoginManager.getInstance() != null) {
                                    LoginManager.getInstance().logout();
                                }
                            } catch (Exception e) {
                                PDLog.e(e);
                            }
                        }
                        PDReflectResult.callBackAutoLogin(new Bundle());
                        activity.finish();
                    }
                });
            } else {
                PDReflectResult.callBackAutoLogin(new Bundle());
                activity.finish();
            }
        }
    }

    /**
     * The result arrives through the activity's qqListener. When SSO is not supported, only a
     * toast is shown: nothing is reported and the activity stays open.
     */
    private void loginWithSso() {
        if (PDSDKMainActivity.tencentApi.isSupportSSOLogin(activity)) {
            PDSDKMainActivity.tencentApi.login(activity, "all", ((PDSDKMainActivity) activity).qqListener);
        } else {
            PDLog.e("");
            Toast.makeText(activity,
                    activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_qq")),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The authorization outcome goes to PDSDKMainActivity.weiboAuthListener, not to this dialog.
     */
    private void loginWithThirdPartyClient() {
        PDSDKMainActivity.weiboApi.authorizeClient(activity, PDSDKMainActivity.weiboAuthListener);
    }

    private void loginWithTapTap() {
        List<String> scopeList = new ArrayList<>();
        scopeList.add("public_profile");
        // The list is copied into an array of the same size, because loginWithScopes takes the
        // scopes as a String array.
        String[] permissions = new String[scopeList.size()];
        TapTapLogin.loginWithScopes(activity, scopeList.toArray(permissions), new TapTapCallback<com.taptap.sdk.login.TapTapAccount>() {
            @Override
            public void onSuccess(com.taptap.sdk.login.TapTapAccount tapTapAccount) {
                taptapName = tapTapAccount.getName();
                taptapOpenId = tapTapAccount.getOpenId();
                // An empty TapTap name falls back to the text of the open id, which then serves as
                // the account id and nickname.
                if (TextUtils.isEmpty(taptapName)) {
                    taptapName = "" + taptapOpenId;
                }
                try {
                    JSONObject tokenJson = new JSONObject();
                    tokenJson.put("", tapTapAccount.getAccessToken().getKid());
                    tokenJson.put("tokenType", tapTapAccount.getAccessToken().getTokenType());
                    tokenJson.put("macKey", tapTapAccount.getAccessToken().getMacKey());
                    tokenJson.put("macAlgorithm", tapTapAccount.getAccessToken().getMacAlgorithm());
                    Set<String> scopes = tapTapAccount.getAccessToken().getScopes();
                    // Scopes are joined with commas and no trailing separator: {"public_profile",
                    // "email"} gives "public_profile,email". A null or empty set gives "".
                    if (scopes != null && scopes.size() > 0) {
                        StringBuffer sb = new StringBuffer("");
                        Iterator<String> iterator = scopes.iterator();
                        while (iterator.hasNext()) {
                            String scope = (String) iterator.next();
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(scope);
                        }
                        tokenJson.put("scopes", sb.toString());
                    } else {
                        tokenJson.put("scopes", "");
                    }
                    // The serialized JSON becomes the open token sent with the login request and
                    // passed on to the certification screen.
                    taptapToken = tokenJson.toString();
                    PDLog.d("taptap name: " + taptapName);
                    PDLog.d("taptap openId : " + taptapOpenId);
                    submitTapTapLogin();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                PDLog.d("taptap onCancel : ");
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_CANCEL, new Bundle());
                activity.finish();
            }

            @Override
            public void onFail(@NonNull TapTapException e) {
                PDLog.d("taptap onFail : " + e.getLocalizedMessage());
                Bundle bundle = new Bundle();
                bundle.putString("token", "errorToken");
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                activity.finish();
            }
        });
    }

    /**
     * Only sends the WeChat authorization request with scope snsapi_userinfo, and reports no
     * result itself. When WeChat is not installed, it only shows a toast.
     */
    private void loginWithWechat() {
        try {
            if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_pd_auth";
                PDSDKMainActivity.wxApi.sendReq(req);
            } else {
                PDLog.e("");
                Toast.makeText(activity,
                        activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_wechat")),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    protected void initViews(View rootView) {
    }

    /**
     * Must run before the runnable that scheduleLogin posts, because dispatchLoginType reads
     * arguments.
     */
    protected void readArguments() {
        arguments = getArguments();
    }

    protected void scheduleLogin() {
        // Posting with a 50 ms delay runs the dispatch on the main thread after onCreateView has
        // returned the view. needShow is cleared only after dispatchLoginType returns.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                PDLog.d("PDSDKLoginWithTypeFragment isNeedShow:" + needShow);
                if (needShow) {
                    dispatchLoginType();
                    needShow = false;
                }
            }
        }, 50);
    }

    /**
     * Public, so it can be called from outside the class as well as from the dispatch. The loading
     * overlay is shown with a null dismiss listener, and both callbacks hide it before handling
     * the result. The captcha fields are empty unless onActivityResult stored a verification
     * result first.
     */
    public void loginAsGuest() {
        ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_logining")), null);
        CaptchaParams p = new CaptchaParams();
        p.setTicket(verifyTicket);
        p.setRand(verifyRand);
        UserAuthApi.registerGuest(activity, p, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int code, ApiResponse data) {
                PDLog.d("guest login success");
                ((PDSDKMainActivity) activity).hideLoading();
                handleGuestLoginResponse(data.getData().toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(int code, String message, Object payload) {
                PDLog.e("guest login failed " + code + " " + message);
                ((PDSDKMainActivity) activity).hideLoading();
                // Any registration failure reports FAIL with token "errorToken" and finishes.
                Bundle bundle = new Bundle();
                bundle.putString("token", "errorToken");
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                activity.finish();
            }
        });
    }

    /**
     * Only the request and result codes tested here are handled. The ticket and rand are stored
     * both in this dialog and in WeChatLogin, and then the flow for loginType runs again. Types 2
     * and 4 continue through doQqComplete and doWeiboLogin instead of restarting. A null intent
     * throws inside the try and is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10861 && resultCode == 10862) {
            try {
                verifyTicket = data.getStringExtra("vertify_ticket");
                verifyRand = data.getStringExtra("vertify_rand");
                WeChatLogin.getInstance().setAccessToken(verifyTicket);
                WeChatLogin.getInstance().setAuthCode(verifyRand);
                if (loginType != -1) {
                    switch (loginType) {
                        case 0://自动登录
                            autoLogin();
                            break;
                        case 2://qq登录
                            ((PDSDKMainActivity) activity).doQqComplete();
                            break;
                        case 3://微信
                            WeChatLogin.getInstance().startWeChatLogin(activity);
                            break;
                        case 4:
                            ((PDSDKMainActivity) activity).doWeiboLogin();
                            break;
                        case 6:
                            submitTapTapLogin();
                            break;
                        case 1://游客登录
                            loginAsGuest();
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the TapTap open token together with any stored ticket and rand. Success follows the
     * same parse, save and report pattern as the other logins, uses the TapTap name as the account
     * id, and finishes the activity in finally.
     */
    private void submitTapTapLogin() {
        try {
            LoginRequest2 request = new LoginRequest2();
            request.setLoginType("taptap");
            request.setOpenToken(taptapToken);
            request.setTicket(verifyTicket);
            request.setRand(verifyRand);
            AccountApi.loginByOpenInfo(activity, request, new ApiClient.Callback<ApiResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int code, ApiResponse data) {
                    PDLog.i("taptap open login success");
                    try {
                        // The analytics event with result 1 is logged before parsing, so it is
                        // recorded even when parsing then fails.
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc", "{\"result\":\"1\",\"Method\":\"taptap\"}");
                        JSONObject loginInfo = new JSONObject(data.getData().toString());
                        String token = loginInfo.getString("token");
                        String userid = loginInfo.getString("userid");
                        UserInfo.idCard = loginInfo.getString("idcard");
                        UserInfo.isRealName = loginInfo.getString("isRealName");
                        UserInfo.create = loginInfo.getString("create");
                        UserInfo.extraInfo = loginInfo.getString("");
                        UserInfo.certificate = loginInfo.getString("certificate");
                        UserInfo.extraData = loginInfo.getString("");
                        UserInfo.idToken = loginInfo.getString("id_token");
                        if (loginInfo.has("millsec"))
                            UserInfo.millsec = loginInfo.getString("millsec");
                        Bundle bundle = new Bundle();
                        bundle.putString("token", token);
                        bundle.putString("userid", userid);
                        bundle.putString("account_id", taptapName);
                        bundle.putString("nickname", taptapName);
                        bundle.putString("account_type", "taptap_acc_type");
                        LoginManager.getInstance().saveLogin(taptapName, token, userid, "ACCOUNT", "taptap_acc_type");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    } finally {
                        activity.finish();
                    }
                }

                @Override
                public void onFailed(int code, String message, Object payload) {
                    // The failure event carries the numeric code as its reason.
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc", "{\"result\":\"0\",\"Method\":\"taptap\",\"reason\":\"" + code + "\"}");
                    PDLog.e("PDOpenLogin failed " + code);
                    switch (code) {
                        // This code is only logged: no result is reported and the activity stays
                        // open.
                        case 10112608:
                            break;
                        // This code opens the certification fragment with the TapTap identity and
                        // a flag read from the payload, which is cast to JSONObject. The activity
                        // is not finished here.
                        case 10112609:
                            Bundle bundle = new Bundle();
                            String openid = taptapOpenId;
                            String openToken = taptapToken;
                            String loginname = taptapName;
                            JSONObject json = (JSONObject) payload;
                            String certificationFlag = CertificationUtils.getCertificationFlag(json);
                            bundle.putInt("content_type", 1020);
                            bundle.putString("open_id", openid);
                            bundle.putString("login_name", loginname);
                            bundle.putString("open_token", openToken);
                            bundle.putString("certification_flag", certificationFlag);
                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                            break;
                        // Any other code reports FAIL with token "errorToken" and finishes.
                        default:
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle1);
                            activity.finish();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            activity.finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Must be set before onCreateView, which inflates the layout with this activity.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readArguments must come before scheduleLogin so that the posted dispatch finds the
        // arguments.
        rootView = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_login_with_type", activity), container, false);
        initViews(rootView);
        readArguments();
        scheduleLogin();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the static flag lets the next dialog instance dispatch its login once.
        if (!needShow) {
            needShow = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
