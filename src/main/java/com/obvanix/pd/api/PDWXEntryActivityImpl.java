/*
 * Receives WeChat SDK callbacks for the activity it is attached to. onCreate and onNewIntent hand
 * that activity's intent to the SDK, which then calls onReq or onResp on this object. An auth
 * response becomes a server login request, followed by a second request for the nickname. The
 * outcome is reported through PDReflectResult.callBackLogin and through handler messages sent to
 * PDSDKMainActivity.instance. A share response goes to the static share callback, and every
 * response ends by finishing the attached activity.
 */
package com.obvanix.pd.api;

import account.LoginManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import api.account.AccountApi;
import api.account.ApiClient;

import auth.CertificationUtils;
import auth.UserInfo;

import model.ApiResponse;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.PDWXInterface;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import request.LoginRequest2;

import login.WeChatLogin;

import org.json.JSONObject;

public class PDWXEntryActivityImpl implements PDWXInterface, IWXAPIEventHandler {


    /**
     * Null until onCreate creates it, and stays null if creation throws; onNewIntent checks for
     * that before use.
     */
    private IWXAPI api;
    /**
     * strToken and strUserid are filled from the login response and read later by the nickname
     * callback and by the 10112608 branch of onFailed.
     */
    private String strToken;
    private String strUserid;
    /**
     * First holds the authorization code, then is replaced by open_id from the login response,
     * which is passed with strOpenToken to fetchWeixinUserInfo.
     */
    private String strOpenId;
    private String strOpenToken;
    /**
     * Static, so a callback set through any instance is seen by whichever instance later handles
     * the share response. onResp calls it without a null check, so it must be set before a share
     * response arrives.
     */
    private static PDShareCallback mypdShareCallback;
    /**
     * The activity this object is attached to; onReq and onResp finish it.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Activity mActivity, Bundle savedInstanceState) {
        this.mActivity = mActivity;

        // Any exception from building the SDK object or handling the intent is logged and closes
        // the activity.
        try {
            api = WXAPIFactory.createWXAPI(mActivity, PDManager.getInstance().getPdInfo().getWxKey());
            api.handleIntent(mActivity.getIntent(), this);
        } catch (Exception e) {
            //微信api的参数错误
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            mActivity.finish();
        }

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Replaces the stored intent so getIntent returns the new one, then lets the SDK dispatch
        // it to onReq or onResp.
        activity.setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq PBaseReq) {
        PBaseReq.getType();
        // Requests are not processed; the screen just closes.
        mActivity.finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The type check and instanceof together pick auth responses. Share responses are matched
        // by the else-if, and anything else falls straight through to finish.
        if (baseResp.getType() == 1
                && baseResp instanceof SendAuth.Resp) {

            SendAuth.Resp sendLoginResp = (SendAuth.Resp) baseResp;
            switch (sendLoginResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //取消登录
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                            "LAR_threewaylogin_user",
                            "{\"result\":\"0\",\"Method\":\"weixin\",\"reason\":\"User_cancel\"}");
                    // Cancelling is reported as a failure whose bundle carries the placeholder
                    // token errorToken, and then message 10 is sent to the main activity's
                    // handler.
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, resultBundle);

                    Message message = new Message();
                    message.what = 10;
                    PDSDKMainActivity.instance.handler.sendMessage(message);

                    break;
                case BaseResp.ErrCode.ERR_OK:
                    //登录， 授权
                    String code = sendLoginResp.code;

                    // The code is held here only until a successful login response replaces this
                    // field with the server's open_id.
                    strOpenId = code;

                    // Stores the code in WeChatLogin state. The request then takes the access
                    // token and auth code that WeChatLogin holds, sending them as access token and
                    // open id.
                    WeChatLogin.getInstance().setWeChatState(code);
                    LoginRequest2 loginRequest = new LoginRequest2();
                    loginRequest.setLoginType("weixin");
                    loginRequest.setCode(code);
                    loginRequest.setAccessToken(WeChatLogin.getInstance().getAccessToken());
                    loginRequest.setOpenId(WeChatLogin.getInstance().getAuthCode());

                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                            "LAR_threewaylogin_user",
                            "{\"result\":\"1\",\"Method\":\"weixin\"}");

                    // The answer arrives through the callback below, which works through
                    // PDSDKMainActivity.instance because this activity is finished at the end of
                    // onResp.
                    AccountApi.loginByOpenInfo(PDSDKMainActivity.instance, loginRequest, new ApiClient.Callback<ApiResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, ApiResponse apiResponse) {
                            // 登陆成功后载入用户信息
                            PDLog.i("weixin open login success");

                            try {

                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                                        "LAR_threewaylogin_acc",
                                        "{\"result\":\"1\",\"Method\":\"weixin\"}");

                                // getString throws JSONException when a key is missing, so every
                                // field except millsec is required. A missing field lands in the
                                // catch below and fails the login.
                                JSONObject jsonObject = new JSONObject(apiResponse.getData().toString());
                                strToken = jsonObject.getString("token");
                                strUserid = jsonObject.getString("userid");
                                strOpenId = jsonObject.getString("open_id");
                                strOpenToken = jsonObject.getString("open_token");
                                UserInfo.idCard = jsonObject.getString("idcard");
                                UserInfo.isRealName = jsonObject.getString("isRealName");
                                UserInfo.create = jsonObject.getString("create");
                                UserInfo.isAdUser = jsonObject.getString("isAdUser");
                                UserInfo.certificate = jsonObject.getString("certificate");
                                UserInfo.aas = jsonObject.getString("aas");
                                UserInfo.idToken = jsonObject.getString("id_token");

                                // millsec is optional; when it is absent, the UserInfo value is
                                // left unchanged.
                                if (jsonObject.has("millsec")) {
                                    UserInfo.millsec = jsonObject.getString("millsec");
                                }

                                // A second request uses the open id and open token just parsed to
                                // fetch the nickname, which completes the login.
                                AccountApi.fetchWeixinUserInfo(
                                        PDSDKMainActivity.instance,
                                        strOpenId,
                                        strOpenToken, new ApiClient.Callback<JSONObject>() {
                                            @Override
                                            public void onFailed(int statusCode, String message,
                                                                 Object data) {
                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                                                        "LAR_threewaylogin_acc",
                                                        "{\"result\":\"0\",\"Method\":\"weixin\",\"reason\":\"" + message + "\"}");

                                                // A failed nickname request fails the whole login,
                                                // with the placeholder token.
                                                Bundle bundleNick = new Bundle();
                                                PDLog.e("weixin request nick failed " + statusCode + " " + message);
                                                bundleNick.putString("token", "errorToken");
                                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundleNick);
                                            }

                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(int statusCode,
                                                                  JSONObject nickJsonObject) {

                                                PDLog.i("weixin request nick success");

                                                try {
                                                    // The nickname doubles as account_id and is saved
                                                    // with LoginManager under type wx_acc_type before
                                                    // success is reported. A missing nickname throws,
                                                    // and the catch reports failure instead.
                                                    String nickname = nickJsonObject.getString("nickname");
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("token", strToken);
                                                    bundle.putString("userid", strUserid);
                                                    bundle.putString("account_id", nickname);
                                                    bundle.putString("nickname", nickname);
                                                    String type = "wx_acc_type";
                                                    bundle.putString("account_type", type);//微信登陆
                                                    LoginManager.getInstance().saveLogin(nickname,
                                                            strToken, strUserid, "ACCOUNT", type);
                                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                                } catch (Exception e) {
                                                    Bundle bundleNick = new Bundle();
                                                    bundleNick.putString("token", "errorToken");
                                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundleNick);
                                                }
                                            }
                                        });
                            } catch (Exception jsonError) {
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(jsonError);
                                Bundle errorBundle = new Bundle();
                                errorBundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, errorBundle);
                            }

                            // Message 2 is sent whether parsing succeeded or not, right after the
                            // nickname request is issued, so its delivery does not depend on the
                            // nickname result.
                            Message closemsg = new Message();
                            closemsg.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(closemsg);
                        }

                        @Override
                        public void onFailed(int statusCode, String message, Object data) {
                            // message2 and bundle are shared by the cases below; each case sets
                            // what and, where needed, data before sending.
                            Message message2 = new Message();
                            Bundle bundle = new Bundle();

                            // Here statusCode carries a server result code. 10112608 and 10112609
                            // hand off to the main activity instead of failing the login.
                            switch (statusCode) {
                                case 10112608: {
                                    message2 = new Message();
                                    message2.what = 4;
                                    // Forwards strToken and strUserid as this object last set them
                                    // in onSuccess.
                                    bundle.putString("token", strToken);
                                    bundle.putString("userid", strUserid);
                                    message2.setData(bundle);
                                    PDSDKMainActivity.instance.handler.sendMessage(message2);
                                    break;
                                }
                                case 10112609: {
                                    message2.what = 3;
                                    try {
                                        // The data must parse as JSON holding open_id and
                                        // open_token, and the certification flag is read from data
                                        // cast to JSONObject. Any exception, including a failed
                                        // cast, takes the catch path.
                                        JSONObject jsonObject = new JSONObject(data.toString());
                                        // 防沉迷标识
                                        String certificationFlag = CertificationUtils.getCertificationFlag((JSONObject) data);
                                        bundle.putString("certification_flag", certificationFlag);
                                        bundle.putString("open_id", jsonObject.getString("open_id"));
                                        bundle.putString("open_token", jsonObject.getString("open_token"));
                                    } catch (Exception jsonError) {
                                        jsonError.printStackTrace();
                                        PDLog.e("解析微信验证json异常");
                                        // On a parse error the login reports failure and
                                        // message 2 closes the login screen.
                                        Bundle failBundle = new Bundle();
                                        failBundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, failBundle);
                                        message2.what = 2;
                                        PDSDKMainActivity.instance.handler.sendMessage(message2);
                                        // return skips the shared send below, so only one message
                                        // goes out.
                                        return;
                                    }
                                    message2.setData(bundle);
                                    PDSDKMainActivity.instance.handler.sendMessage(message2);
                                    break;
                                }
                                default: {
                                    // Any other status code fails the login with the placeholder
                                    // token and sends message 2.
                                    Bundle bundleError = new Bundle();
                                    bundleError.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundleError);

                                    message2.what = 2;
                                    PDSDKMainActivity.instance.handler.sendMessage(message2);
                                    break;
                                }
                            }
                        }
                    });

                    break;
                default:
                    // Other error codes are logged with the numeric code as the reason; here the
                    // failure bundle carries no token entry.
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                            "LAR_threewaylogin_user",
                            "{\"result\":\"0\",\"Method\":\"weixin\",\"reason\":\"" + sendLoginResp.errCode + "\"}");
                    Bundle failBundle = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, failBundle);

                    Message failMessage = new Message();
                    failMessage.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(failMessage);
                    break;
            }
        } else if (baseResp.getType() == 2 && baseResp instanceof SendMessageToWX.Resp) {
            // Share results map to callback codes: 0 for success, 2 for cancel, and 1 for denied
            // or any other error.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(0, "分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(2, "分享取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mypdShareCallback.onError(1, "分享拒绝");
                    break;
                default:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }
        }


        // Every response, handled or not, closes the entry activity, while pending login callbacks
        // continue through PDSDKMainActivity.instance.
        mActivity.finish();
    }

    @Override
    public void setMypdShareCallback(PDShareCallback mypdShareCallback) {
        // Assigns the static field, replacing any callback set earlier through any instance.
        PDWXEntryActivityImpl.mypdShareCallback = mypdShareCallback;
    }

}
