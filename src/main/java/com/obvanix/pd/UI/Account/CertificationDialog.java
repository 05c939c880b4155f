/*
 * Shows a non-dismissable identity dialog that collects a real name and ID number, then resubmits
 * the login for whichever channel the caller described, with that identity attached. onCreateView
 * binds views, reads the channel-specific arguments and wires listeners. A valid submit goes to
 * dispatchLogin, which shows a loading dialog and routes by content_type to one login method that
 * calls AccountApi or UserAuthApi. Success responses are copied into static UserInfo fields, saved
 * through LoginManager and reported through PDReflectResult.callBackLogin, while several social
 * channels also post what-coded messages to PDSDKMainActivity.instance.handler. The host activity
 * must be a PDSDKMainActivity, and onAttach must run before onCreateView.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.ConfirmDialog;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import api.account.UserAuthApi;
import auth.CertificationUtils;
import auth.InputValidator;
import auth.ResourcesUtil;
import auth.ToastUtils;
import auth.UserInfo;
import request.LoginRequest;
import request.TokenLoginRequest;
import model.ApiResponse;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

// 实名认证弹窗
public class CertificationDialog extends HideSystemUiDialogFragment
		implements TextView.OnEditorActionListener, View.OnClickListener {
	/**
	 * Hidden unless certification_flag is exactly "2"; its click handler is set up in
	 * setListeners.
	 */
	private ImageView closeImage;
	private boolean certified = false;

	private EditText nameEditText;
	private EditText cidEditText;

	private Button submitButton;

	/**
	 * Set in onAttach and cast to PDSDKMainActivity for loading and hiding, so any other host type
	 * throws ClassCastException on first use.
	 */
	private Activity activity;
	/**
	 * The fragment's own argument bundle; failure callbacks write a new content_type back into
	 * this same object.
	 */
	private Bundle arguments;

    // 数据
    private String realName; // 真实姓名
    /**
     * Filled from the ID field on submit, or from a fixed value by the close icon; guest success
     * then replaces it with the response "id".
     */
    private String cardId; // 身份证号

    private String loginName;
    private String loginPassword;

    /**
     * Read for channel codes 1010, 1014, 1015 and 1020; verifyRealName sends openId, and the qq
     * and weibo nickname lookups also send openToken.
     */
    private String openId;
    private String openToken;

    /**
     * Read for 1002 with login_type 1 and for 1011; handleTokenLoginResponse overwrites both with
     * the server's values.
     */
    private String userId;
    private String token;

    /**
     * Kept as fields so the nested nickname callback in weixinLogin can read what the outer
     * callback parsed.
     */
    private String weixinToken;
    private String weixinUserId;
    private String weixinOpenId;

    private String playerName;

    private String accountType;

    /**
     * Channel code from "content_type"; it picks both the argument keys readArguments reads and
     * the method dispatchLogin runs, and any code without a case does nothing in either.
     */
    private int contentType;

    private String recode;
    private String cidType = "0";   // 证件类型
    private String certificationFlag = "0";   // 认证标记，为 "2" 时显示关闭按钮
    /**
     * Only consulted for content_type 1002: 0 reads name and password for accountLogin, 1 reads
     * userid and token for tokenLogin.
     */
    private int loginType = 0;

    /**
     * Recomputed in tokenLogin from accountType just before each request.
     */
    private String signature = "";
    private String extraInfo = "";
    private String tapNickname = "";

    /**
     * Passed into the AccountApi submit calls of tokenLogin, accountLogin and passwordLogin;
     * handleMessage only delegates to the superclass for every what value.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	// 网页验证返回的票据和随机数
    private String verifyTicket = "";
	/**
	 * Both start empty and are replaced in onActivityResult; only tokenLogin and accountLogin send
	 * them.
	 */
	private String verifyRand = "";

	/**
	 * Stores the bundle as the fragment's arguments and applies a dialog style looked up by name;
	 * the bundle must carry content_type plus the keys readArguments reads for that code.
	 */
	public static CertificationDialog newInstance(Bundle argument) {
		CertificationDialog fragment = new CertificationDialog();
		fragment.setArguments(argument);
		fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
		return fragment;
	}


    // 按登录类型提交认证信息并登录
    private void dispatchLogin() {
        ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_logining")), new LoadingFragment.DismissListener() {
            @Override
            public void dismiss() {

            }
        });
        // The loading dialog is shown before routing and its dismiss listener does nothing, so
        // hiding it is left to the chosen method's callbacks. Example: content_type 1002 with
        // login_type 1 runs tokenLogin, with 0 runs accountLogin; any other login_type, or a code
        // with no case, sends no request while the loading dialog is already up.
        switch (this.contentType) {
        case 1000:    // 游客登录
            guestLogin();
            break;
        case 1002:
            if (loginType == 1) {
                tokenLogin();
            } else if (loginType == 0) {
                accountLogin();
            }
            break;
        case 1001:
            accountLogin();
            break;
        case 1015:
            // qq
            qqLogin();
            break;
        case 1010:
            // 微信登录
            weixinLogin();
            break;
        case 1014:
            // 微博登录
            weiboLogin();
            break;
            // Token 用tokenLogin
        case 1011:
            tokenLogin();
            break;
        case 1016:
            passwordLogin();
            break;
        case 1020:
            taptapLogin();
            break;
        default:
            break;
        }
    }

	// 提交成功时管理用户数据
    private void handleLoginResponse(String result) {
        // Called only from guestLogin's success. Every key is read with getString, so a missing
        // key throws into the catch, which reports RESULT_CODE_FAIL with "errorToken" and leaves
        // the activity open; UserInfo fields assigned before the failing key keep their new
        // values.
        try {
            JSONObject jsonObject = new JSONObject(result);
            Bundle bundle = new Bundle();
            cardId = jsonObject.getString("id");
            recode = jsonObject.getString("recode");
            // The player name is built from the returned id, e.g. id "1024" gives "玩家1024", used
            // as account_id, nickname and the saved name.
            playerName = "玩家" + cardId;
            String returnedToken = jsonObject.getString("token");
            String returnedUserId = jsonObject.getString("userid");

            UserInfo.idCard = jsonObject.getString("idcard");
            UserInfo.isRealName = jsonObject.getString("isRealName");
            UserInfo.create = jsonObject.getString("create");
            UserInfo.isAdUser = jsonObject.getString("isAdUser");
            UserInfo.certificate = jsonObject.getString("certificate");
            UserInfo.aas = jsonObject.getString("aas");
            UserInfo.idToken = jsonObject.getString("id_token");

            bundle.putString("token", returnedToken);
            bundle.putString("userid", returnedUserId);
            bundle.putString("account_id", playerName);
            bundle.putString("nickname", playerName);
            bundle.putString("account_type", accountType);

            // Saved with type "ACCOUNT" before the success callback; finishing the host activity
            // afterwards closes this dialog with it. Loading was already hidden by guestLogin.
            LoginManager.getInstance().saveLogin(playerName, returnedToken, returnedUserId, "ACCOUNT", accountType);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            activity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle b = new Bundle();
            b.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
        }
    }

    /**
     * Sends the stored token and userid with the entered identity and the web verification values;
     * extra info is always sent as an empty string rather than the extraInfo field. On failure the
     * loading is hidden and content_type 1002 is written into the arguments, leaving the dialog
     * open for another submit.
     */
    private void tokenLogin() {
        signature = CertificationUtils.getSignature(accountType);

        TokenLoginRequest request = new TokenLoginRequest();
        request.setToken(token);
        request.setUserId(userId);
        request.setCardId(cardId);
        request.setCidType(cidType);
        request.setRealName(realName);
        request.setExtraInfo("");
        request.setSignature(signature);
        request.setVerifyRand(verifyRand);
        request.setVerifyTicket(verifyTicket);
        AccountApi.submitVerifyInfo(handler, activity, request, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int resultCode, ApiResponse apiResponse) {
                PDLog.i("login success");
                handleTokenLoginResponse(apiResponse.getData().toString());
            }

            @Override
            public void onFailed(int retCode, String retInfo, Object exception) {
                PDLog.e("login failed  " + retCode + " " + retInfo);
                ((PDSDKMainActivity)activity).hideLoading();
                arguments.putInt("content_type", 1002);
            }
        });
    }

    /**
     * Shared success handler of tokenLogin, accountLogin and passwordLogin; it replaces the token
     * and userId fields with the server's values. Only millsec is optional, guarded by has(); any
     * other missing key throws into the catch.
     */
    private void handleTokenLoginResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Bundle b = new Bundle();
            token = jsonObject.getString("token");
            userId = jsonObject.getString("userid");

            UserInfo.idCard = jsonObject.getString("idcard");
            UserInfo.isRealName = jsonObject.getString("isRealName");
            UserInfo.create = jsonObject.getString("create");
            UserInfo.isAdUser = jsonObject.getString("isAdUser");
            UserInfo.certificate = jsonObject.getString("certificate");
            UserInfo.aas = jsonObject.getString("aas");
            UserInfo.idToken = jsonObject.getString("id_token");

            if (jsonObject.has("millsec")) {
                UserInfo.millsec = jsonObject.getString("millsec");
            }

            b.putString("token", token);
            b.putString("userid", userId);

            // account_id and nickname come from loginName as read in readArguments for this
            // channel code.
            b.putString("account_id", loginName);
            b.putString("nickname", loginName);
            b.putString("account_type", accountType);

            // 保存登录信息
            LoginManager.getInstance().saveLogin(loginName, token, userId, "", accountType);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);

            ((PDSDKMainActivity)activity).hideLoading();
            activity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            ((PDSDKMainActivity)activity).hideLoading();
            Bundle b = new Bundle();
            b.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
        }
    }

	/**
	 * Sends the entered ID number, ID type and real name; success hides loading before
	 * handleLoginResponse.
	 */
	private void guestLogin() {
		// 游客登录
		UserAuthApi.verifyIdentity(activity, cardId, cidType, realName, new ApiClient.Callback<ApiResponse>() {
			@Override
			public void onStart() {}

			@Override
			public void onSuccess(int resultCode, ApiResponse apiResponse) {
                PDLog.i("guest login success");
                ((PDSDKMainActivity)activity).hideLoading();
                handleLoginResponse(apiResponse.getData().toString());
			}

			@Override
			public void onFailed(int retCode, String retInfo, Object exception) {
                PDLog.e("guest login failed " + retCode + " " + retInfo);
                ((PDSDKMainActivity)activity).hideLoading();
                // For 10111107 the same request is sent again with the same values; there is no
                // counter, so this repeats as long as that code comes back, and the loading dialog
                // is already hidden during the retry. For 10111106 a confirm dialog joins two
                // resource strings with a comma, and its OK listener adds no action. Every other
                // code is only logged and the dialog stays open.
                switch (retCode) {
                    case 10111107:
                        guestLogin();
                        break;
                    case 10111106:
                        ConfirmDialog dialog = new ConfirmDialog(activity);
                        dialog.setMessage(activity.getString(ResourcesUtil.getStringId("pd_sdk_guest_activation_forbidden_tip1")) + "," + activity.getString(ResourcesUtil.getStringId("pd_sdk_guest_activation_forbidden_tip2")));
                        dialog.setOkButton("确认", new ConfirmDialog.OnOkListener() {
                            @Override
                            public void onOk(ConfirmDialog dialog) {

                            }
                        });
                        dialog.show();
                        break;
                    default:
                        break;
                }
			}
		});
	}

    /**
     * Sends login name, password, identity and verification ticket and random value; success goes
     * to handleTokenLoginResponse.
     */
    private void accountLogin() {
        LoginRequest request = new LoginRequest();
        request.setLoginName(loginName);
        request.setLoginPassword(loginPassword);
        request.setCardId(cardId);
        request.setCidType(cidType);
        request.setRealName(realName);
        request.setVerifyTicket(verifyTicket);
        request.setVerifyRand(verifyRand);
        AccountApi.submitPasswordLogin(handler, activity, request, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int resultCode, ApiResponse apiResponse) {

                PDLog.i("login success");
                handleTokenLoginResponse(apiResponse.getData().toString());
            }

            @Override
            public void onFailed(int retCode, String retInfo, Object exception) {
                PDLog.e("login failed  " + retCode + " " + retInfo);
                ((PDSDKMainActivity)activity).hideLoading();
                // Writes 0 as the new content_type, where tokenLogin and passwordLogin write 1002.
                arguments.putInt("content_type", 0);
            }
        });
    }

    /**
     * Two steps: verifyRealName with channel "qq", then a nickname lookup. The context passed is
     * PDSDKMainActivity.instance rather than the activity field.
     */
    private void qqLogin() {
        AccountApi.verifyRealName(PDSDKMainActivity.instance, "qq", openId, cardId, cidType, realName, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int resultCode, ApiResponse apiResponse) {
                PDLog.i("qq open login success");
                try {
                    JSONObject job = new JSONObject(apiResponse.getData().toString());
                    final String token = job.getString("token");
                    final String userid = job.getString("userid");
                    final String open_id = job.getString("open_id");

                    UserInfo.idCard = job.getString("idcard");
                    UserInfo.isRealName = job.getString("isRealName");
                    UserInfo.create = job.getString("create");
                    UserInfo.isAdUser = job.getString("isAdUser");
                    UserInfo.certificate = job.getString("certificate");
                    UserInfo.aas = job.getString("aas");
                    UserInfo.idToken = job.getString("id_token");

                    if (job.has("millsec")) {
                        UserInfo.millsec = job.getString("millsec");
                    }
                    // 请求QQ用户信息
                    AccountApi.fetchQqUserInfo(PDSDKMainActivity.instance, openId, openToken, new ApiClient.Callback<JSONObject>() {
                        @Override
                        public void onStart() {}

                        @Override
                        public void onSuccess(int resultCode, JSONObject jsonObject) {
                            PDLog.i("qq request nick success");
                            try {
                                // nickname is read before ret is checked, so a response without
                                // nickname fails through the catch even when ret is 0; success
                                // also needs ret 0 and saves with "qq_acc_type". This path never
                                // finishes the activity.
                                int ret = jsonObject.getInt("ret");
                                String nickname = jsonObject.getString("nickname");
                                if (ret == 0) {
                                    Bundle b = new Bundle();
                                    b.putString("token", token);
                                    b.putString("userid", userid);
                                    b.putString("account_id", nickname);
                                    b.putString("nickname", nickname);
                                    b.putString("account_type", "qq_acc_type");

                                    LoginManager.getInstance().saveLogin(nickname, token, userid, "ACCOUNT", "qq_acc_type");

                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
                                } else {
                                    Bundle b = new Bundle();
                                    b.putString("token", "errorToken");
                                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
                                }
                            } catch (Exception e) {
                                PDLog.e(e);
                                Bundle b = new Bundle();
                                b.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
                            }
                        }

                        @Override
                        public void onFailed(int retCode, String retInfo, Object exception) {
                            PDLog.e("qq request nick failed " + retCode + " " + retInfo);
                            Bundle b = new Bundle();
                            b.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
                        }
                    });
                } catch (Exception e) {
                    PDLog.e("登录失败，解析json异常");
                    PDLog.e(e);
                    Bundle b = new Bundle();
                    b.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
                }
                // Sits after the try/catch, so what 2 is posted once whether parsing succeeded or
                // not, independent of the nickname callback's outcome.
                Message message = new Message();
                message.what = 2;
                PDSDKMainActivity.instance.handler.sendMessage(message);
            }

            @Override
            public void onFailed(int retCode, String retInfo, Object exception) {
                Message message = new Message();
                Bundle bundle;
                PDLog.e("qq open login failed " + retCode + " " + retInfo);
                // 10112608 does nothing. 10112609 expects exception to be a JSONObject and posts
                // what 7 with certification_flag, open_id and open_token; a cast or parse failure
                // returns without posting, and that return also lets bundle count as assigned
                // before setData. Any other code reports RESULT_CODE_FAIL and posts what 2.
                switch (retCode) {
                    case 10112608:
                        break;
                    case 10112609:
                        message.what = 7;
                        try {
                            JSONObject job = (JSONObject) exception;
                            bundle = new Bundle();
                            bundle.putString("certification_flag", CertificationUtils.getCertificationFlag(job));
                            bundle.putString("open_id", openId);
                            bundle.putString("open_token", openToken);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析QQ验证json异常");
                            return;
                        }
                        message.setData(bundle);
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                    default:
                        Bundle b = new Bundle();
                        b.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);

                        message.what = 2;
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                }
            }
        });
    }

    /**
     * Single step with channel "taptap"; the nickname comes from tapNickname, read from login_name
     * for code 1020.
     */
    private void taptapLogin() {
        AccountApi.verifyRealName(activity, "taptap", openId, cardId, cidType, realName, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int resultCode, ApiResponse apiResponse) {
                PDLog.i("handleTapLogin open login success");
                try {
                    JSONObject job = new JSONObject(apiResponse.getData().toString());
                    final String token = job.getString("token");
                    final String userid = job.getString("userid");

                    UserInfo.idCard = job.getString("idcard");
                    UserInfo.isRealName = job.getString("isRealName");
                    UserInfo.create = job.getString("create");
                    UserInfo.isAdUser = job.getString("isAdUser");
                    UserInfo.certificate = job.getString("certificate");
                    UserInfo.aas = job.getString("aas");
                    UserInfo.idToken = job.getString("id_token");

                    if (job.has("millsec")) {
                        UserInfo.millsec = job.getString("millsec");
                    }
                    Bundle b = new Bundle();
                    b.putString("token", token);
                    b.putString("userid", userid);
                    b.putString("account_id", tapNickname);
                    b.putString("nickname", tapNickname);
                    b.putString("account_type", "taptap_acc_type");
                    LoginManager.getInstance().saveLogin(tapNickname, token, userid, "ACCOUNT", "taptap_acc_type");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
                    // The activity is finished after both a successful and a failed parse;
                    // onFailed only hides loading and leaves the dialog open.
                    activity.finish();
                } catch (Exception e) {
                    Bundle b = new Bundle();
                    b.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
                    activity.finish();
                }
            }

            @Override
            public void onFailed(int retCode, String retInfo, Object exception) {
                ((PDSDKMainActivity)activity).hideLoading();
            }
        });
    }


    /**
     * Same first step as qqLogin with channel "weixin", but the nickname lookup sends the open_id
     * parsed from the response.
     */
    private void weixinLogin() {
        AccountApi.verifyRealName(activity, "weixin", openId, cardId, cidType, realName, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int resultCode, ApiResponse apiResponse) {
                PDLog.i("weixin open login success");
                try {
                    JSONObject job = new JSONObject(apiResponse.getData().toString());
                    weixinToken = job.getString("token");
                    weixinUserId = job.getString("userid");
                    weixinOpenId = job.getString("open_id");

                    UserInfo.idCard = job.getString("idcard");
                    UserInfo.isRealName = job.getString("isRealName");
                    UserInfo.create = job.getString("create");
                    UserInfo.isAdUser = job.getString("isAdUser");
                    UserInfo.certificate = job.getString("certificate");
                    UserInfo.aas = job.getString("aas");
                    UserInfo.idToken = job.getString("id_token");

                    if (job.has("millsec")) {
                        UserInfo.millsec = job.getString("millsec");
                    }
                    AccountApi.fetchWeixinUserInfo(PDSDKMainActivity.instance, weixinOpenId, openToken, new ApiClient.Callback<JSONObject>() {
                        @Override
                        public void onStart() {}

                        @Override
                        public void onSuccess(int resultCode, JSONObject jsonObject) {
                            PDLog.i("weixin request nick success");
                            ((PDSDKMainActivity)activity).hideLoading();
                            try {
                                String nickname = jsonObject.getString("nickname");
                                Bundle b = new Bundle();
                                b.putString("token", weixinToken);
                                b.putString("userid", weixinUserId);
                                b.putString("account_id", nickname);
                                // account_id keeps the raw nickname while nickname and the saved
                                // name get a prefix, e.g. "Li" becomes "wechat_Li"; saved with
                                // "wx_acc_type".
                                b.putString("nickname", "wechat_" + nickname);
                                b.putString("account_type", "wx_acc_type");

                                LoginManager.getInstance().saveLogin("wechat_" + nickname, weixinToken, weixinUserId, "ACCOUNT", "wx_acc_type");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
                            } catch (Exception e) {
                                Bundle b = new Bundle();
                                b.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);

                            }
                        }

                        @Override
                        public void onFailed(int retCode, String retInfo, Object exception) {
                            PDLog.e("weixin request nick failed " + retCode + " " + retInfo);
                            Bundle b = new Bundle();
                            b.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
                        }
                    });
                } catch (Exception e) {
                    PDLog.e("登录失败，解析json异常");
                    PDLog.e(e);
                    Bundle b = new Bundle();
                    b.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);
                }
                // Posted after the try/catch, as in qqLogin, regardless of the nickname lookup's
                // result.
                Message message = new Message();
                message.what = 2;
                PDSDKMainActivity.instance.handler.sendMessage(message);
            }

            @Override
            public void onFailed(int retCode, String retInfo, Object exception) {
                ((PDSDKMainActivity)activity).hideLoading();
                Message message = new Message();
                Bundle bundle;
                // 10112608 expects exception to be the open id String. 10112609 needs exception to
                // be a JSONObject: its text is parsed for open_id and the object itself is cast
                // for getCertificationFlag, and any failure returns without posting. Other codes
                // only hide loading.
                switch (retCode) {
                    case 10112608:
                        // For 10112608 a message with what 4 and the open id is built and sent in
                        // this branch.
                        message = new Message();
                        message.what = 4;
                        bundle = new Bundle();
                        bundle.putString("open_id", (String) exception);
                        message.setData(bundle);
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                    case 10112609:
                        try {
                            JSONObject job = new JSONObject(exception.toString());
                            bundle = new Bundle();
                            bundle.putString("certification_flag", CertificationUtils.getCertificationFlag((JSONObject) exception));
                            bundle.putString("open_id", job.getString("open_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析微信验证json异常");
                            return;
                        }
                        // what is set to 3, the WeChat certification message, before it is sent.
                        message.what = 3;
                        message.setData(bundle);
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same first step with channel "weibo"; the nickname comes from the lookup's "screen_name" and
     * is saved with "sina_acc_type".
     */
    private void weiboLogin() {
        AccountApi.verifyRealName(activity, "weibo", openId, cardId, cidType, realName, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int resultCode, ApiResponse apiResponse) {
                PDLog.i("weibo open login success");
                try {
                    JSONObject job = new JSONObject(apiResponse.getData().toString());
                    final String token = job.getString("token");
                    final String userid = job.getString("userid");


                    UserInfo.idCard = job.getString("idcard");
                    UserInfo.isRealName = job.getString("isRealName");
                    UserInfo.create = job.getString("create");
                    UserInfo.isAdUser = job.getString("isAdUser");
                    UserInfo.certificate = job.getString("certificate");
                    UserInfo.aas = job.getString("aas");
                    UserInfo.idToken = job.getString("id_token");

                    if (job.has("millsec")) {
                        UserInfo.millsec = job.getString("millsec");
                    }
                    AccountApi.fetchWeiboUserInfo(PDSDKMainActivity.instance, openId, openToken, new ApiClient.Callback<JSONObject>() {
                        @Override
                        public void onStart() {}

                        @Override
                        public void onSuccess(int resultCode, JSONObject jsonObject) {
                            PDLog.i("weibo request nick success");
                            try {
                                String nickname = jsonObject.getString("screen_name");

                                Bundle b = new Bundle();
                                b.putString("token", token);
                                b.putString("userid", userid);
                                b.putString("account_id", nickname);
                                b.putString("nickname", nickname);
                                b.putString("account_type", "sina_acc_type");
                                LoginManager.getInstance().saveLogin(nickname, token, userid, "ACCOUNT", "sina_acc_type");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);

                                // Unlike qq and weixin, what 2 is posted inside each ending branch
                                // here: nested success, nested catch, nested failure and the outer
                                // catch.
                                Message message = new Message();
                                message.what = 2;
                                PDSDKMainActivity.instance.handler.sendMessage(message);
                            } catch (Exception e) {
                                PDLog.e(e);
                                Bundle b = new Bundle();
                                b.putString("token", "errorToken");
                                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);

                                Message message = new Message();
                                message.what = 2;
                                PDSDKMainActivity.instance.handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onFailed(int retCode, String retInfo, Object exception) {
                            PDLog.e("weibo request nick failed " + retCode + " " + retInfo);
                            Bundle b = new Bundle();
                            b.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);

                            Message message = new Message();
                            message.what = 2;
                            PDSDKMainActivity.instance.handler.sendMessage(message);
                        }
                    });


                } catch (Exception e) {
                    Bundle b = new Bundle();
                    b.putString("token", "errorToken");
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, b);

                    Message message = new Message();
                    message.what = 2;
                    PDSDKMainActivity.instance.handler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(int retCode, String retInfo, Object exception) {
                ((PDSDKMainActivity)activity).hideLoading();
                Message message = new Message();
                Bundle bundle;
                // Same handling as weixinLogin's failure path, except that 10112609 posts what 5
                // instead of 3.
                switch (retCode) {
                    case 10112608:
                        message = new Message();
                        message.what = 4;
                        bundle = new Bundle();
                        bundle.putString("open_id", (String) exception);
                        message.setData(bundle);
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                    case 10112609:
                        try {
                            JSONObject job = new JSONObject(exception.toString());
                            bundle = new Bundle();
                            bundle.putString("certification_flag", CertificationUtils.getCertificationFlag((JSONObject) exception));
                            bundle.putString("open_id", job.getString("open_id"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            PDLog.e("解析微信验证json异常");
                            return;
                        }
                        message.what = 5;
                        message.setData(bundle);
                        PDSDKMainActivity.instance.handler.sendMessage(message);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends login name, password and identity through submitRealNameCode without the verification
     * ticket or random value; success goes to handleTokenLoginResponse and failure writes 1002
     * into the arguments.
     */
    private void passwordLogin() {
        AccountApi.submitRealNameCode(handler, activity, loginName, loginPassword, cardId, cidType, realName, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int resultCode, ApiResponse apiResponse) {

                PDLog.i("login success");
                handleTokenLoginResponse(apiResponse.getData().toString());
            }

            @Override
            public void onFailed(int retCode, String retInfo, Object exception) {
                PDLog.e("login failed  " + retCode + " " + retInfo);
                ((PDSDKMainActivity)activity).hideLoading();
                arguments.putInt("content_type", 1002);
            }
        });
    }


	// ------------------------------UI初始化----------------

	// 绑定控件
	protected void bindViews(View root) {
        // Views are found by resource name through ResourcesUtil; this must run before
        // readArguments, which sets closeImage visibility.
        nameEditText = (EditText) root.findViewById(ResourcesUtil.getViewId("pd_sdk_certification_name_editText"));
        cidEditText = (EditText) root.findViewById(ResourcesUtil.getViewId("pd_sdk_certification_cid_edit"));
		submitButton = (Button) root.findViewById(ResourcesUtil.getViewId("pd_sdk_certification_submit_button"));
        closeImage = (ImageView) root.findViewById(ResourcesUtil.getViewId("pd_sdk_certification_close_iv"));
	}

	// 读取传入的参数
	protected void readArguments() {
		// getArguments must be non-null, as newInstance ensures; each code reads only its own
		// keys, so fields for other channels stay null.
		this.arguments = getArguments();
        contentType = arguments.getInt("content_type");
        loginType = arguments.getInt("login_type");
        switch (contentType) {
            case 1000:
                accountType = arguments.getString("account_type");
                break;
            case 1001:
            case 1016:
                loginName = arguments.getString("login_name");
                loginPassword = arguments.getString("login_password");
                accountType = arguments.getString("account_type");
                break;
            case 1002:
                if (loginType == 0) {
                    loginName = arguments.getString("login_name");
                    loginPassword = arguments.getString("login_password");
                    accountType = arguments.getString("account_type");
                } else if (loginType == 1) {
                    userId = arguments.getString("userid");
                    token = arguments.getString("token");
                    accountType = arguments.getString("account_type");
                }
                break;
            case 1011:
                loginName = arguments.getString("login_name");
                userId = arguments.getString("userid");
                token = arguments.getString("token");
                accountType = arguments.getString("account_type");
                break;
            case 1010:
                // 微信
                openId = arguments.getString("open_id");
                openToken = arguments.getString("open_token");
                break;
            case 1020:
                // No break: code 1020 falls through to also read open_id, open_token and
                // account_type.
                tapNickname = arguments.getString("login_name");
                // 继续读取渠道参数
            case 1014:
            case 1015:
                openId = arguments.getString("open_id");
                openToken = arguments.getString("open_token");
                accountType = arguments.getString("account_type");
                break;
            default:
                break;
        }

        // Defaults to "1" when absent, replacing the initial "0"; only the exact value "2" shows
        // the close icon, and anything else leaves it gone.
        certificationFlag = arguments.getString("certification_flag", "1");
        closeImage.setVisibility(View.GONE);
        if (certificationFlag.equals("2")) {
            closeImage.setVisibility(View.VISIBLE);
        }
	}

	// 为控件设监听
	protected void setListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The name is checked before the ID; each failure shows a toast and returns
                // without sending anything.
                realName = nameEditText.getText().toString();
                cardId = cidEditText.getText().toString();

                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.show(activity, ResourcesUtil.getStringId("pd_sdk_realname_certification_name_null"));
                    return;
                }
				// isEmpty short-circuits, so the validator never gets an empty string; empty and
				// invalid IDs share one toast.
				if (TextUtils.isEmpty(cardId) || !InputValidator.isValidIdCard(cardId)) {
                    ToastUtils.show(activity, ResourcesUtil.getStringId("pd_sdk_realname_certification_cid_null"));
					return;
				}
                dispatchLogin();
			}
		});
		// 返回按键
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is consumed for both down and up events, so back never dismisses
				// the dialog; other keys return false for default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听返回键
					return true;
				}
				return false;
			}
		});
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets fixed name and ID values and runs the same dispatch, skipping the checks
                // the submit button applies.
                realName = "demoplayer";
                cardId = "0000000000";
                dispatchLogin();
            }
        });
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to default handling.
		return false;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity stored in onAttach for the layout lookup. The order matters: views are
		// bound before readArguments touches closeImage, and setListeners needs both the views and
		// getDialog(), which DialogFragment has created by the time onCreateView runs.
		View contentView = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_certification", activity), container, false);
		bindViews(contentView);
		readArguments();
		setListeners();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pixel sizes from dimension resources are reapplied to the dialog window on every resume,
		// after super.onResume.
		int w = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
		int h = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(w, h);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 处理activity结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must match. Missing extras make getStringExtra
		// return null, replacing the empty defaults, and a null data intent throws inside the try
		// so the fields keep their values. The values are sent by the next tokenLogin or
		// accountLogin.
		if (requestCode == 10861) {
			if (resultCode == 10862) {
			    try{
                    verifyTicket = data.getStringExtra("vertify_ticket");
                    verifyRand = data.getStringExtra("vertify_rand");
                } catch(Exception e) {
			        e.printStackTrace();
                }
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host activity for the view lookups, the PDSDKMainActivity casts and the API
		// calls.
		this.activity = activity;
	}
}
