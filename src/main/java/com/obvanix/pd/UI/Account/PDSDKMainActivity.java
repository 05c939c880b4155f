/*
 * Hosts the SDK's login, account, payment and real-name dialogs as fragments stacked on one
 * activity, and runs the QQ and Weibo third-party login flows. onCreate first picks an opening
 * dialog from the intent's int extra "content", then sets up the QQ, WeChat, Weibo and TapTap
 * SDKs. Every dialog switch goes through changeDialogFragment, which posts to the main looper. The
 * QQ and Weibo flows run in static methods and listeners that share static fields: an SDK result
 * arrives through onActivityResult, a listener stores it, a server login swaps it for an SDK
 * token, and a user-info request supplies the nickname. Every outcome is reported through
 * PDReflectResult and ends with a message to the instance handler, which either finishes the
 * activity or opens the certification dialog.
 */
package com.obvanix.pd.UI.Account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import account.AccountInfo;
import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import auth.AlipayResult;
import auth.CertificationUtils;
import auth.ResourcesUtil;
import auth.UserInfo;
import login.WeChatLogin;
import model.ApiResponse;
import request.OpenLoginRequest;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 承载对话框fragment的activity.
 */
public class PDSDKMainActivity extends BaseActivity {
    /**
     * WeChat API handle, rebuilt and registered with the WeChat key from PDManager's info on every
     * onCreate. Being static, it survives after this activity is gone.
     */
    public static IWXAPI wxApi;
    /**
     * Weibo API handle, rebuilt on every onCreate. onActivityResult forwards results to it only
     * once it is non-null.
     */
    public static IWBAPI weiboApi;
    /**
     * Listener for Weibo authorization, created fresh in each onCreate. Its callbacks fill the
     * static Weibo fields and then start doWeiboLogin.
     */
    public static WeiboAuthListener weiboAuthListener;
    /**
     * Last activity to run onCreate. The static QQ and Weibo flows use it as their context and
     * post their closing messages to its handler. It is null until the first onCreate, so those
     * flows require an activity to exist.
     */
    public static PDSDKMainActivity instance;
    /**
     * QQ SDK instance, created only when still null. One instance therefore serves every later
     * activity in the process.
     */
    public static Tencent tencentApi;
    /**
     * Weibo session data shared by the static flow: WeiboAuthListener.onComplete writes the token
     * and uid, the user-info callback writes the nickname, and doWeiboLogin and its failure branch
     * read all three.
     */
    private static String weiboAccessToken = "";
    private static String weiboUid = "";
    private static String weiboNickname = "";
    /**
     * Raw QQ authorization JSON. QqUiListener.onComplete stores it immediately before calling
     * doQqComplete, which reads it back; calling doQqComplete first would throw on null and take
     * the failure path.
     */
    private static JSONObject qqLoginResult;
    /**
     * Passed to Tencent.onActivityResultData so QQ results reach QqUiListener.
     */
    IUiListener qqListener = new QqUiListener();

    /**
     * Each dialog field holds the latest instance that changeDialogFragment built under its name.
     * A new call adds another instance and does not remove the earlier one.
     */
    private RealNameCertificationDialog aasCertificationFragment;
    private ChangeCertificationDialog aasChangeCertificationFragment;
    private LoginTypeDialog loginWithTypeFragment;
    private SmsCodeVerifyDialog smsCodeVerifyFragment;
    private QrLoginDialog thirdLoginQrCodeFragment;
    private UnderageNoticeDialog adultNoticeFragment;
    /**
     * Dialog that onActivityResult forwards results to. Every branch of changeDialogFragment sets
     * it except the adult notice one.
     */
    HideSystemUiDialogFragment currentFragment;
    private FragmentManager fragmentManager;
    /**
     * The intent's extras bundle, shared by most routes. Routing and the handler write keys into
     * it before it is passed to the next dialog, so keys from an earlier step stay visible to
     * later dialogs.
     */
    private Bundle args;
    /**
     * Name most recently passed to changeDialogFragment, including names no branch matches.
     * onBackPressed reads it.
     */
    private String currentFragmentName;
    private MainLoginDialog mainFragment;
    private AccountRegisterDialog registFragment;
    private AccountLoginDialog loginFragment;
    private LoginSpinnerDialog loginSpinnerFragment;
    private GuestLookupDialog temporaryAccountFragment;
    private AutoLoginDialog autoLoginFragment;
    private LoadingFragment loadingDialog;
    private PhoneRegisterDialog registerByPhoneFragment;
    private RetrievePwdFragment retrievePasswordFragment;
    private EmailRegisterDialog registerByEmailFragment;
    private GuestLoginDialog guestConfirmFragment;
    private FullscreenLoadingFragment loadingFragment;
    private ChangePasswordDialog changePasswordFragment;
    private PDSDKUserCenterFragment userCenterFragment;
    private PDSDKPayMainFragment payMainFragment;
    private ReloginDialogFragment wechatReLoginFragment;
    private CertificationDialog certificationFragment;
    private QrCodeConfirmDialog qrcodeLoginFragment;
    private GuestForbiddenPayDialog guestForbiddenPayFragment;

