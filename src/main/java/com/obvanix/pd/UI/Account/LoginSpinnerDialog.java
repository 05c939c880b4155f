/*
 * Shows a login dialog that lists saved accounts so the user can log in again with a stored token,
 * or switch to phone one-click, QQ, WeChat, Weibo or another login page. onCreateView runs
 * bindViews, initAccountList and bindListeners in that order; onClick then dispatches on the
 * tapped view and records which login it started in pendingLoginType. The stored-token path sends
 * a TokenLoginRequest, and on success finishAccountLogin parses the reply, saves the login,
 * reports the result and finishes the host activity. accountRecords and selectedIndex together
 * drive the list rows, the account label, the icon and the login target, and the shared arguments
 * Bundle is filled in before each switch to another fragment.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDPolicyCallback;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.pd.UI.Base.NewConfirmDialog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import account.AccountInfo;
import account.AccountRepository;
import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import auth.CertificationUtils;
import auth.DateFormatHelper;
import auth.InputValidator;
import auth.OneClickLoginManager;
import auth.PolicyDialog;
import auth.ResourcesUtil;
import auth.ToastUtils;
import auth.UserInfo;
import login.WeChatLogin;
import request.TokenLoginRequest;
import model.ApiResponse;
import ui.adapter.AccountAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button it binds and as the row-delete listener for its
 * AccountAdapter; the host activity is always cast to PDSDKMainActivity for loading dialogs and
 * fragment switches.
 */
