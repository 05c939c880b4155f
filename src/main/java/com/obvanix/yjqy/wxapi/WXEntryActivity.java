/*
 * Handles WeChat SDK callbacks for login authorization and sharing, and finishes after each
 * response. A successful auth response sends the returned code to an open-login request. On
 * success, the response fills UserInfo and this instance's fields, and a nickname request follows;
 * the login is then saved and reported through PDReflectResult. Outcomes are also posted as
 * messages (what 2, 3 or 4) to PDSDKMainActivity.instance.handler, so that instance must exist
 * when a login response arrives. Share responses go to the static callback set through
 * setMypdShareCallback.
 */
package com.obvanix.yjqy.wxapi;

import account.LoginManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import auth.CertificationUtils;
import auth.UserInfo;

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

import model.ApiResponse;

import api.account.AccountApi;
import api.account.ApiClient;

import org.json.JSONObject;

import request.LoginRequest;

/**
 * 微信回调类
 * 
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** ===================add微信授权登陆============ */
	private IWXAPI api;

	/**
	 * Filled from the open-login response and read later by the nickname callback and the 10112608
	 * failure branch; strOpenId first holds the auth code, then the server's open_id.
	 */
	private String strToken, strUserid, strOpenId, strOpenToken;
	
	/**
	 * Static so it can be set before WeChat starts this activity; onResp calls it directly for
	 * every share response.
	 */
	private static PDShareCallback mypdShareCallback;//add 分享回调
	
	/**
	 * Must be called before a share result arrives, because the share branch of onResp
	 * dereferences the callback.
	 */
	public static void setMypdShareCallback(PDShareCallback mypdShareCallback) {
		WXEntryActivity.mypdShareCallback = mypdShareCallback;
	}
	
	public PDShareCallback getMypdShareCallback() {
		return mypdShareCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Any exception while getting the key or creating the API lands in the catch, which
			// logs and finishes without handling the intent.
			String wxKey = PDManager.getInstance().getPdInfo().getWxKey();
			api = WXAPIFactory.createWXAPI(this, wxKey);
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			PDLog.e("微信WXEntryActivity oncreate 参数错误");
			this.finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current for the reused activity; api stays null when
		// onCreate failed, and the intent is then ignored.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are not acted on; the activity just closes.
		req.getType();
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Both the command type and the concrete class are checked before the cast below.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH
				&& resp instanceof SendAuth.Resp) {
			SendAuth.Resp resp1 = (SendAuth.Resp) resp;
			switch (resp1.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// The authorization code from WeChat is sent to the server as the open id, with an
				// empty open token and extra.
				strOpenId = resp1.code;
				LoginRequest request = new LoginRequest();
				request.setLoginType("weixin");
				request.setOpenId(strOpenId);
				request.setOpenToken("");
				request.setExtra("");
				// The callbacks below may run after onResp has called finish(), so they work
				// through this instance's fields and PDSDKMainActivity.instance.
				AccountApi.openLogin(this, request,
						new ApiClient.Callback<ApiResponse>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(int statusCode,
									final ApiResponse response) {
								PDLog.i("weixin open login success");
								try {
									JSONObject obj = new JSONObject(response
											.getData().toString());
									// getString throws for any missing key except millsec, which
									// is guarded. One missing field moves to the catch and a
									// failure result, while UserInfo fields set before it stay
									// set.
									strToken = obj.getString("token");
									strUserid = obj.getString("userid");
									strOpenId = obj.getString("open_id");
									strOpenToken = obj.getString("open_token");
									UserInfo.idCard = obj.getString("idcard");
									UserInfo.isRealName = obj
											.getString("isRealName");
									UserInfo.create = obj.getString("create");
									UserInfo.isAdUser = obj
											.getString("isAdUser");
									UserInfo.certificate = obj
											.getString("certificate");
									UserInfo.aas = obj.getString("aas");
									UserInfo.idToken = obj.getString("id_token");
									if (obj.has("millsec")) {
										UserInfo.millsec = obj.getString("millsec");
									}
									// Passes PDSDKMainActivity.instance as the context rather than
									// this activity, which onResp finishes.
									AccountApi.requestNickname(PDSDKMainActivity.instance,
											strOpenId, strOpenToken,
											new ApiClient.Callback<JSONObject>() {
												@Override
												public void onStart() {
												}

												@Override
												public void onSuccess(
														int statusCode,
														final JSONObject object) {
													PDLog.i("weixin request nick success");
													try {
														String nick = object
																.getString("nickname");
														Bundle bundle = new Bundle();
														// account_id and nickname both carry the nickname
														// returned by the server.
														bundle.putString(
																"token",
																strToken);
														bundle.putString(
																"userid",
																strUserid);
														bundle.putString(
																"account_id",
																nick);
														bundle.putString(
																"nickname",
																nick);
														bundle.putString(
																"account_type",
																"wx_acc_type");
														// The login is persisted with the nickname as the
														// account name and the fixed type wx_acc_type before
														// success is reported.
														LoginManager
																.getInstance()
																.saveLogin(
																		nick,
																		strToken,
																		strUserid,
																		"ACCOUNT",
																		"wx_acc_type");
														PDReflectResult.callBackLogin(
																ResultCode.RESULT_CODE_SUCCESS,
																bundle);
													} catch (Exception e) {
														// A nickname response without a nickname key, or any
														// other exception here, is reported as failure with
														// the placeholder token errorToken.
														Bundle bundle = new Bundle();
														bundle.putString(
																"token",
																"errorToken");
														PDReflectResult.callBackLogin(
																ResultCode.RESULT_CODE_FAIL,
																bundle);
													}
												}

												@Override
												public void onFailed(
														int errorCode,
														String message,
														Object data) {
													PDLog.e("weixin request nick failed "
															+ errorCode + " " + message);
													Bundle bundle = new Bundle();
													bundle.putString("token",
															"errorToken");
													PDReflectResult.callBackLogin(
															ResultCode.RESULT_CODE_FAIL,
															bundle);
												}
											});
								} catch (Exception e) {
									PDLog.e("登录失败，解析json异常");
									PDLog.e(e);
									Bundle bundle = new Bundle();
									bundle.putString("token", "errorToken");
									PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
											bundle);
								}
								// Sent once the nickname request has been started, not when it
								// finishes, and also after a parse failure. Every outcome in this
								// file posts what 2 except the two special server codes handled in
								// onFailed.
								Message message = new Message();
								message.what = 2;
								PDSDKMainActivity.instance.handler.sendMessage(message);

							}

							@Override
							public void onFailed(int errorCode, String errorMessage,
									final Object data) {
								Message message = new Message();
								Bundle bundle = new Bundle();
								switch (errorCode) {
								// The server asks for verification: the certification flag,
								// open_id and open_token from the error data are posted as what 3,
								// and no login result is reported. If data cannot be parsed, the
								// method returns without posting or reporting anything.
								case 10112609://去验证
									message.what = 3;
									try {
										// data must be JSON text; a null data throws here and is
										// caught below.
										JSONObject obj = new JSONObject(data.toString());
										// The flag is read from the object parsed from data's text,
										// so text and JSONObject data are both accepted.
										String flag = CertificationUtils.getCertificationFlag(obj);
										bundle.putString("certification_flag", flag);
										bundle.putString("open_id",
												obj.getString("open_id"));
										bundle.putString("open_token",
												obj.getString("open_token"));
									} catch (Exception e) {
										e.printStackTrace();
										PDLog.e("解析微信验证json异常");
										return;
									}
									message.setData(bundle);
									PDSDKMainActivity.instance.handler.sendMessage(message);
									return;
								// Posts the token and user id from this instance's fields as what
								// 4. Only a successful open login sets them, so after this failure
								// they hold whatever was set earlier, or null.
								case 10112608:
									Message m = new Message();
									m.what = 4;
									Bundle data1 = new Bundle();
									data1.putString("token", strToken);
									data1.putString("userid", strUserid);
									m.setData(data1);
									PDSDKMainActivity.instance.handler.sendMessage(m);
									return;
								}
								// For any other server error, failure is reported with the
								// placeholder token, followed by what 2.
								bundle.putString("token", "errorToken");
								PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,
										bundle);
								message.what = 2;
								PDSDKMainActivity.instance.handler.sendMessage(message);
							}

						});
				break;
			// Cancel and any other auth error both report failure and post what 2; only cancel
			// puts the errorToken placeholder in the bundle.
			case BaseResp.ErrCode.ERR_USER_CANCEL: {
				Bundle bundle = new Bundle();
				bundle.putString("token", "errorToken");
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
				Message message = new Message();
				message.what = 2;
				PDSDKMainActivity.instance.handler.sendMessage(message);
				break;
			}
			default: {
				Bundle bundle = new Bundle();
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
				Message message = new Message();
				message.what = 2;
				PDSDKMainActivity.instance.handler.sendMessage(message);
				break;
			}
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX//分享
				&& resp instanceof SendMessageToWX.Resp) {
			// Share errors other than cancel and success are reported through onError.
			switch (resp.errCode) {
			// Share results map to callback codes 0 for success, 2 for cancel and 1 for denied or
			// other errors.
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
		
		// Runs for every response type, including ones matching neither branch.
		finish();
	}

}