    // 内部Handler用来进行相关的UI操作
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Runs on the main looper because the activity is constructed on the main thread. what=1
        // handles an Alipay result map, what=2 finishes the activity, and what=3, 5 and 7 open the
        // certification dialog with open-login data.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // msg.obj must be a Map<String, String> of Alipay result fields; the cast is
                    // unchecked, so any other object fails here.
                    AlipayResult result = new AlipayResult((Map<String, String>) msg.obj);
                    result.parse();
                    String resultInfo = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    PDLog.i("alipay resultStatus: " + resultInfo);
                    // Every branch reports a pay result and then finishes, so a payment attempt
                    // always closes the activity.
                    if (TextUtils.equals(resultInfo, "9000")) {
                        Toast.makeText(
                                PDSDKMainActivity.this,
                                getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_success")),
                                Toast.LENGTH_SHORT).show();
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
                        finish();
                    } else if (TextUtils.equals(resultInfo, "8000")) {
                        // 表示支付结果确认中
                        Toast.makeText(
                                PDSDKMainActivity.this,
                                getString(ResourcesUtil.getStringId("pd_sdk_toast_paying")),
                                Toast.LENGTH_SHORT).show();
                        // The pending status is reported to the game with the same success code as
                        // 9000, so the caller cannot tell the two apart from this callback.
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
                        finish();
                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(
                                PDSDKMainActivity.this,
                                getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_fail")),
                                Toast.LENGTH_SHORT).show();
                        // Covers every status other than 9000 and 8000, including a missing one,
                        // because TextUtils.equals is null-safe.
                        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
                        finish();
                    }
                    break;

                case 2:
                    // Sent by every login branch that has finished reporting its result.
                    finish();
                    break;

                case 3:
                    String openId = msg.getData().getString("open_id");
                    String openToken = msg.getData().getString("open_token");
                    String certificationFlag = msg.getData().getString("certification_flag");
                    // Writes into the shared args field, then passes it to the certification
                    // dialog. Cases 3, 5 and 7 differ only in content_type (1010, 1014, 1015),
                    // which is how the dialog tells the login paths apart.
                    args.putInt("content_type", 1010);
                    args.putString("open_id", openId);
                    args.putString("open_token", openToken);
                    args.putString("certification_flag", certificationFlag);
                    changeDialogFragment("PDSDKCertificationFragment", args);
                    break;

                case 5:
                    // Posted by doWeiboLogin's failure path; the bundle carries the Weibo uid and
                    // access token as open_id and open_token.
                    String openIdWeibo = msg.getData().getString("open_id");
                    String openTokenWeibo = msg.getData().getString("open_token");
                    String certificationFlagWeibo = msg.getData().getString("certification_flag");
                    args.putInt("content_type", 1014);
                    args.putString("open_id", openIdWeibo);
                    args.putString("open_token", openTokenWeibo);
                    args.putString("certification_flag", certificationFlagWeibo);
                    changeDialogFragment("PDSDKCertificationFragment", args);
                    break;
                case 7:
                    // Posted by doQqComplete's failure path; the bundle carries the QQ openid and
                    // access token.
                    String openIdQQ = msg.getData().getString("open_id");
                    String openTokenQQ = msg.getData().getString("open_token");
                    String certificationFlagQQ = msg.getData().getString("certification_flag");
                    args.putInt("content_type", 1015);
                    args.putString("open_id", openIdQQ);
                    args.putString("open_token", openTokenQQ);
                    args.putString("certification_flag", certificationFlagQQ);
                    changeDialogFragment("PDSDKCertificationFragment", args);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Assigns the static token and returns the new value, so the assignment can be used inline.
     */
    static String setWeiboAccessToken(String accessToken) {
        return weiboAccessToken = accessToken;
    }

    /**
     * Forwards the unchanged intent extras as the dialog arguments.
     */
    private void showLoginWithTypeFragment() {
        changeDialogFragment("PDSDKLoginWithTypeFragment", args);
    }