public class LoginSpinnerDialog extends HideSystemUiDialogFragment implements View.OnClickListener, AccountAdapter.OnDeleteListener {
   /**
    * Set in onAttach, which runs before onCreateView, so every view and callback method can use
    * it.
    */
   private Activity activity;
   private Button loginButton;
   private ImageView titleImage;
   private RelativeLayout titleText;
   private ListView accountList;
   private TextView accountNameText;
   private ImageView arrowImage;
   private ImageView currentLoginIcon;
   private LinearLayout phoneLoginButton;
   private LinearLayout qqLoginButton;
   private LinearLayout wxLoginButton;
   private LinearLayout sinaLoginButton;
   private Button otherLoginButton;
   private TextView lastLoginTimeText;
   private LinearLayout spinnerRoot;
   private int guestIconRes;
   private int phoneIconRes;
   private int qqIconRes;
   private int wxIconRes;
   private int sinaIconRes;
   private int emailIconRes;
   private int taptapIconRes;
   private int emulatorIconRes;
   private AccountAdapter accountAdapter;
   /**
    * Records shown by the adapter; re-queried from the account store after each removal, so
    * positions follow the store's current order rather than an old snapshot.
    */
   private List<AccountInfo> accountRecords;
   private AccountRepository accountStore;
   /**
    * Both values stay empty until onActivityResult fills them; every later token login request
    * carries whatever they hold.
    */
   private String verifyTicket = "";
   private String verifyRand = "";
   /**
    * Login started by the last tap: -1 none, 5 stored account, 0 phone one-click, 1 QQ, 2 WeChat,
    * 3 Weibo (values set in onClick, read in onActivityResult).
    */
   private int pendingLoginType = -1;
   /**
    * Type string later saved with the login by finishAccountLogin; set from the chosen record, or
    * by a social start method once the policy is accepted.
    */
   private String accountType;
   /**
    * Index into accountRecords; starts at 0 so the first record is shown until the user picks
    * another row.
    */
   private int selectedIndex = 0;
   /**
    * Passed with a record's timestamp to DateFormatHelper.format for the last-login label; most
    * label refreshes reset it to the current time first.
    */
   private Date lastLoginDate = new Date();
   /**
    * The fragment's argument Bundle, read in initAccountList and then modified in place before
    * being handed to the next fragment.
    */
   private Bundle arguments;
   /**
    * Arguments and dialog style must be set here, before the fragment is shown; the Bundle is only
    * read later in initAccountList.
    */
   public static LoginSpinnerDialog newInstance(Bundle arguments) {
      LoginSpinnerDialog fragment = new LoginSpinnerDialog();
      fragment.setArguments(arguments);
      fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
      return fragment;
   }
   /**
    * Re-queries the records instead of reusing the cached list, so selectedIndex is checked
    * against current data; if it is out of range (or the query gives null) a toast is shown and
    * nothing else changes, leaving the button enabled.
    */
   private void loginSelectedAccount() {
      accountRecords = LoginManager.getInstance().getAccountManager().queryAccounts(5);
      if (accountRecords == null || accountRecords.size() <= selectedIndex) {
         ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_choose_login_error_history_fail")));
         return;
      }
      final String account = accountRecords.get(selectedIndex).getAcc();
      final String token = accountRecords.get(selectedIndex).getToken();
      final String userId = accountRecords.get(selectedIndex).getUserId();
      final String selectedType = accountRecords.get(selectedIndex).getAccountType();
      accountType = selectedType;
      final String loginName = accountRecords.get(selectedIndex).getAcc();
      // Disabled to block repeated taps while the request runs; both onSuccess and onFailed enable
      // it again.
      loginButton.setEnabled(false);
      ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_logining")), new LoadingFragment.DismissListener() {
         @Override
         public void dismiss() {
         }
      });
      // The cert flag derived from the account type goes into the encrypted-password field, while
      // account, password and codes stay blank because the token and user ID identify the user.
      String certFlag = CertificationUtils.getCertFlag(selectedType);
      TokenLoginRequest request = new TokenLoginRequest();
      request.setToken(token);
      request.setUserId(userId);
      request.setAccount("");
      request.setPassword("");
      request.setAuthCode("");
      request.setVerifyCode("");
      request.setEncryptedPassword(certFlag);
      // Ticket and rand are empty strings unless a verification result arrived earlier through
      // onActivityResult.
      request.setVerifyRand(verifyRand);
      request.setVerifyTicket(verifyTicket);
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin_loginclick", "");
      AccountApi.submitVerifyInfo(null, activity, request,new ApiClient.Callback<ApiResponse>() {
         @Override
         public void onStart() {
         }
         @Override
         public void onSuccess(int code, ApiResponse response) {
            PDLog.i("auto phone_login success");
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin_loginreslut", "{\"result\":\"1\"}");
            ((PDSDKMainActivity) activity).hideLoading();
            loginButton.setEnabled(true);
            // The name saved with the login is the record's account, not anything taken from the
            // reply; the reply's data string is parsed by finishAccountLogin.
            finishAccountLogin(account, response.getData().toString());
         }
         @Override
         public void onFailed(int code, String message, Object data) {
            loginButton.setEnabled(true);
            // The reason is built by string concatenation, so code 404 gives the payload
            // {"result":"0","reason":"404"}.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin_loginreslut", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
            PDLog.e("auto phone_login failed  " + code + " " + message);
            // Codes 404 and 10112409 only hide the loading dialog; the button is enabled again.
            // Codes 10112410 and 10112411
            // send the user to certification, carrying the token and the cert flag from the error
            // payload. Any other code is treated as a dead token: the record is deleted.
            switch (code){
               case 404:
                  ((PDSDKMainActivity) activity).hideLoading();
                  break;
               case 10112409:
                  ((PDSDKMainActivity) activity).hideLoading();
                  break;
               case 10112410:
               case 10112411:
                  // The loading dialog is not hidden in this branch; the certification fragment
                  // receives the record's user ID, token, name and type, plus the flag read from
                  // the error data.
                  arguments.putInt("content_type", 1011);
                  arguments.putString("userid", userId);
                  arguments.putString("token", token);
                  arguments.putString("login_name", loginName);
                  // The error payload is cast to JSONObject here, so this branch expects the
                  // failure data to be a JSON object.
                  String certFlag = CertificationUtils.getCertFlagFromJson((JSONObject) data);
                  arguments.putString("certification_flag", certFlag);
                  arguments.putString("account_type", selectedType);
                  ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                  break;
               default:
                  ((PDSDKMainActivity) activity).hideLoading();
                  try {
                     // Removes the record at selectedIndex from the list queried at the start of
                     // this method, then reloads the list and selects the first entry.
                     accountStore.removeAccount(accountRecords.get(selectedIndex));
                     accountRecords = LoginManager.getInstance().getAccountManager().queryAccounts(5);
                     selectedIndex = 0;
                     accountAdapter.updateAccounts(accountRecords);
                     // No records left: labels are cleared, the main fragment is opened and this
                     // dialog dismisses itself.
                     if (accountRecords.size() == 0) {
                        accountNameText.setText(null);
                        lastLoginTimeText.setText(null);
                        arguments.putInt("content_type", 1011);
                        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                        dismissAllowingStateLoss();
                     } else {
                        // Records remain: label, time and icon now describe record 0, matching
                        // selectedIndex = 0 set above.
                        updateAccountLabel(accountRecords.get(0).getAccountType(), accountRecords.get(0).getAcc());
                        lastLoginDate = new Date();
                        lastLoginTimeText.setText("上次登录 " + DateFormatHelper.format(lastLoginDate, accountRecords.get(selectedIndex).getTimeStamp()));
                        updateFirstIcon();
                        accountAdapter.updateAccounts(accountRecords);
                     }
                  } catch (Exception e) {
                     PDLog.e(e);
                  }
                  break;
            }
         }
      });
   }
   /**
    * Parses the one-click reply; each getString throws JSONException when its key is missing, so a
    * reply without any required key reports failure, while "millsec" alone is optional. The mobile
    * number serves as account ID and nickname, the type is fixed to phone_acc_type, and the
    * finally block finishes the activity whether parsing worked or not.
    */
   private void handleOneKeyResult(String json) {
      try {
         JSONObject decoded = new JSONObject(json);
         Bundle bundle = new Bundle();
         String token = decoded.getString("token");
         String userId = decoded.getString("userid");
         String account = decoded.getString("mobile");
         // Profile values are written to static UserInfo fields one by one, so a key missing
         // partway leaves the earlier ones already updated.
         UserInfo.idCard = decoded.getString("idcard");
         UserInfo.isRealName = decoded.getString("isRealName");
         UserInfo.create = decoded.getString("create");
         UserInfo.isAdUser = decoded.getString("isAdUser");
         UserInfo.certificate = decoded.getString("certificate");
         UserInfo.aas = decoded.getString("aas");
         UserInfo.idToken = decoded.getString("id_token");
         if (decoded.has("millsec")) {
            UserInfo.millsec = decoded.getString("millsec");
         }
         bundle.putString("token", token);
         bundle.putString("userid", userId);
         bundle.putString("account_id", account);
         bundle.putString("nickname", account);
         String authSource = "phone_acc_type";
         bundle.putString("account_type", authSource);
         // saveLogin gets the account, token, user ID, the literal "ACCOUNT" and the auth source,
         // in that order.
         LoginManager.getInstance().saveLogin(account, token, userId, "ACCOUNT", authSource);
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
      } catch (Exception e) {
         PDLog.e("登录失败，解析json异常");
         PDLog.e(e);
         Bundle bundle = new Bundle();
         bundle.putString("token", "errorToken");
         // A failure result carries only the placeholder token "errorToken" and no user ID.
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
      } finally {
         activity.finish();
      }
   }
   /**
    * Same parsing as handleOneKeyResult, but the account comes from the caller and the type from
    * the accountType field; the activity is finished only on success, so after a parse error the
    * dialog remains open.
    */
   private void finishAccountLogin(String accountId, String response) {
      try {
         JSONObject decoded = new JSONObject(response);
         Bundle bundle = new Bundle();
         String token = decoded.getString("token");
         String userId = decoded.getString("userid");
         UserInfo.idCard = decoded.getString("idcard");
         UserInfo.isRealName = decoded.getString("isRealName");
         UserInfo.create = decoded.getString("create");
         UserInfo.isAdUser = decoded.getString("isAdUser");
         UserInfo.certificate = decoded.getString("certificate");
         UserInfo.aas = decoded.getString("aas");
         UserInfo.idToken = decoded.getString("id_token");
         if (decoded.has("millsec")) {
            UserInfo.millsec = decoded.getString("millsec");
         }
         bundle.putString("token", token);
         bundle.putString("userid", userId);
         bundle.putString("account_id", accountId);
         bundle.putString("nickname", accountId);
         String authSource = accountType;
         bundle.putString("account_type", authSource);
         LoginManager.getInstance().saveLogin(accountId, token, userId, "ACCOUNT", authSource);
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
         activity.finish();
      } catch (Exception e) {
         PDLog.e("登录失败，解析json异常");
         PDLog.e(e);
         Bundle bundle = new Bundle();
         bundle.putString("token", "errorToken");
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
      }
   }
   /**
    * Starts nothing until the policy dialog reports acceptance; rejection and cancel only log. If
    * QQ single sign-on is not available on the device, a toast is shown instead of starting the
    * login.
    */
   private void startQqLogin() {
      PolicyDialog.getInstance().checkPolicy(activity, new PDPolicyCallback() {
         @Override
         public void onSuccess(String message, String code) {
            accountType = "qq_acc_type";
            if (PDSDKMainActivity.tencentApi.isSupportSSOLogin(activity)) {

               // The QQ reply goes to the host activity's qqListener, not to this fragment.
               PDSDKMainActivity.tencentApi.login(activity, "all", ((PDSDKMainActivity) activity).qqListener);
            } else {
               PDLog.e("未安装QQ！");
               Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_qq")), Toast.LENGTH_SHORT).show();
            }
         }

         @Override
         public void onFailed(String message, String code) {
            PDLog.e("没有同意用户隐私条例");
         }

         @Override
         public void onCancel(String message, String code) {
            PDLog.e("没有同意用户隐私条例");
         }
      });
   }
   /**
    * A null type leaves the label unchanged. For phone accounts the masked text is built from the
    * record at selectedIndex rather than from rawAccount, so callers update selectedIndex before
    * calling; every caller here passes that same record.
    */
   private void updateAccountLabel(String type, String rawAccount) {
      if (type != null) {
         accountNameText.setText(rawAccount);
         if ("phone_acc_type".equals(type)) {
            accountNameText.setText(InputValidator.maskPhoneNumber(accountRecords.get(selectedIndex).getAcc()));
         }
      }
   }
   /**
    * After policy acceptance, sends a WeChat auth request with scope snsapi_userinfo and a fixed
    * state string if the app is installed, otherwise shows a toast; any exception while sending is
    * logged.
    */
   private void startWeChatLogin() {
      PolicyDialog.getInstance().checkPolicy(activity, new PDPolicyCallback() {
         @Override
         public void onSuccess(String message, String code) {
            try {
               accountType = "wx_acc_type";
               if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
                  final SendAuth.Req req = new SendAuth.Req();
                  req.scope = "snsapi_userinfo";
                  req.state = "wechat_pd_auth";
                  PDSDKMainActivity.wxApi.sendReq(req);
               } else {
                  PDLog.e("未安装微信！");
                  Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
               }
            } catch (Exception e) {
               PDLog.e(e);
            }
         }

         @Override
         public void onFailed(String message, String code) {
            PDLog.e("没有同意用户隐私条例");
         }

         @Override
         public void onCancel(String message, String code) {
            PDLog.e("没有同意用户隐私条例");
         }
      });
   }
   /**
    * Unlike QQ and WeChat, no install check is made here; authorization goes straight to the
    * activity's shared Weibo client and listener.
    */
   private void startWeiboLogin() {
      PolicyDialog.getInstance().checkPolicy(activity, new PDPolicyCallback() {
         @Override
         public void onSuccess(String message, String code) {
            accountType = "sina_acc_type";
            PDSDKMainActivity.weiboApi.authorizeClient(activity, PDSDKMainActivity.weiboAuthListener);
         }

         @Override
         public void onFailed(String message, String code) {
            PDLog.e("没有同意隐私");
         }

         @Override
         public void onCancel(String message, String code) {
            PDLog.e("没有同意隐私");
         }
      });
   }
   /**
    * Shows the activity's loading dialog with content_type 1011 in the arguments; failure and
    * cancel dismiss it, while success leaves it up because handleOneKeyResult finishes the
    * activity.
    */
   private void startOneKeyLogin() {
      arguments.putInt("content_type", 1011);
      ((PDSDKMainActivity) activity).showLoadingDialog(arguments);
      OneClickLoginManager.getInstance().startOneClickLogin(activity, new OneClickLoginManager.LoginCallback() {
         @Override
         public void onSuccess(int code, String status, String token) {
            PDLog.d("一键登录返回成功");
            // The value named token holds the JSON reply that handleOneKeyResult parses for token,
            // user ID and profile fields.
            handleOneKeyResult(token);
         }
         @Override
         public void onFailed(int code, String status) {
            PDLog.d("一键登录返回失败:" + status);
            ((PDSDKMainActivity) activity).dismissLoadingDialog();
         }
         @Override
         public void onCancel(int code, String status) {
            PDLog.d("一键登录返回取消");
            ((PDSDKMainActivity) activity).dismissLoadingDialog();
         }
      });
   }
   /**
    * Picks the icon for record 0's type; a null or unmatched type falls through to the guest icon.
    * Needs a non-empty list, since it reads index 0. Example: "email_acc_type" selects
    * emailIconRes.
    */
   private void updateFirstIcon() {
      if (accountRecords.get(0).getAccountType() != null) {
         if ("qq_acc_type".equals(accountRecords.get(0).getAccountType())) {
            currentLoginIcon.setImageResource(qqIconRes);
            return;
         }
         if ("wx_acc_type".equals(accountRecords.get(0).getAccountType())) {
            currentLoginIcon.setImageResource(wxIconRes);
            return;
         }
         if ("sina_acc_type".equals(accountRecords.get(0).getAccountType())) {
            currentLoginIcon.setImageResource(sinaIconRes);
            return;
         }
         if ("phone_acc_type".equals(accountRecords.get(0).getAccountType())) {
            currentLoginIcon.setImageResource(phoneIconRes);
            return;
         }
         if ("email_acc_type".equals(accountRecords.get(0).getAccountType())) {
            currentLoginIcon.setImageResource(emailIconRes);
            return;
         }
         if ("taptap_acc_type".equals(accountRecords.get(0).getAccountType())) {
            currentLoginIcon.setImageResource(taptapIconRes);
            return;
         }
         if ("emulator_acc_type".equals(accountRecords.get(0).getAccountType())) {
            currentLoginIcon.setImageResource(emulatorIconRes);
            return;
         }
      }
      currentLoginIcon.setImageResource(guestIconRes);
   }
   /**
    * Same mapping as updateFirstIcon but for the record at selectedIndex, so selectedIndex must be
    * a valid index when called.
    */
   private void updateSelectedIcon() {
      PDLog.d("setAccountPhoto:" + accountRecords.get(selectedIndex).getAccountType());
      if (accountRecords.get(selectedIndex).getAccountType() != null) {
         if ("qq_acc_type".equals(accountRecords.get(selectedIndex).getAccountType())) {
            currentLoginIcon.setImageResource(qqIconRes);
            return;
         }
         if ("wx_acc_type".equals(accountRecords.get(selectedIndex).getAccountType())) {
            currentLoginIcon.setImageResource(wxIconRes);
            return;
         }
         if ("sina_acc_type".equals(accountRecords.get(selectedIndex).getAccountType())) {
            currentLoginIcon.setImageResource(sinaIconRes);
            return;
         }
         if ("phone_acc_type".equals(accountRecords.get(selectedIndex).getAccountType())) {
            currentLoginIcon.setImageResource(phoneIconRes);
            return;
         }
         if ("email_acc_type".equals(accountRecords.get(selectedIndex).getAccountType())) {
            currentLoginIcon.setImageResource(emailIconRes);
            return;
         }
         if ("taptap_acc_type".equals(accountRecords.get(selectedIndex).getAccountType())) {
            currentLoginIcon.setImageResource(taptapIconRes);
            return;
         }
         if ("emulator_acc_type".equals(accountRecords.get(selectedIndex).getAccountType())) {
            currentLoginIcon.setImageResource(emulatorIconRes);
            return;
         }
      }

      currentLoginIcon.setImageResource(guestIconRes);
   }
   /**
    * Resolves view and drawable IDs by name through ResourcesUtil and must run before
    * initAccountList and bindListeners, which use these views. Only titleImage gets a null check
    * before use here; the icon resource IDs are resolved once and reused by both icon methods.
    */
   protected void bindViews(View view) {
      accountStore = LoginManager.getInstance().getAccountManager();
      titleImage = view.findViewById(ResourcesUtil.getViewId("pd_sdk_main_title_image"));
      titleText = view.findViewById(ResourcesUtil.getViewId("pd_sdk_main_title_text"));
      if (titleImage != null) {
         Bitmap logo = ResourcesUtil.decodeRawBitmap(activity, ResourcesUtil.getDrawableId("pd_sdk_logo_head"));
         titleImage.setImageBitmap(logo);
      }
      loginButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_spinner_login"));
      accountList = view.findViewById(ResourcesUtil.getViewId("pd_sdk_spinner_contents"));
      accountNameText = view.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_account"));
      arrowImage = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_spinner_arrow"));
      currentLoginIcon = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_current_login_icon"));
      phoneLoginButton = view.findViewById(ResourcesUtil.getViewId("pd_login_phone_button"));
      qqLoginButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_qq"));
      wxLoginButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_wx"));
      sinaLoginButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_sina"));
      otherLoginButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_spinner_other"));
      lastLoginTimeText = view.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_account_time"));
      spinnerRoot = view.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_root"));
      guestIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_guest_nor");
      phoneIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_phone_nor");
      qqIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_qq_nor");
      wxIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_wechat_nor");
      sinaIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_weibo_nor");
      emailIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_email_nor");
      taptapIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_taptap_nor");
      emulatorIconRes = ResourcesUtil.getDrawableId("pd_sdk_menu_small_emulator_nor");
   }
   /**
    * Acts only when the tapped view is the row's delete button, and removes nothing until the user
    * confirms in the dialog; errors while building the dialog are logged.
    */
   @Override
   public void onDelete(View view, final int position) {
      if (view.getId() == ResourcesUtil.getViewId("pd_sdk_user_spinner_delete")) {
         try {
            NewConfirmDialog confirm = new NewConfirmDialog(activity);
            confirm.setMessage("是否确认删除该账号的登录记录?");
            confirm.setCancelAction("取消", new NewConfirmDialog.OnCancelListener() {
               @Override
               public void onCancel(NewConfirmDialog dialog) {
               }
            });
            confirm.setOkAction("确认删除", new NewConfirmDialog.OnOkListener() {
               @Override
               public void onOk(NewConfirmDialog dialog) {
                  // position refers to the list the adapter was showing; the list is re-queried
                  // right after removal.
                  accountStore.removeAccount(accountRecords.get(position));
                  accountRecords = LoginManager.getInstance().getAccountManager().queryAccounts(5);
                  // No records left: labels are cleared and the main fragment opens with
                  // show_back_button -1; this path does not dismiss the dialog itself.
                  if (accountRecords.size() == 0) {
                     accountNameText.setText(null);
                     lastLoginTimeText.setText(null);
                     arguments.putInt("content_type", 1011);
                     arguments.putInt("show_back_button", -1);
                     ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                  } else {
                     // Deleting a row other than the selected one keeps the same record selected;
                     // selectedIndex moves up by one when a row above it is removed.
                     if (selectedIndex == position) {
                        // The selected record is gone; fall back to the first one.
                        selectedIndex = 0;
                        updateAccountLabel(accountRecords.get(0).getAccountType(), accountRecords.get(0).getAcc());
                        lastLoginDate = new Date();
                        lastLoginTimeText.setText("上次登录 " + DateFormatHelper.format(lastLoginDate, accountRecords.get(selectedIndex).getTimeStamp()));
                        updateSelectedIcon();
                     } else if (position < selectedIndex) {
                        selectedIndex--;
                     }
                     // Runs in both non-empty cases so the rows match the re-queried list.
                     accountAdapter.updateAccounts(accountRecords);
                  }
               }
            });
            confirm.show();
         } catch (Exception e) {
            PDLog.e("删除登录账号失败");
            PDLog.e(e);
         }
      }
   }
   /**
    * A query exception yields an empty list; with no records no adapter or item listener is
    * created, so accountAdapter stays null. The first label uses the initial lastLoginDate and
    * does not reset it.
    */
   protected void initAccountList() {
      arguments = getArguments();
      try {
         accountRecords = LoginManager.getInstance().getAccountManager().queryAccounts(5);
      } catch (Exception e) {
         PDLog.e(e);
         accountRecords = new ArrayList<>();
      }
      if (accountRecords.size() != 0) {
         updateAccountLabel(accountRecords.get(selectedIndex).getAccountType(), accountRecords.get(selectedIndex).getAcc());
         lastLoginTimeText.setText("上次登录 " + DateFormatHelper.format(lastLoginDate, accountRecords.get(selectedIndex).getTimeStamp()));
         updateSelectedIcon();
         accountAdapter = new AccountAdapter(activity, accountRecords, this);
         accountList.setAdapter(accountAdapter);
         accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idx) {
               // Picking a row also toggles the list, so tapping a row in an open list closes it
               // and flips the arrow to its down image.
               selectedIndex = position;
               if (!accountRecords.isEmpty()) {
                  updateAccountLabel(accountRecords.get(selectedIndex).getAccountType(), accountRecords.get(selectedIndex).getAcc());
                  lastLoginDate = new Date();
                  lastLoginTimeText.setText("上次登录 " + DateFormatHelper.format(lastLoginDate, accountRecords.get(selectedIndex).getTimeStamp()));
                  if (accountList.getVisibility() == View.VISIBLE) {
                     accountList.setVisibility(View.GONE);
                     arrowImage.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_menu_list_down"));
                  } else {
                     accountList.setVisibility(View.VISIBLE);
                     arrowImage.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_menu_list_up"));
                  }
                  updateSelectedIcon();
               }
            }
         });
      }
   }
   /**
    * All buttons, the arrow and the spinner row route to onClick. Title text or title image is
    * shown according to the configured isBshowTextTitle flag; titleImage is used here without the
    * null check bindViews makes.
    */
   protected void bindListeners() {
      loginButton.setOnClickListener(this);
      otherLoginButton.setOnClickListener(this);
      phoneLoginButton.setOnClickListener(this);
      wxLoginButton.setOnClickListener(this);
      sinaLoginButton.setOnClickListener(this);
      qqLoginButton.setOnClickListener(this);
      arrowImage.setOnClickListener(this);
      spinnerRoot.setOnClickListener(this);
      titleImage.setVisibility(View.GONE);
      titleText.setVisibility(View.GONE);
      if (PDManager.getInstance().getPdInfo().isBshowTextTitle()) {
         titleText.setVisibility(View.VISIBLE);
      } else {
         titleImage.setVisibility(View.VISIBLE);
      }
      // Swallow the back key so the dialog stays open.
      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Other keys return false and get the dialog's default handling.
            return keyCode == KeyEvent.KEYCODE_BACK;
         }
      });
   }
   /**
    * Only requestCode 10861 with resultCode 10862 is handled. The ticket and rand are kept for
    * later token logins and also passed to WeChatLogin, then the login named by pendingLoginType
    * resumes: 1 QQ, 2 WeChat, 3 Weibo. Values 0, 5 and -1 resume nothing, and because onClick
    * resets the value on every tap, a tap between starting a login and this result cancels the
    * resume.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      try {
         // Verification finished: store its result and resume the login that asked for it.
         if (requestCode == 10861 && resultCode == 10862) {
            verifyTicket = data.getStringExtra("vertify_ticket");
            verifyRand = data.getStringExtra("vertify_rand");
            WeChatLogin.getInstance().setAccessToken(verifyTicket);
            WeChatLogin.getInstance().setAuthCode(verifyRand);
            int loginType = pendingLoginType;
            if (loginType != 5 && loginType != 0) {
               if (loginType == 1) {
                  PDSDKMainActivity.doQqComplete();
               } else if (loginType == 2) {
                  WeChatLogin.getInstance().startWeChatLogin(activity);
               } else if (loginType == 3) {
                  PDSDKMainActivity.doWeiboLogin();
               }
            }

         }
      } catch (Exception e) {
         // Failures here, for example a null result Intent, are only printed.
         e.printStackTrace();
      }

   }

   /**
    * Stores the activity for later use; if the account store holds no records, the dialog switches
    * at once to the main fragment.
    */
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
      int accountcount = LoginManager.getInstance().getAccountManager().queryAccounts(5).size();
      if (accountcount <= 0) {
         ((PDSDKMainActivity) this.activity).changeDialogFragment("PDSDKMainFragment", arguments);
      }
   }

   /**
    * Resets pendingLoginType on every tap before dispatching. The login button is matched by view
    * ID, the other views by reference; the arrow and the spinner row share the same list toggle.
    */
   @Override
   public void onClick(View view) {
      pendingLoginType = -1;
      if (view.getId() == ResourcesUtil.getViewId("pd_sdk_dialog_spinner_login")) {
         pendingLoginType = 5;
         loginSelectedAccount();
      } else if (view == arrowImage) {
         if (accountList.getVisibility() == View.VISIBLE) {
            accountList.setVisibility(View.GONE);
            arrowImage.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_menu_list_down"));
         } else {
            accountList.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_menu_list_up"));
         }
      } else if (view == spinnerRoot) {
         if (accountList.getVisibility() == View.VISIBLE) {
            accountList.setVisibility(View.GONE);
            arrowImage.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_menu_list_down"));
         } else {
            accountList.setVisibility(View.VISIBLE);
            arrowImage.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_menu_list_up"));
         }
      } else if (view == phoneLoginButton) {
         pendingLoginType = 0;
         startOneKeyLogin();
      } else if (view == qqLoginButton) {
         pendingLoginType = 1;
         startQqLogin();
         MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"QQ\"}");
      } else if (view == wxLoginButton) {
         pendingLoginType = 2;
         startWeChatLogin();
         MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"weixin\"}");
      } else if (view == sinaLoginButton) {
         pendingLoginType = 3;
         startWeiboLogin();
         MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"weibo\"}");
      } else if (view == otherLoginButton) {
         // Opens the main fragment with a back button and an empty login name.
         arguments.putInt("show_back_button", 1);
         arguments.putString("login_name", "");
         ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
      }
   }
   /**
    * Inflates the layout, then binds views, loads records and attaches listeners in that order,
    * because each step uses fields set by the one before.
    */
   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_login_spinner", this.activity), container, false);
      bindViews(view);
      initAccountList();
      bindListeners();
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin", "");
      return view;
   }
   @Override
   public void onDestroy() {
      super.onDestroy();
   }
   /**
    * Resizes the dialog window from dimension resources on every resume.
    */
   @Override
   public void onResume() {
      super.onResume();
      int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
      int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
      getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
   }
}
