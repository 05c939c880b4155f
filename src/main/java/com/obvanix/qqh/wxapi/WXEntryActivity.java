/*
 * Receives the WeChat OpenSDK's callbacks after an authorization or share request, turns them into
 * this SDK's login or share results, and then closes itself. The IWXAPI object is built from the
 * configured WeChat key and hands the launching intent, or any later intent, to onReq or onResp.
 * On a successful authorization the one-time code goes to a server login call. Its reply fills the
 * token and user fields and the static auth.UserInfo fields, and a second call then fetches the
 * nickname before the login is saved and reported through PDReflectResult. Other outcomes are
 * reported as failures or posted as messages to PDSDKMainActivity's handler, and share results go
 * to the static share callback.
 */
package com.obvanix.qqh.wxapi;

import account.LoginManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import api.account.AccountApi;
import api.account.ApiClient;

import auth.CertificationUtils;

import model.ApiResponse;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.utils.LogUtils.PDLog;

import request.LoginRequest2;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * These fields carry state between the login reply and the nickname callback nested inside it,
     * which reads strToken and strUserid after the outer callback has set them.
     */
    private String strToken;
    private String strOpenId;
    private String strOpenToken;
    private String strUserid;
    private IWXAPI api;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Stored statically because the system creates each instance from an intent, so a share caller
     * has no instance to give the callback to; the last callback set is the one every instance
     * uses.
     */
    public static void setMypdShareCallback(PDShareCallback pdShareCallback) {
        WXEntryActivity.mypdShareCallback = pdShareCallback;
    }

    public PDShareCallback getMypdShareCallback() {
        return mypdShareCallback;
    }

    private static PDShareCallback mypdShareCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the key or handling the intent is logged and the activity
        // closes, so api can stay null, which onNewIntent checks.
        try {
            api = WXAPIFactory.createWXAPI(this, PDManager.getInstance().getPdInfo().getWxKey());
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent now being handled when an existing
        // instance is reused.
        setIntent(intent);
        if (api != null)
            api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from the WeChat side are not acted on; the activity just closes.
        req.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Both the type and the class are checked, so the cast on the next line cannot fail.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && (resp instanceof SendAuth.Resp)) {
            final SendAuth.Resp response = (SendAuth.Resp) resp;
            switch (response.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // On success the response carries a one-time code, kept in strOpenId and sent
                    // as the login code with an empty open token and open id; a successful login
                    // reply later overwrites strOpenId with the server's open_id.
                    strOpenId = response.code;
                    LoginRequest2 request2 = new LoginRequest2();
                    request2.setPlatform("weixin");
                    request2.setCode(strOpenId);
                    request2.setOpenToken("");
                    request2.setOpenId("");
                    // onResp calls finish() once the switch ends, whatever these callbacks have
                    // done by then, and they work on through this instance's fields and
                    // PDSDKMainActivity.instance.
                    AccountApi.loginByOpenInfo(this, request2, new ApiClient.Callback<ApiResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int code, ApiResponse data) {
                            PDLog.i("weixin open login success");
                            try {
                                // getString throws if any of the keys from token to id_token is
                                // missing, which lands in the catch below and reports failure with
                                // the fields read so far left assigned; only millsec is optional.
                                String response = data.getData().toString();
                                JSONObject jsonObject = new JSONObject(response);
                                strToken = jsonObject.getString("token");
                                strUserid = jsonObject.getString("userid");
                                strOpenId = jsonObject.getString("open_id");
                                strOpenToken = jsonObject.getString("open_token");
                                auth.UserInfo.idCard= jsonObject.getString("idcard");
                                auth.UserInfo.isRealName= jsonObject.getString("isRealName");
                                auth.UserInfo.create= jsonObject.getString("create");
                                auth.UserInfo.isAdUser= jsonObject.getString("isAdUser");
                                auth.UserInfo.certificate=jsonObject.getString("certificate");
                                auth.UserInfo.aas=jsonObject.getString("aas");
                                auth.UserInfo.idToken=jsonObject.getString("id_token");
                                if (jsonObject.has("millsec")) {
                                    auth.UserInfo.millsec = jsonObject.getString("millsec");
                                }
                                // The second request uses the open_id and open_token returned by
                                // the server, and the login is saved and reported as a success
                                // only once it succeeds.
                                AccountApi.fetchWeixinUserInfo(PDSDKMainActivity.instance, strOpenId, strOpenToken,new ApiClient.Callback<JSONObject>() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(int code, JSONObject data) {
                                        PDLog.i("weixin request nick success");
                                        try {
                                            String nickname = data.getString("nickname");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", strToken);
                                            bundle.putString("userid", strUserid);
                                            // The nickname fills both account_id and nickname.
                                            bundle.putString("account_id", nickname);
                                            bundle.putString("nickname",nickname);
                                            bundle.putString("account_type", "wx_acc_type");
                                            // The login is persisted before the caller is told of
                                            // success.
                                            LoginManager.getInstance().saveLogin(nickname, strToken, strUserid, "ACCOUNT", "wx_acc_type");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                                        } catch (Exception e) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", "errorToken");
                                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String message, Object explain) {
                                        PDLog.e("weixin request nick failed " + code + " " + message);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("token", "errorToken");
                                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                    }
                                });
                            } catch (Exception e) {
                                PDLog.e("登录失败，解析json异常");
                                PDLog.e(e);
                                Bundle bundle = new Bundle();
                                bundle.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            }
                            // Message 2 is posted once the nickname request has been issued, and
                            // also after a parse failure, whatever the nickname request later
                            // returns.
                            Message msg = new Message();
                            msg.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailed(int code, String message, Object data) {
                            final Message msg = new Message();
                            Bundle bundle = new Bundle();
                            switch (code) {
                                case 10112609:
                                    msg.what = 3;
                                    try {
                                        // data is parsed from its string form and also cast to
                                        // JSONObject for the certification flag; a failed cast or
                                        // a missing key is caught, logged, and the method returns
                                        // without posting a message or reporting a result.
                                        JSONObject jsonObject = new JSONObject(data.toString());
                                        String certificationFlag = CertificationUtils.getCertificationFlag((JSONObject)data);
                                        bundle.putString("certification_flag", certificationFlag);
                                        bundle.putString("open_id", jsonObject.getString("open_id"));
                                        bundle.putString("open_token", jsonObject.getString("open_token"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PDLog.e("解析微信验证json异常");
                                        return;
                                    }
                                    msg.setData(bundle);
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                                case 10112608:
                                    msg.what = 4;
                                    // strToken and strUserid are sent as they stand, since this
                                    // path does not set them.
                                    bundle.putString("token", strToken);
                                    bundle.putString("userid", strUserid);
                                    msg.setData(bundle);
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                                default:
                                    bundle = new Bundle();
                                    bundle.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                                    msg.what = 2;
                                    PDSDKMainActivity.instance.handler.sendMessage(msg);
                                    break;
                            }
                        }
                    });
                    break;
                // User cancellation is reported as a failure with the errorToken marker, then
                // message 2 is posted.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Bundle bundle = new Bundle();
                    bundle.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    Message msg1 = new Message();
                    msg1.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg1);
                    break;
                default:
                    // Other error codes report failure with an empty bundle that has no token key,
                    // unlike the cancel path.
                    bundle = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    Message msg2 = new Message();
                    msg2.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(msg2);
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && (resp instanceof SendMessageToWX.Resp)) {

            // Denied and unknown codes go to onError with 1, success to onComplete with 0 and
            // cancel to onCancel with 2, so the callback must be set through setMypdShareCallback
            // before a share starts.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mypdShareCallback.onError(1, "分享拒绝");

                    break;
                case BaseResp.ErrCode.ERR_OK:
                    mypdShareCallback.onComplete(0, "分享成功");

                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    mypdShareCallback.onCancel(2, "分享取消");

                    break;
                default:
                    mypdShareCallback.onError(1, "分享失败");
                    break;
            }

        }

        // Every response type closes the activity, including types neither branch matched.
        finish();
    }


}