    /**
     * 开始实名制切换认证流程
     */
    private void startAasChangeCertification() {

        // This local bundle shadows the args field, so the intent extras are not forwarded; the
        // dialog gets only the token and userid read from storage.
        Bundle args = new Bundle();

        String token = SPUtils.getLoginInfoSP("pdsdk_logininfo_token");
        String userId = SPUtils.getLoginInfoSP("pdsdk_logininfo_userid");

        // If either stored value is missing, the activity closes without showing a dialog and
        // without any PDReflectResult callback.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            PDLog.e("SP中用户缓存数据为空,不要进行实名制");
            finish();
        } else {
            args.putString("token", token);
            args.putString("userid", userId);
            changeDialogFragment("PDSDKAASChangeCertificationFragment", args);
        }
    }

    /**
     * 显示支付方式选择页面
     */
    private void showPayMainFragment() {
        changeDialogFragment("PDSDKPayMainFragment", args);
    }

    /**
     * 显示二维码登录界面
     */
    private void showQrcodeLoginFragment() {
        changeDialogFragment("PDSDKQrcodeLoginFragment", args);
    }

    /**
     * 开始实名制认证流程
     */
    private void startAasCertification() {

        // Same shadowing as the change flow: only the stored token and userid reach the dialog.
        Bundle args = new Bundle();

        String token = SPUtils.getLoginInfoSP("pdsdk_logininfo_token");
        String userId = SPUtils.getLoginInfoSP("pdsdk_logininfo_userid");

        // Missing login data ends the activity silently, with no result callback.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
            PDLog.e("SP中用户缓存数据为空,不要进行实名制");
            finish();
        } else {
            args.putString("token", token);
            args.putString("userid", userId);
            changeDialogFragment("PDSDKAASCertificationFragment", args);
        }
    }

    /**
     * Converts the stored QQ authorization into an SDK login. It validates qqLoginResult, loads
     * the token and openid into tencentApi, posts an open-login request, and on success fetches
     * the QQ nickname before saving the account. A missing JSON key lands in the outer catch,
     * which reports failure and finishes.
     */
    public static void doQqComplete() {

        PDLog.i("qqlogin doComplete");
        try {
            // getString throws JSONException when a key is absent, and that exception goes to the
            // outer catch at the end of this method.
            final String token = qqLoginResult.getString("access_token");
            String expires = qqLoginResult.getString("expires_in");
            final String openId = qqLoginResult.getString("openid");
            // If any of the three values is empty, nothing is sent, no callback fires and the
            // activity stays open.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                // Stores the session on the shared Tencent instance before the server request.
                tencentApi.setAccessToken(token, expires);
                tencentApi.setOpenId(openId);
                OpenLoginRequest request = new OpenLoginRequest();
                request.setType("qq");
                request.setToken(token);
                // Whatever WeChatLogin currently holds is attached to the QQ request as well;
                // doWeiboLogin does the same.
                request.setAccessToken(WeChatLogin.getInstance().getAccessToken());
                request.setAuthCode(WeChatLogin.getInstance().getAuthCode());

                // instance must be set by onCreate, because it is the request context and its
                // handler receives the closing messages.
                AccountApi.loginByOpenInfo(instance, request,
                        new ApiClient.Callback<ApiResponse>() {//客户端绑定账号接口
                            @Override
                            public void onSuccess(int httpsCode, ApiResponse data) {
                                PDLog.i("qq open login success");

                                try {

                                    MBILogManager.printGameEventLog(
                                            MBIServiceManager.getContext(),
                                            "LAR_threewaylogin_acc",
                                            "{\"result\":\"1\",\"Method\":\"QQ\"}");
                                    // The response payload is parsed as a JSON object. Every
                                    // getString below is required except millsec, so a missing key
                                    // goes to the catch, which reports failure.
                                    JSONObject content = new JSONObject(data.getData()
                                            .toString());
                                    final String gtoken = content.getString("token");
                                    final String userId = content.getString("userid");
                                    final String responseOpenId = content.getString("open_id");
                                    UserInfo.idCard = content.getString("idcard");
                                    UserInfo.isRealName = content.getString("isRealName");
                                    UserInfo.create = content.getString("create");
                                    UserInfo.isAdUser = content.getString("isAdUser");
                                    UserInfo.certificate = content.getString("certificate");
                                    UserInfo.aas = content.getString("aas");
                                    UserInfo.idToken = content.getString("id_token");
                                    // millsec is optional; without it UserInfo.millsec keeps its
                                    // previous value.
                                    if (content.has("millsec")) {
                                        UserInfo.millsec = content.getString("millsec");
                                    }

                                    // Uses the open_id returned by the SDK server, not the QQ
                                    // openid, together with the QQ access token. The gtoken and
                                    // userId captured above become the login result.
                                    AccountApi.fetchQqUserInfo(
                                            instance,
                                            responseOpenId,
                                            token,
                                            new ApiClient.Callback<JSONObject>() { // 获取用户信息接口

                                                @Override
                                                public void onSuccess(int httpsCode,
                                                                      JSONObject data) {
                                                    PDLog.i("qq request nick success");

                                                    try {

                                                        int ret = data.getInt("ret");
                                                        String nickName = data
                                                                .getString("nickname");
                                                        // A ret of 0 means success. Any other value, or a
                                                        // missing nickname key (which throws), reports
                                                        // failure with the token "errorToken".
                                                        if (0 == ret) {
                                                            Bundle args = new Bundle();
                                                            args.putString("token", gtoken);
                                                            args.putString("userid", userId);
                                                            // The QQ nickname fills both account_id and
                                                            // nickname, because no separate account name exists
                                                            // for QQ logins.
                                                            args.putString("account_id",
                                                                    nickName);
                                                            args.putString("nickname",
                                                                    nickName);
                                                            args.putString("account_type",
                                                                    "qq_acc_type");
                                                            // Records the account as type "qq_acc_type" with the
                                                            // SDK token and userid, before the success callback
                                                            // reaches the game.
                                                            LoginManager
                                                                    .getInstance()
                                                                    .saveLogin(
                                                                            nickName,
                                                                            gtoken,
                                                                            userId,
                                                                            "ACCOUNT",
                                                                            "qq_acc_type");

                                                            PDReflectResult.callBackLogin(
                                                                    ResultCode.RESULT_CODE_SUCCESS,
                                                                    args);
                                                        } else {
                                                            // Failure bundles carry the fixed token "errorToken"
                                                            // rather than leaving the key absent.
                                                            Bundle args = new Bundle();
                                                            args.putString("token", "errorToken");
                                                            PDReflectResult.callBackLogin(
                                                                    ResultCode.RESULT_CODE_FAIL,
                                                                    args);
                                                        }
                                                    } catch (Exception e) {
                                                        PDLog.e(e);
                                                        Bundle args = new Bundle();
                                                        args.putString("token", "errorToken");
                                                        PDReflectResult.callBackLogin(
                                                                ResultCode.RESULT_CODE_FAIL,
                                                                args);
                                                    }
                                                }

                                                @Override
                                                public void onFailed(int httpsCode, String errMsg,
                                                                     Object data) {
                                                    // Transport or server failure of the nickname
                                                    // request is reported the same way as a bad ret.
                                                    PDLog.e("qq request nick failed " + httpsCode
                                                            + " " + errMsg);
                                                    Bundle args = new Bundle();
                                                    args.putString("token", "errorToken");
                                                    PDReflectResult.callBackLogin(
                                                            ResultCode.RESULT_CODE_FAIL, args);
                                                }

                                                @Override
                                                public void onStart() {

                                                }
                                            });
                                } catch (Exception e) {
                                    // Reached when the open-login payload lacks a required key.
                                    // The nickname request is not started in that case.
                                    PDLog.e("登录失败，解析json异常");
                                    PDLog.e(e);
                                    Bundle args = new Bundle();
                                    args.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
                                }
                                // Posted right after the nickname request is started, whatever the
                                // outcome above. The activity can therefore finish before the
                                // nickname callback runs; that callback uses only captured values
                                // and static calls.
                                Message msg = new Message();
                                msg.what = 2;
                                instance.handler.sendMessage(msg);

                            }

                            @Override
                            public void onFailed(int httpsCode, String errMsg, Object data) {

                                // Logs the failed third-party login, with the failure code as the
                                // reason.
                                MBILogManager
                                        .printGameEventLog(
                                                MBIServiceManager.getContext(),
                                                "LAR_threewaylogin_acc",
                                                "{\"result\":\"0\",\"Method\":\"QQ\",\"reason\":\""
                                                        + httpsCode + "\"}");
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                PDLog.e("qq open login failed " + httpsCode + " " + errMsg);
                                // 10112609 需要实名认证; 10112608 不做处理
                                if (httpsCode == 10112609) {
                                    // Code 10112609 routes to handler case 7, which opens the
                                    // certification dialog.
                                    msg.what = 7;
                                    try {
                                        // Only checks that data's text parses as JSON. The cast on
                                        // the next statement requires data to actually be a
                                        // JSONObject, and either failure lands in the catch.
                                        new JSONObject(data.toString());
                                        bundle.putString("certification_flag",
                                                CertificationUtils.getCertificationFlag(
                                                        (JSONObject) data));
                                        bundle.putString("open_id", openId);
                                        bundle.putString("open_token", token);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析QQ验证json异常");
                                        // On a parse or cast error the method returns without
                                        // reporting a result or finishing, so the activity stays
                                        // open.
                                        return;
                                    }
                                    msg.setData(bundle);

                                    instance.handler.sendMessage(msg);
                                } else if (httpsCode != 10112608) {
                                    Bundle args = new Bundle();
                                    args.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
                                            args);
                                    msg.what = 2;
                                    instance.handler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onStart() {

                            }
                        });
            }
        } catch (Exception e) {
            // Catches missing authorization keys and exceptions thrown while building or sending
            // the request. It always reports failure and finishes.
            e.printStackTrace();
            Message msg = new Message();
            Bundle args = new Bundle();
            args.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
            msg.what = 2;
            instance.handler.sendMessage(msg);
        }

    }

    /**
     * Sends the stored Weibo access token to the SDK server. It runs only after WeiboAuthListener
     * has set the token, uid and nickname. On success it saves the account and reports it; on
     * failure it either opens certification, ignores the error, or reports failure and finishes.
     */
    public static void doWeiboLogin() {
        OpenLoginRequest request = new OpenLoginRequest();
        request.setType("weibo");
        // Reads the static token set through setWeiboAccessToken in WeiboAuthListener.onComplete.
        request.setToken(weiboAccessToken);
        request.setAccessToken(WeChatLogin.getInstance().getAccessToken());
        request.setAuthCode(WeChatLogin.getInstance().getAuthCode());
        AccountApi.loginByOpenInfo(instance, request,
                new ApiClient.Callback<ApiResponse>() {//客户端绑定账号接口
                    @Override
                    public void onSuccess(int httpsCode, ApiResponse data) {
                        PDLog.i("weibo open login success");

                        try {
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc", "{\"result\":\"1\",\"Method\":\"weibo\"}");
                            // Same required response keys as the QQ flow; millsec again stays
                            // optional.
                            JSONObject content = new JSONObject(data.getData().toString());
                            final String token = content.getString("token");
                            final String userId = content.getString("userid");
                            UserInfo.idCard = content.getString("idcard");
                            UserInfo.isRealName = content.getString("isRealName");
                            UserInfo.create = content.getString("create");
                            UserInfo.isAdUser = content.getString("isAdUser");
                            UserInfo.certificate = content.getString("certificate");
                            UserInfo.aas = content.getString("aas");
                            UserInfo.idToken = content.getString("id_token");
                            if (content.has("millsec")) {
                                UserInfo.millsec = content.getString("millsec");
                            }
                            Bundle args = new Bundle();
                            args.putString("token", token);
                            args.putString("userid", userId);
                            // The Weibo screen name fetched earlier serves as both account id and
                            // nickname.
                            args.putString("account_id", weiboNickname);
                            args.putString("nickname", weiboNickname);
                            args.putString("account_type", "sina_acc_type");
                            LoginManager.getInstance().saveLogin(weiboNickname, token, userId,
                                    "ACCOUNT", "sina_acc_type");

                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, args);
                            // Unlike the QQ flow, the closing message is sent only after the
                            // result has been reported, inside both the try and the catch.
                            Message msg = new Message();
                            msg.what = 2;
                            instance.handler.sendMessage(msg);
                        } catch (Exception e) {
                            // A missing required key reports failure with "errorToken" and still
                            // finishes.
                            Bundle args = new Bundle();
                            args.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
                            Message msg = new Message();
                            msg.what = 2;
                            instance.handler.sendMessage(msg);
                        }


                    }

                    @Override
                    public void onFailed(int httpsCode, String errMsg, Object data) {


                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc", "{\"result\":\"0\",\"Method\":\"weibo\",\"reason\":\"" + httpsCode + "\"}");
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        PDLog.e("PDOpenLogin failed " + httpsCode);
                        // 10112609 需要实名认证; 10112608 不做处理
                        if (httpsCode == 10112609) {
                            // what=5 routes to the handler case that tags the certification dialog
                            // with content_type 1014.
                            msg.what = 5;
                            try {
                                new JSONObject(data.toString());
                                bundle.putString("certification_flag", CertificationUtils.getCertificationFlag((JSONObject) data));
                                // The Weibo uid and token become the open_id and open_token the
                                // certification dialog receives.
                                bundle.putString("open_id", weiboUid);
                                bundle.putString("open_token", weiboAccessToken);

                            } catch (Exception e) {
                                e.printStackTrace();
                                PDLog.e("解析微信验证json异常");
                                // As in the QQ flow, a parse or cast error leaves the activity
                                // open with no result reported.
                                return;
                            }
                            msg.setData(bundle);

                            instance.handler.sendMessage(msg);
                        } else if (httpsCode != 10112608) {
                            Bundle args = new Bundle();
                            args.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
                            msg.what = 2;
                            instance.handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Shows the full-screen loading dialog. dismissLoadingDialog is the matching close, and the
     * dialog's own dismiss listener also routes back to it.
     */
    public void showLoadingDialog(Bundle bundle) {
        loadingFragment = FullscreenLoadingFragment.newFullscreenInstance(bundle);
        // Reads the text through the static instance rather than this, so the static field must
        // already be set.
        String msg = (String) instance.getText(ResourcesUtil.getStringId("pd_sdk_phone_autologin_loading_msg"));
        // The message is added to the bundle after newFullscreenInstance has received it, and is
        // also set directly through setMessage.
        bundle.putString("msg", msg);
        loadingFragment.setMessage(msg);
        loadingFragment.setDismissListener(new LoadingFragment.DismissListener() {
            @Override
            public void dismiss() {
                dismissLoadingDialog();
            }
        });
        // Uses the same tag as showLoadingDialogWithMessage, so both loading dialogs can be
        // attached under one tag at once.
        fragmentManager.beginTransaction().add(loadingFragment, "PDLoadingDialogFragment").commitAllowingStateLoss();
    }

    /**
     * 根据fragment名字加载相应fragment
     */
    public void changeDialogFragment(final String fragmentName, final Bundle args) {
        // 在主线程中更新UI
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            // The work is posted to the main looper so callers on network or SDK threads can
            // switch dialogs safely. Because it is posted, the switch happens after the current
            // method returns, even when the caller is already on the main thread.
            @Override
            public void run() {
                // The name is recorded even if no branch below matches. In that case no dialog is
                // added, but onBackPressed sees the new name.
                currentFragmentName = fragmentName;
                // Each matching branch adds a new dialog fragment tagged with its name and uses
                // commitAllowingStateLoss, so no state-loss exception is thrown after
                // onSaveInstanceState. Earlier dialogs are never removed, so a new one stacks on
                // top of them.
                if (fragmentName.equals("PDSDKMainFragment")) {
                    mainFragment = MainLoginDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(mainFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = mainFragment;
                }
                if (fragmentName.equals("PDSDKGuestConfirmFragment")) {
                    guestConfirmFragment = GuestLoginDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(guestConfirmFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = guestConfirmFragment;
                }
                if (fragmentName.equals("PDSDKLoginFragment")) {
                    loginFragment = AccountLoginDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(loginFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = loginFragment;
                }
                if (fragmentName.equals("PDSDKLoginFragmentSpinner")) {
                    loginSpinnerFragment = LoginSpinnerDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(loginSpinnerFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = loginSpinnerFragment;
                }
                if (fragmentName.equals("PDSDKLookTemporaryAccount")) {
                    temporaryAccountFragment = GuestLookupDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(temporaryAccountFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = temporaryAccountFragment;
                }
                if (fragmentName.equals("PDSDKRegistFragment")) {
                    registFragment = AccountRegisterDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(registFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = registFragment;
                }
                if (fragmentName.equals("PDSDKAutoLoginFragment")) {
                    autoLoginFragment = AutoLoginDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(autoLoginFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = autoLoginFragment;
                }
                if (fragmentName.equals("PDSDKRegisterByPhoneFragment")) {
                    registerByPhoneFragment = PhoneRegisterDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(registerByPhoneFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = registerByPhoneFragment;
                }
                if (fragmentName.equals("PDSDKRegisterByEmailFragment")) {
                    registerByEmailFragment = EmailRegisterDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(registerByEmailFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = registerByEmailFragment;
                }
                if (fragmentName.equals("PDSDKRetrievePasswordFragment")) {
                    retrievePasswordFragment = RetrievePwdFragment.newInstance(args);
                    fragmentManager.beginTransaction().add(retrievePasswordFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = retrievePasswordFragment;
                }
                if (fragmentName.equals("PDSDKUserCenterFragment")) {
                    userCenterFragment = PDSDKUserCenterFragment.newInstance(args);
                    fragmentManager.beginTransaction().add(userCenterFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = userCenterFragment;
                }
                if (fragmentName.equals("PDSDKChangePasswordFragment")) {
                    changePasswordFragment = ChangePasswordDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(changePasswordFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = changePasswordFragment;
                }
                if (fragmentName.equals("PDSDKPayMainFragment")) {
                    payMainFragment = PDSDKPayMainFragment.newInstance(args);
                    fragmentManager.beginTransaction().add(payMainFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = payMainFragment;
                }
                if (fragmentName.equals("PDSDKWechatReLoginFragment")) {
                    wechatReLoginFragment = ReloginDialogFragment.newInstance(args);
                    fragmentManager.beginTransaction().add(wechatReLoginFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = wechatReLoginFragment;
                }
                if (fragmentName.equals("PDSDKCertificationFragment")) {
                    // Opened from handler cases 3, 5 and 7 with the open-login data they place in
                    // args.
                    certificationFragment = CertificationDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(certificationFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = certificationFragment;
                }
                if (fragmentName.equals("PDSDKQrcodeLoginFragment")) {
                    qrcodeLoginFragment = QrCodeConfirmDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(qrcodeLoginFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = qrcodeLoginFragment;
                }
                if (fragmentName.equals("PDSDKGuestForbiddenPayFragment")) {
                    guestForbiddenPayFragment = GuestForbiddenPayDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(guestForbiddenPayFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = guestForbiddenPayFragment;
                }
                if (fragmentName.equals("PDSDKAASCertificationFragment")) {
                    aasCertificationFragment = RealNameCertificationDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(aasCertificationFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = aasCertificationFragment;
                }
                if (fragmentName.equals("PDSDKAASChangeCertificationFragment")) {
                    aasChangeCertificationFragment = ChangeCertificationDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(aasChangeCertificationFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = aasChangeCertificationFragment;
                }
                // This branch does not update currentFragment, so activity results keep going to
                // the previously shown dialog.
                if (fragmentName.equals("PDSDKAdultnoticeFragment")) {
                    adultNoticeFragment = UnderageNoticeDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(adultNoticeFragment, fragmentName).commitAllowingStateLoss();
                }

                if (fragmentName.equals("PDSDKLoginWithTypeFragment")) {
                    // The three dialogs from here down log which one is being added before they
                    // are created.
                    PDLog.d("changeDialogFragment DIALOG_FRAGMENT_TYPE_LOGIN_WITH_TYPE");
                    loginWithTypeFragment = LoginTypeDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(loginWithTypeFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = loginWithTypeFragment;
                }
                if (fragmentName.equals("PDSDKSmsCodeVerifyFragment")) {
                    PDLog.d("changeDialogFragment DIALOG_FRAGMENT_TYPE_SMS_CODE_VERIFY");
                    smsCodeVerifyFragment = SmsCodeVerifyDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(smsCodeVerifyFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = smsCodeVerifyFragment;
                }
                if (fragmentName.equals("PDSDKThirdLoginByQrCodeFragment")) {
                    PDLog.d("changeDialogFragment PDSDKThirdLoginByQrCodeFragment");
                    thirdLoginQrCodeFragment = QrLoginDialog.newInstance(args);
                    fragmentManager.beginTransaction().add(thirdLoginQrCodeFragment, fragmentName).commitAllowingStateLoss();
                    currentFragment = thirdLoginQrCodeFragment;
                }
            }

        });

    }

    /**
     * Shows the cancellable loading dialog with the caller's message and dismiss listener.
     * hideLoading is its matching close.
     */
    public void showLoadingDialogWithMessage(String message, LoadingFragment.DismissListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", message);

        loadingDialog = LoadingFragment.newInstance(bundle);
        loadingDialog.setMessage(message);
        loadingDialog.setDismissListener(listener);
        fragmentManager.beginTransaction().add(loadingDialog, "PDLoadingDialogFragment").commitAllowingStateLoss();
    }

    // 根据已保存的账号选择登录界面
    public void routeByAccountList() {

        // Chooses the first login dialog from the saved accounts. With none it shows the main
        // login dialog. Otherwise it looks at the first account in the list and the auto-login
        // setting, and picks the account spinner, auto-login or the main dialog.
        List<AccountInfo> accounts;
        try {
            // A failing query is logged and treated as an empty account list, which leads to the
            // main login dialog.
            accounts = LoginManager.getInstance().getAccountManager()
                    .queryAccounts(5);
        } catch (Exception e) {
            PDLog.e(e);
            accounts = new ArrayList<>();
        }
        if (accounts.isEmpty()) {
            changeDialogFragment("PDSDKMainFragment", args);
            // This runs after the switch call but before the posted runnable executes, so the main
            // dialog still receives switch_user_flag=true in the shared bundle.
            args.putBoolean("switch_user_flag", true);
        } else {
            args.putBoolean("switch_user_flag", false);
            // With auto-login turned off, the spinner dialog is always used, with the first
            // account's name pre-filled, whatever that account's state.
            if (!PDManager.getInstance().getPdInfo().isbAutoLogin()) {
                args.putInt("content_type", 1000);
                String lastAccountName = accounts.get(0).getAcc();
                args.putString("login_name", lastAccountName);
                changeDialogFragment("PDSDKLoginFragmentSpinner", args);
            } else if (accounts.get(0).getState() == 1) {
                // State 1 passes the saved token, userid and account type to the auto-login
                // dialog, so the user is logged in without typing anything.
                String token = accounts.get(0).getToken();
                String account_id = accounts.get(0).getAcc();
                String userid = accounts.get(0).getUserId();
                String account_type = accounts.get(0).getAccountType();
                args.putInt("content_type", 1000);
                args.putString("token", token);
                args.putString("login_name", account_id);
                args.putString("userid", userid);
                args.putString("account_type", account_type);
                changeDialogFragment("PDSDKAutoLoginFragment", args);
            } else if (accounts.get(0).getState() == 0) {
                // State 0 falls back to the spinner with only the account name.
                args.putInt("content_type", 1000);
                String lastAccountName = accounts.get(0).getAcc();
                args.putString("login_name", lastAccountName);
                changeDialogFragment("PDSDKLoginFragmentSpinner", args);

            } else {
                // Any other state value shows the main login dialog.
                changeDialogFragment("PDSDKMainFragment", args);
            }
        }
    }

    /**
     * Closes only the full-screen dialog from showLoadingDialog. The dialog from
     * showLoadingDialogWithMessage is closed through hideLoading.
     */
    public void dismissLoadingDialog() {
        if (loadingFragment != null) {
            loadingFragment.dismissAllowingStateLoss();
        }
    }

    public void hideLoading() {
        // Requires a prior showLoadingDialogWithMessage call; before that call loadingDialog is
        // null.
        loadingDialog.dismissLoading();
    }

    /**
     * Requires the launching intent to carry extras, since args is dereferenced right away. It
     * also sets fragmentManager, which every dialog method relies on, so it must run before any of
     * them.
     */
    protected void handleIntentContent() {
        fragmentManager = getSupportFragmentManager();
        args = getIntent().getExtras();
        // getInt returns 0 when "content" is missing, which goes to the default branch and shows
        // nothing.
        int content = args.getInt("content");
        switch (content) {
            case 1001:
                routeByAccountList();
                break;
            case 1003:
                showUserCenter();
                break;
            case 1010:
                showPayMainFragment();
                break;
            case 1011:
                showQrcodeLoginFragment();
                break;
            case 1017:
                startAasCertification();
                break;
            case 1018:
                startAasChangeCertification();
                break;
            case 1019:
                showLoginWithTypeFragment();
                break;
            default:
                break;

        }
    }

    protected void initExtra() {

    }

    protected void setLayout() {
        // The layout is resolved by name through ResourcesUtil instead of a generated R constant.
        setContentView(ResourcesUtil.getLayoutId("pd_mailactivity_layout", this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10861 skips both the QQ and the Weibo hand-off and only reaches the current
        // dialog. Every other code goes to both SDKs, and each SDK decides whether the result is
        // its own.
        if (requestCode != 10861) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        if (weiboApi != null && requestCode != 10861) {
            weiboApi.authorizeCallback(this, requestCode, resultCode, data);
        }
        // Lets the visible dialog handle results it started itself.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // 主登录界面和用户中心不响应返回键
        if (TextUtils.isEmpty(currentFragmentName)
                || !currentFragmentName.equals("PDSDKMainFragment")
                && !currentFragmentName.equals("PDSDKUserCenterFragment")) {
            // Because && binds tighter than ||, back is ignored only when the recorded name is the
            // main login or the user center dialog. With no name yet, back works normally.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set first, and handleIntentContent then queues the first
        // dialog switch, which runs after onCreate returns. SDK setup and the instance assignment
        // finish before any posted dialog appears.
        super.onCreate(savedInstanceState);
        setLayout();
        handleIntentContent();
        initExtra();
        // Only the first activity in the process creates the QQ instance, using the app context so
        // the instance does not keep a reference to the activity.
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance(PDManager.getInstance().getPdInfo().getQqKey(),
                    this.getApplicationContext());
        }
        // create wechat instance
        wxApi = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey(), false);
        // Registers the WeChat app with the same key used to create the handle.
        wxApi.registerApp(PDManager.getInstance().getPdInfo().getWxKey());
        // Set only after handleIntentContent, so no static flow may use instance during that call.
        // Direct calls to showLoadingDialog from routing would fail here, while posted dialog
        // switches do not.
        instance = this;

        String weibo_key = PDManager.getInstance().getPdInfo().getSinaWeiboKey();

        // Weibo authorization is configured with the key from PDManager's info, a fixed redirect
        // address and a fixed scope list, then registered on a new API handle.
        AuthInfo mAuthInfo = new AuthInfo(this, weibo_key,
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        weiboApi = WBAPIFactory.createWBAPI(this);
        weiboAuthListener = new WeiboAuthListener();
        weiboApi.registerApp(this, mAuthInfo);

        // TapTap init
        String tapClientId = PDManager.getInstance().getPdInfo().getTaptapClientId();
        String tapClientToken = PDManager.getInstance().getPdInfo().getTaptapClientToken();
        // TapTap is initialized only when both client id and token are set. Otherwise the missing
        // setting is logged and startup continues without it.
        if (!TextUtils.isEmpty(tapClientId) && !TextUtils.isEmpty(tapClientToken)) {
            TapTapSdkOptions options = new TapTapSdkOptions(tapClientId, tapClientToken, 0);
            options.setEnableLog(PDManager.getInstance().getPdInfo().getDebugMoudle());
            TapTapSdk.init(this, options);
        } else {
            PDLog.e("没有设置tapClientId和tapClientToken");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the guest confirm dialog receives permission results, and only if it has been
        // created at least once.
        if (guestConfirmFragment != null) {
            guestConfirmFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the base class.
        super.onResume();
    }

    public void showUserCenter() {
        // Passes the intent extras unchanged to the user center dialog.
        changeDialogFragment("PDSDKUserCenterFragment", args);
    }

    /**
     * Receives QQ authorization results relayed by Tencent.onActivityResultData. Only onComplete
     * moves the flow forward.
     */
    private class QqUiListener implements IUiListener {
        @Override
        public void onCancel() {
            // Cancelling QQ authorization only logs: no result is reported and the activity stays
            // open.
            PDLog.e("qqlogin onCancel");
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
        }

        @Override
        public void onComplete(Object response) {
            // A null response is ignored, which leaves the current dialog in place.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // Only a non-empty JSON object starts the login. An empty object is ignored like null.
            if (null != jsonResponse
                    && jsonResponse.length() != 0) {
                // Stored in the static field first, because doQqComplete takes no arguments and
                // reads it from there.
                qqLoginResult = jsonResponse;
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_user", "{\"result\":\"1\",\"Method\":\"QQ\"}");
                doQqComplete();
                return;
            }

        }

        @Override
        public void onError(com.tencent.tauth.UiError e) {
            // A QQ error is logged only, without a result callback or finishing.
            PDLog.e("qqlogin onerror");
            PDLog.e(e.toString());
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
        }

        @Override
        public void onWarning(int arg0) {

        }
    }

    /**
     * Handles Weibo authorization results. On success it looks up the screen name and then calls
     * doWeiboLogin; on failure it either waits, warns the user, or reports failure and finishes.
     */
    class WeiboAuthListener implements WbAuthListener {
        private WeiboAuthListener() {
        }

        @Override
        public void onComplete(final Oauth2AccessToken token) {

            // The token and uid go into the static fields that doWeiboLogin and its certification
            // branch read later.
            PDSDKMainActivity.setWeiboAccessToken(token.getAccessToken());
            weiboUid = token.getUid();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_user", "{\"result\":\"1\",\"Method\":\"weibo\"}");

            // Reads the uid and token back from the static fields just set.
            AccountApi.fetchWeiboUserInfo(instance, weiboUid,
                    weiboAccessToken, new ApiClient.Callback<JSONObject>() { // 获取用户信息接口

                        @Override
                        public void onSuccess(int httpsCode, JSONObject data) {
                            PDLog.i("weibo request nick success");
                            try {
                                // screen_name is required. Without it the catch reports failure
                                // and the server login is never attempted.
                                weiboNickname = data.getString("screen_name");
                                doWeiboLogin();
                            } catch (Exception e) {
                                PDLog.e(e);
                                Bundle args = new Bundle();
                                args.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
                                Message msg = new Message();
                                msg.what = 2;
                                instance.handler.sendMessage(msg);
                            }

                        }

                        @Override
                        public void onFailed(int httpsCode, String errMsg, Object data) {
                            // A failed user-info request reports failure and finishes, without
                            // contacting the SDK server.
                            PDLog.e("weibo request nick failed " + httpsCode + " "
                                    + errMsg);
                            Bundle args = new Bundle();
                            args.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
                            Message msg = new Message();
                            msg.what = 2;
                            instance.handler.sendMessage(msg);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
        }

        @Override
        public void onCancel() {
            // Logs the cancellation and keeps the dialog open, so the user can choose another
            // login method.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_user", "{\"result\":\"0\",\"Method\":\"weibo\",\"reason\":\"user_cancel\"}");
            PDLog.d("weibo取消登陆的操作，不进行关闭对话框的操作");
        }

        @Override
        public void onError(UiError error) {
            // When the Weibo client is missing, only a toast and an event log follow. No result is
            // reported and the activity stays open.
            if (!weiboApi.isWBAppInstalled()) {
                Toast.makeText(instance, "请安装微博客户端进行登录", Toast.LENGTH_LONG).show();
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_user", "{\"result\":\"0\",\"Method\":\"weibo\",\"reason\":\"未安装微博\"}");
            } else {
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_user", "{\"result\":\"0\",\"Method\":\"weibo\",\"reason\":\"其他微博错误\"}");
                // This failure bundle is empty, unlike the other failure paths, which put
                // "errorToken" under "token".
                Bundle args = new Bundle();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, args);
                Message msg = new Message();
                msg.what = 2;
                instance.handler.sendMessage(msg);
            }
        }
    }
}
