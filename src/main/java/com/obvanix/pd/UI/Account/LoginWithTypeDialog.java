/*
 * Runs one login, chosen by the "international_login" argument, inside a dialog fragment hosted by
 * PDSDKMainActivity, then finishes that activity. onCreateView calls initData to capture the
 * arguments and then initActions, which posts performLoginByType to the main thread after 50 ms.
 * The static isNeedShow flag lets that run only once until onDestroyView resets it. Auto login
 * replays a stored token through AccountRequests, and guest login posts device-verify data through
 * MobileApi; each success parses the JSON reply into static fields and LoginInfoStore before
 * reporting through PDReflectResult. onActivityResult stores the captcha values and restarts the
 * chosen login.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.account.AccountRecord;
import com.obvanix.pd.account.AccountRequests;
import com.obvanix.pd.account.MobileApi;
import com.obvanix.pd.account.NetworkCallbacks;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.config.WeixinLogin;
import com.obvanix.pd.model.TokenInfo;
import com.obvanix.pd.utils.LoginInfoStore;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginWithTypeDialog extends BaseDialogFragment {
  private int loginType = -1;
  /**
   * Static, so values that autoLogin copies from the stored record are shared across instances and
   * read later by loginWithJson.
   */
  private static String accountId, token, userId, accountType, sessionUserId;
  /**
   * Static gate shared by every instance: the delayed runnable starts a login only while this is
   * true, and onDestroyView sets it back.
   */
  private static boolean isNeedShow = true;
  /**
   * Filled by onActivityResult and sent by guestLogin; they stay empty strings until a captcha
   * result arrives.
   */
  private String verifyTicket = "";
  private String verifyRand = "";
  private Activity activity;
  private View rootView;
  private Bundle arguments;

  /**
   * Parses the auto-login reply. getString throws on any absent key, so a reply missing any of
   * these fields goes to the catch and reports failure with token "errorToken"; only "millsec" is
   * optional. The finally block finishes the activity on both paths.
   */
  private void loginWithJson(String str) {
    try {

      JSONObject jsonObject = new JSONObject(str);

      Bundle bundle = new Bundle();

      token = jsonObject.getString("token");
      sessionUserId = jsonObject.getString("userid");
      LoginInfoStore.idCard = jsonObject.getString("idcard");
      LoginInfoStore.isRealName = jsonObject.getString("isRealName");
      LoginInfoStore.regDateTime = jsonObject.getString("create");
      LoginInfoStore.isAdUser = jsonObject.getString("isAdUser");
      LoginInfoStore.certificate = jsonObject.getString("certificate");
      LoginInfoStore.aas = jsonObject.getString("aas");
      LoginInfoStore.idToken = jsonObject.getString("id_token");
      if (jsonObject.has("millsec")) {
        LoginInfoStore.timeMillis = jsonObject.getString("millsec");
      }
      // token and userid come from the reply, while account_id, nickname and account_type come
      // from the static fields that autoLogin copied from the stored record.
      bundle.putString("token", token);
      bundle.putString("userid", sessionUserId);
      bundle.putString("account_id", accountId);
      bundle.putString("nickname", accountId);

      bundle.putString("account_type", accountType);

      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);

      // The null check skips saving when there is no manager instance; the success callback has
      // already fired by then.
      if (AccountManager.getInstance() != null) {
        AccountManager.getInstance().saveAccount(accountId, token, userId, "ACCOUNT", accountType);
      }

    } catch (Exception e) {
      PDLog.e("登录失败，解析json异常");
      PDLog.e(e);
      Bundle reBundle = new Bundle();
      reBundle.putString("token", "errorToken");
      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, reBundle);
    } finally {
      activity.finish();
    }
  }

  private void handleGuestLoginResponse(String response) {
    try {
      JSONObject jsonObject = new JSONObject(response);
      Bundle bundle = new Bundle();

      // The nickname prefixes the server id, so id "42" gives "玩家42".
      String uid = jsonObject.getString("id");
      // The value is unused, but getString still throws if "recode" is absent, which makes the key
      // required.
      jsonObject.getString("recode");
      // These locals shadow the static fields, so a guest login leaves the static accountId and
      // token unchanged.
      String accountId = "玩家" + uid;
      String token = jsonObject.getString("token");
      String userid = jsonObject.getString("userid");

      LoginInfoStore.idCard = jsonObject.getString("idcard");
      LoginInfoStore.isRealName = jsonObject.getString("isRealName");
      LoginInfoStore.regDateTime = jsonObject.getString("create");
      LoginInfoStore.isAdUser = jsonObject.getString("isAdUser");
      LoginInfoStore.certificate = jsonObject.getString("certificate");
      LoginInfoStore.aas = jsonObject.getString("aas");
      LoginInfoStore.idToken = jsonObject.getString("id_token");

      if (jsonObject.has("millsec")) {
        LoginInfoStore.timeMillis = jsonObject.getString("millsec");
      }

      bundle.putString("token", token);
      bundle.putString("userid", userid);
      bundle.putString("account_id", accountId);
      bundle.putString("nickname", accountId);

      bundle.putString("account_type", "guest_acc_type");

      // Saved before the success callback. If getInstance returns null, the call throws and the
      // catch reports failure instead.
      AccountManager.getInstance()
          .saveAccount(accountId, token, userid, "ACCOUNT", "guest_acc_type");

      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
    } catch (Exception e) {
      PDLog.e("登录失败，解析json异常");
      PDLog.e(e);
      Bundle reBundle = new Bundle();
      reBundle.putString("token", "errorToken");
      PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, reBundle);
    } finally {
      activity.finish();
    }
  }

  protected void initData() {
    this.arguments = this.getArguments();
  }

  protected void bindViews(View rootView) {
  }

  /**
   * Clearing isNeedShow after the call makes later instances skip the login until onDestroyView
   * resets it.
   */
  protected void initActions() {
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        PDLog.d("PDSDKLoginWithTypeFragment isNeedShow:" + isNeedShow);
        if (isNeedShow) {
          performLoginByType();
          isNeedShow = false;
        }
      }
    }, 50);
  }

  /**
   * Type -1, or an absent argument, does nothing. Type 0 runs autoLogin, type 1 ends in guestLogin, 2 to 4 start a
   * third-party login, and anything else returns.
   */
  private void performLoginByType() {
    // Stored in the field so that onActivityResult can restart the same login type later.
    loginType = arguments.getInt("international_login", -1);
    PDLog.d("PDSDKLoginWithTypeFragment type:" + loginType);
    if (loginType == -1) {
      return;
    }
    switch (loginType) {
      case 0:
        autoLogin();
        return;
      case 1:
        break;
      case 2:
        loginWithQq();
        return;
      case 3:
        loginWithWechat();
        return;
      case 4:
        loginWithClient();
        return;
      default:
        return;
    }
    // type 1 continues with the guest login
    guestLogin();
  }

  private void autoLogin() {
    List<AccountRecord> list;
    try {
      // Any failure while reading the records is treated as an empty history. Only the first entry
      // of the list is used.
      list = AccountManager.getInstance().getAccountDao().queryRecent(5);
    } catch (Exception e) {
      PDLog.e(e);
      list = new ArrayList<>();
    }

    if (list.isEmpty()) {
      PDReflectResult.callBackAutoLogin(new Bundle());
      activity.finish();
    } else {
      AccountRecord accountRecord = list.get(0);
      // Login state 1 is the only case that tries a token login; any other state reports an empty
      // auto-login bundle and finishes.
      if (accountRecord.getLoginState() == 1) {
        token = accountRecord.getToken();
        accountId = accountRecord.getAccountId();
        userId = accountRecord.getUserId();
        accountType = accountRecord.getAccountType();

        // The handler's handleMessage reports an empty auto-login bundle and finishes the activity
        // for any message it receives.
        AccountRequests.loginByToken(
            new Handler(Looper.getMainLooper()) {
              @Override
              public void handleMessage(Message msg) {
                super.handleMessage(msg);
                PDReflectResult.callBackAutoLogin(new Bundle());
                activity.finish();
              }
            },
            activity,
            token,
            userId,
            new NetworkCallbacks.ResultCallback<LoginResult>() {
              @Override
              public void onStart() {
              }

              @Override
              public void onSuccess(int requestCode, LoginResult result) {
                PDLog.d("auto login success");
                loginWithJson(result.getData().toString());
              }

              @Override
              public void onFailed(int requestCode, String message, Object errorObject) {
                PDLog.e("auto login failed  " + requestCode + " " + message);

                // For any code other than 404 the current account is cleared from the manager; a
                // 404 keeps it.
                if (requestCode != 404) {
                  try {
                    if (AccountManager.getInstance() != null) {
                      AccountManager.getInstance().clearCurrentAccount();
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

  private void loginWithQq() {
    // The host activity must be a PDSDKMainActivity for the listener cast to succeed. The login
    // uses its static API object.
    if (PDSDKMainActivity.tencentApi.isSupportSSOLogin(activity)) {
      PDSDKMainActivity.tencentApi.login(activity, "all",
          ((PDSDKMainActivity) this.activity).qqListener);
    } else {
      PDLog.e("未安装QQ！");
      Toast.makeText(
              this.activity,
              this.activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_qq")),
              Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Authorizes through the activity's static API and listener; unlike the QQ and WeChat paths,
   * there is no install check here.
   */
  private void loginWithClient() {
    PDSDKMainActivity.weiboApi.authorizeClient(this.activity,
        PDSDKMainActivity.weiboAuthListener);
  }

  private void loginWithWechat() {
    try {
      // Any exception from the WeChat API is logged and swallowed, which leaves the activity open.
      if ((PDSDKMainActivity.wxApi).isWXAppInstalled()) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_pd_auth";
        (PDSDKMainActivity.wxApi).sendReq(req);
      } else {
        PDLog.e("未安装微信！");
        Toast.makeText(this.activity,
            this.activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_wechat")),
            Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      PDLog.e(e);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for every later step; the login methods use it for resources, toasts, casts and finish.
    this.activity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // initData runs before initActions, so the arguments are set before the delayed runnable reads
    // them.
    rootView = inflater.inflate(
        ResourceUtils.getLayoutId("pd_sdk_dialog_login_with_type", activity),
        container, false);
    bindViews(rootView);
    initData();
    initActions();
    return rootView;
  }

  /**
   * Sends the captcha's verifyTicket and verifyRand as access and refresh token. Both stay empty
   * until onActivityResult fills them.
   */
  public void guestLogin() {
    ((PDSDKMainActivity) activity).showLoadingDialogWithMessage(
        (String) activity.getText(ResourceUtils.getStringId("pd_sdk_msg_logining")),
        null);
    TokenInfo loginInfo = new TokenInfo();

    loginInfo.setAccessToken(verifyTicket);
    loginInfo.setRefreshToken(verifyRand);

    MobileApi.requestDeviceVerify(activity, loginInfo, new NetworkCallbacks.ResultCallback<LoginResult>() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(int requestCode, LoginResult result) {
        PDLog.d("guest login success");
        ((PDSDKMainActivity) activity).dismissLoadingDialog();
        // The loading dialog is dismissed on both outcomes before the response is handled.
        handleGuestLoginResponse(result.getData().toString());
      }

      @Override
      public void onFailed(int requestCode, String message, Object errorObject) {
        PDLog.e("guest login failed " + requestCode + " " + message);
        ((PDSDKMainActivity) activity).dismissLoadingDialog();
        Bundle reBundle = new Bundle();
        reBundle.putString("token", "errorToken");
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, reBundle);
        activity.finish();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only this exact pair of request and result codes carries the captcha extras; any other
    // result is ignored.
    if (requestCode == 10861 && resultCode == 10862) {
      try {
        verifyTicket = data.getStringExtra("vertify_ticket");
        verifyRand = data.getStringExtra("vertify_rand");
        // The same two values are also handed to WeixinLogin as its user id and token.
        WeixinLogin.getInstance().setUserId(verifyTicket);
        WeixinLogin.getInstance().setToken(verifyRand);

        // Unlike performLoginByType, types 2 to 4 resume completion handlers on the activity or on
        // WeixinLogin instead of starting a fresh authorization.
        if (loginType != -1) {
          switch (loginType) {
            case 0:
              autoLogin();
              return;
            case 1:
              break;
            case 2:
              ((PDSDKMainActivity) activity).doQqComplete();
              return;
            case 3:
              WeixinLogin.getInstance().loginWithWeixin(this.activity);
              return;
            case 4:
              ((PDSDKMainActivity) activity).doWeiboLogin();
              return;
            default:
              return;
          }
          // type 1 continues with the guest login
          guestLogin();
        }
      } catch (Exception e) {
        // A missing extra or a failed restart is only printed, and the activity stays open.
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Reopens the gate so that the next instance created runs its login.
    if (!isNeedShow) {
      isNeedShow = true;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * The arguments must carry "international_login" for any login to start. Style 0 keeps the
   * default dialog style flags and applies the SDK dialog theme.
   */
  public static LoginWithTypeDialog newInstance(Bundle args) {
    LoginWithTypeDialog fragment = new LoginWithTypeDialog();
    fragment.setArguments(args);
    fragment.setStyle(0, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
    return fragment;
  }
}
