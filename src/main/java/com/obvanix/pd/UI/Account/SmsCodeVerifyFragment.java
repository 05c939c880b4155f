/*
 * Shows a dialog where the user enters a six-character SMS code, requests a code when the view is
 * built and on each tap of the resend text, and submits the code once six characters are typed.
 * initData reads phone, password and content_type from the arguments bundle and sets up the resend
 * countdown. content_type then picks the request pair: 1008 uses requestRetrieveCode and
 * resetPassword, 1006 uses requestRegisterCode and register, and 1000 uses requestLoginCode and
 * loginByPhone. Most success paths write into the same args bundle and hand it to another dialog
 * fragment through the host PDSDKMainActivity; phone login instead stores the session and finishes
 * the activity. pendingAction records the last request so onActivityResult can repeat it once
 * verifyTicket and verifyRand arrive.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.account.AccountRequests;
import com.obvanix.pd.account.MobileApi;
import com.obvanix.pd.account.NetworkCallbacks;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.model.ChannelInfo;
import com.obvanix.pd.model.TokenInfo;
import com.obvanix.pd.model.UserInfo;
import com.obvanix.pd.utils.CountDownTextTimer;
import com.obvanix.pd.utils.InputValidator;
import com.obvanix.pd.utils.LoginInfoStore;
import com.obvanix.pd.utils.LoginTypeUtils;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The host activity must be a PDSDKMainActivity, because every network callback and
 * onActivityResult cast the cached activity to it.
 */
public class SmsCodeVerifyFragment extends BaseDialogFragment implements View.OnClickListener {
   /**
    * The one real input field: the six code boxes only mirror its characters, updated from the
    * TextWatcher in bindListeners.
    */
   private EditText codeInput;
   private TextView codeView1;
   private TextView codeView2;
   private TextView codeView3;
   private TextView codeView4;

   private TextView codeView5;
   private TextView codeView6;
   /**
    * Boxes in display order; index i shows the i-th character of codeInput, and onTextChanged
    * looks a box up by the edit's start offset.
    */
   ArrayList<TextView> codeViews = new ArrayList<TextView>();
   private TextView phoneText;
   private ImageView backButton;
   private TextView resendText;

   /**
    * The fragment's own arguments bundle; success and failure callbacks mutate it and pass it on
    * as the next fragment's arguments.
    */
   private Bundle args;
   /**
    * Cached in onAttach and used by every request, toast, keyboard call and fragment switch.
    */
   private Activity activity;


   /**
    * Only message 199 is handled; it is posted two seconds after a full code is submitted, and
    * onDestroy clears any pending one.
    */
   private Handler handler = new Handler() {
      @Override
      public void handleMessage(@NonNull Message msg) {
         super.handleMessage(msg);
         // Re-enables the code input after the submit delay
         if (msg.what == 199) {
            codeInput.setEnabled(true);
         }
      }
   };
   /**
    * Last full code typed, kept so onActivityResult can rerun loginByPhone with it and so the
    * certification path can pass it on as login_password.
    */
   private String smsCode = "";

   private String phone = "";
   private String password = "";
   /**
    * Stays -1 when the arguments carry no content_type, and then resendCode and onCodeEntered do
    * nothing.
    */
   private int contentType = -1;
   private String account = "";

   /**
    * Set to 0, 1 or 2 by resendCode for the three code requests and to 3 by onCodeEntered for
    * phone login; -1 means nothing has been requested yet.
    */
   private int pendingAction = -1;
   /**
    * Started only when a code request succeeds; initData binds it to resendText and sets its texts
    * and colours.
    */
   private CountDownTextTimer countDownTimer = new CountDownTextTimer(60100L, 1000L);
   /**
    * Empty until onActivityResult fills them from the result extras; every code request and phone
    * login sends them along.
    */
   private String verifyTicket = "";
   private String verifyRand = "";

   /**
    * The bundle must hold login_name and content_type for initData to act; the dialog style is set
    * here before the fragment is shown.
    */
   public static SmsCodeVerifyFragment newInstance(Bundle args) {
      SmsCodeVerifyFragment fragment = new SmsCodeVerifyFragment();
      fragment.setArguments(args);
      fragment.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog_newui"));
      return fragment;
   }

   /**
    * Hides the soft keyboard using the window token of the given view.
    */
   private void hideKeyboard(Context context, View view) {
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
   }

   /**
    * Sends phone, code and the password from the arguments through AccountApi.loginWithCode. On
    * success it switches to PDSDKAutoLoginFragment with content_type 1008 and the phone and
    * password as login name and password. On failure it only dismisses the loading dialog and
    * logs.
    */
   private void resetPassword(String smsCode) {
      AccountApi.loginWithCode(this.activity, this.phone, smsCode, this.password, new NetworkCallbacks.ResultCallback<LoginResult>() {
         @Override
         public void onSuccess(int code, LoginResult loginResult) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_changeresult", "{\"result\":\"1\"}");
            PDLog.i("Retrieve onSuccess");
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).dismissLoadingDialog();
            SmsCodeVerifyFragment.this.hideKeyboard(SmsCodeVerifyFragment.this.activity, SmsCodeVerifyFragment.this.codeInput);
            SmsCodeVerifyFragment.this.args.putInt("content_type", 1008);
            SmsCodeVerifyFragment.this.args.putString("login_name", SmsCodeVerifyFragment.this.phone);
            SmsCodeVerifyFragment.this.args.putString("login_password", SmsCodeVerifyFragment.this.password);
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).changeDialogFragment("PDSDKAutoLoginFragment", SmsCodeVerifyFragment.this.args);
         }

         // The loading dialog is shown here when the request starts, unlike register and
         // loginByPhone, which show it before sending.
         @Override
         public void onStart() {
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).showLoadingDialogWithMessage((String) SmsCodeVerifyFragment.this.activity.getText(ResourceUtils.getStringId("pd_sdk_msg_changepasswording")), new LoadingFragment.DismissListener() {
               @Override
               public void dismiss() {

               }
            });
         }

         @Override
         public void onFailed(int code, String message, Object data) {
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).dismissLoadingDialog();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_changeresult", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
            PDLog.e("Retrieve failed " + code + " " + message);
         }
      });
   }

   /**
    * Asks the input method to show the keyboard for the view; called on every non-empty text
    * change.
    */
   private void showKeyboard(Context context, View view) {
      InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, 0);
   }

   /**
    * Shows the loading dialog first, then sends the code together with the verification ticket and
    * rand; success and failure both dismiss it.
    */
   private void loginByPhone(String smsCode) {
      final Activity activity = this.activity;
      ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourceUtils.getStringId("pd_sdk_msg_registering")), new LoadingFragment.DismissListener() {
         @Override
         public void dismiss() {

         }
      });

      // ChannelInfo serves only as a carrier here: phone goes in channelId, code in channelName,
      // ticket in packageName and rand in versionName.
      ChannelInfo cInfo = new ChannelInfo();
      cInfo.setChannelId(phone);
      cInfo.setChannelName(smsCode);
      cInfo.setPackageName(verifyTicket);
      cInfo.setVersionName(verifyRand);

      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_login", "");
      AccountRequests.loginByCode(null, this.activity, cInfo, new NetworkCallbacks.ResultCallback<LoginResult>() {
         @Override
         public void onSuccess(int code, LoginResult loginResult) {
            PDLog.i("login success");
            SmsCodeVerifyFragment.this.hideKeyboard(SmsCodeVerifyFragment.this.activity, SmsCodeVerifyFragment.this.codeInput);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_loginresult", "{\"result\":\"1\"}");
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).dismissLoadingDialog();
            // The response data is turned into a string and parsed again as JSON by
            // handleLoginResponse.
            SmsCodeVerifyFragment.this.handleLoginResponse(loginResult.getData().toString());
         }

         @Override
         public void onStart() {

         }

         @Override
         public void onFailed(int code, String message, Object data) {
            PDLog.e("login failed  " + code + " " + message);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_loginresult", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).dismissLoadingDialog();
            // Only these two failure codes lead anywhere. Both open PDSDKCertificationFragment
            // with content_type 1016 and differ only in account_type; any other code just leaves
            // this dialog open.
            if (code == 10112111) {
               SmsCodeVerifyFragment.this.args.putInt("content_type", 1016);
               SmsCodeVerifyFragment.this.args.putString("login_password", SmsCodeVerifyFragment.this.smsCode);
               SmsCodeVerifyFragment.this.args.putString("login_name", SmsCodeVerifyFragment.this.phone);
               SmsCodeVerifyFragment.this.args.putString("account_type", "email_acc_type");
               // For these codes the failure data is cast to JSONObject, so it must be one.
               String cert = LoginTypeUtils.getCertificate((JSONObject) data);
               SmsCodeVerifyFragment.this.args.putString("certification_flag", cert);
               ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).changeDialogFragment("PDSDKCertificationFragment", SmsCodeVerifyFragment.this.args);
            } else if (code == 10112209) {
               SmsCodeVerifyFragment.this.args.putInt("content_type", 1016);
               SmsCodeVerifyFragment.this.args.putString("login_password", SmsCodeVerifyFragment.this.smsCode);
               SmsCodeVerifyFragment.this.args.putString("login_name", SmsCodeVerifyFragment.this.phone);
               SmsCodeVerifyFragment.this.args.putString("account_type", "phone_acc_type");
               String cert = LoginTypeUtils.getCertificate((JSONObject) data);
               SmsCodeVerifyFragment.this.args.putString("certification_flag", cert);
               ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).changeDialogFragment("PDSDKCertificationFragment", SmsCodeVerifyFragment.this.args);
            }

         }
      });
   }

   /**
    * Puts rand in refreshToken, ticket in accessToken and phone in tokenType of a TokenInfo. The
    * countdown starts only on success, so a failed request leaves the resend text clickable.
    */
   private void requestLoginCode() {
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_verification", "");
      TokenInfo tokenInfo = new TokenInfo();
      tokenInfo.setRefreshToken(verifyRand);
      tokenInfo.setAccessToken(verifyTicket);
      tokenInfo.setTokenType(phone);

      MobileApi.requestMobileCode(activity, tokenInfo, new NetworkCallbacks.ResultCallback<LoginResult>() {
         @Override
         public void onSuccess(int code, LoginResult loginResult) {
            countDownTimer.start();
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess")));
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_verificaresult", "{\"result\":\"1\"}");
         }

         @Override
         public void onStart() {

         }

         @Override
         public void onFailed(int code, String message, Object data) {
            PDLog.e("GetRegistByPhoneCode failed " + code + " " + message);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_verificaresult", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
         }
      });
   }

   /**
    * Sends phone, code and password through MobileApi.loginWithMobileCode. On success it switches
    * to PDSDKAutoLoginFragment with content_type 1006 and the phone and password as credentials;
    * on failure it only dismisses the loading dialog.
    */
   private void register(String smsCode) {
      final Activity activity = this.activity;
      ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourceUtils.getStringId("pd_sdk_msg_registering")), new LoadingFragment.DismissListener() {
         @Override
         public void dismiss() {

         }
      });
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_clickregister_finish", "");
      MobileApi.loginWithMobileCode(this.activity, this.phone, smsCode, this.password, new NetworkCallbacks.ResultCallback<LoginResult>() {
         @Override
         public void onSuccess(int code, LoginResult loginResult) {
            SmsCodeVerifyFragment.this.hideKeyboard(SmsCodeVerifyFragment.this.activity, SmsCodeVerifyFragment.this.codeInput);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_finish", "{\"result\":\"1\"}");
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).dismissLoadingDialog();
            SmsCodeVerifyFragment.this.args.putInt("content_type", 1006);
            SmsCodeVerifyFragment.this.args.putString("login_name", SmsCodeVerifyFragment.this.phone);
            SmsCodeVerifyFragment.this.args.putString("login_password", SmsCodeVerifyFragment.this.password);
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).changeDialogFragment("PDSDKAutoLoginFragment", SmsCodeVerifyFragment.this.args);
         }

         @Override
         public void onStart() {

         }

         @Override
         public void onFailed(int code, String message, Object data) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_finish", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
            ((PDSDKMainActivity) SmsCodeVerifyFragment.this.activity).dismissLoadingDialog();
         }
      });
   }

   /**
    * Uses the same TokenInfo layout as requestLoginCode and differs only in the endpoint and the
    * logged event names.
    */
   private void requestRegisterCode() {
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_verification", "");
      TokenInfo tokenInfo = new TokenInfo();
      tokenInfo.setRefreshToken(verifyRand);
      tokenInfo.setAccessToken(verifyTicket);
      tokenInfo.setTokenType(phone);

      MobileApi.requestRegisterCode(activity, tokenInfo, new NetworkCallbacks.ResultCallback<LoginResult>() {
         @Override
         public void onSuccess(int code, LoginResult loginResult) {
            countDownTimer.start();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_verificaesult", "{\"result\":\"1\"}");
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess")));
         }

         @Override
         public void onStart() {

         }

         @Override
         public void onFailed(int code, String message, Object data) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_verificaesult", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
         }
      });
   }

   /**
    * Each key read with getString must be present, or a JSONException lands in the catch block.
    * There a failure result with token errorToken is reported and the activity stays open;
    * LoginInfoStore fields set before the missing key keep their new values.
    */
   private void handleLoginResponse(String loginJson) {
      try {
         JSONObject dataJo = new JSONObject(loginJson);
         Bundle result = new Bundle();
         String token = dataJo.getString("token");
         String userId = dataJo.getString("userid");
         LoginInfoStore.idCard = dataJo.getString("idcard");
         LoginInfoStore.isRealName = dataJo.getString("isRealName");
         LoginInfoStore.regDateTime = dataJo.getString("create");
         LoginInfoStore.isAdUser = dataJo.getString("isAdUser");
         LoginInfoStore.certificate = dataJo.getString("certificate");
         LoginInfoStore.aas = dataJo.getString("aas");
         LoginInfoStore.idToken = dataJo.getString("id_token");

         // millsec is the only optional key; without it LoginInfoStore.timeMillis keeps its
         // previous value.
         if (dataJo.has("millsec")) {
            LoginInfoStore.timeMillis = dataJo.getString("millsec");
         }
         // The phone number serves as both account id and nickname in the login result.
         result.putString("token", token);
         result.putString("userid", userId);
         result.putString("account_id", phone);
         result.putString("nickname", phone);
         result.putString("account_type", "phone_acc_type");
         // The account is saved before the login callback fires, and the activity is finished only
         // after both.
         AccountManager.getInstance().saveLoginAccount(phone, token, userId, "ACCOUNT", "phone_acc_type");
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
         this.activity.finish();
      } catch (Exception e) {
         PDLog.e("登录失败，解析json异常");
         PDLog.e(e);
         Bundle result = new Bundle();
         result.putString("token", "errorToken");
         PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
      }
   }

   /**
    * UserInfo serves only as a carrier: rand goes in realName, ticket in accountId and phone in
    * idCard, sent through AccountApi.loginWithAccount.
    */
   private void requestRetrieveCode() {
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_verification", "");
      UserInfo userInfo = new UserInfo();
      userInfo.setRealName(verifyRand);
      userInfo.setAccountId(verifyTicket);
      userInfo.setIdCard(phone);
      AccountApi.loginWithAccount(activity, userInfo, new NetworkCallbacks.ResultCallback<LoginResult>() {
         @Override
         public void onSuccess(int code, LoginResult loginResult) {
            PDLog.i("RetrieveGetCode onSuccess");
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_verificaresult", "{\"result\":\"1\"}");
            countDownTimer.start();
            ToastUtils.show(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess")));
         }

         @Override
         public void onStart() {

         }

         @Override
         public void onFailed(int code, String message, Object data) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_verificaresult", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
         }
      });
   }

   /**
    * Only content type 1000 records a pendingAction here. For 1008 and 1006 pendingAction keeps
    * the value set by the last resendCode, so a later verification result repeats the code request
    * rather than the submit.
    */
   private void onCodeEntered(String code) {

      if (contentType != -1) {
         if (contentType == 1008) {
            resetPassword(code);
         } else if (contentType == 1006) {
            register(code);
         } else if (contentType == 1000) {
            pendingAction = 3;
            loginByPhone(code);
         }
      }

   }


   /**
    * Called once from initData and again on each resend tap. pendingAction is set before the
    * request so onActivityResult can repeat it; for example, content type 1006 sets 1 and calls
    * requestRegisterCode.
    */
   private void resendCode() {

      if (contentType != -1) {
         if (contentType == 1008) {
            pendingAction = 0;
            requestRetrieveCode();
         } else if (contentType == 1006) {
            pendingAction = 1;
            requestRegisterCode();
         } else if (contentType == 1000) {
            pendingAction = 2;
            requestLoginCode();
         }
      }

   }

   /**
    * Handles only request code 10861. With result 10862 and a pending action, it stores the new
    * ticket and rand and reruns that action without dismissing the loading dialog; with no pending
    * action, or any other result code, it only dismisses the loading dialog. For example, after a
    * phone login (pendingAction 3), result 10862 calls loginByPhone(smsCode) again with the fresh
    * ticket. Exceptions, such as from null result data, are caught and printed.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {

      super.onActivityResult(requestCode, resultCode, data);
      try {
         PDSDKMainActivity mainActivity;
         if (requestCode == 10861) {
            if (resultCode == 10862) {
               verifyTicket = data.getStringExtra("vertify_ticket");
               verifyRand = data.getStringExtra("vertify_rand");
               if (pendingAction == -1) {
                  mainActivity = (PDSDKMainActivity) this.activity;
               } else {
                  // Verification passed: repeat the action that was pending
                  if (pendingAction == 0) {
                     requestRetrieveCode();
                     return;
                  }

                  if (pendingAction == 1) {
                     requestRegisterCode();
                     return;
                  }

                  if (pendingAction == 2) {
                     requestLoginCode();
                  } else {

                     if (pendingAction == 3) {
                        loginByPhone(this.smsCode);
                     }
                  }
                  return;
               }
            } else {
               mainActivity = (PDSDKMainActivity) this.activity;
            }
            mainActivity.dismissLoadingDialog();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }


   /**
    * The activity must be cached here, before onCreateView, because initData and the first
    * resendCode use it at once.
    */
   @Override
   public void onAttach(Activity activity) {

      super.onAttach(activity);
      this.activity = activity;
   }


   /**
    * Back closes the dialog even after state is saved; resend repeats the request for the current
    * content type.
    */
   @Override
   public void onClick(View v) {

      if (v == backButton) {
         dismissAllowingStateLoss();
      } else if (v == resendText) {
         resendCode();
      }

   }


   /**
    * bindViews must run before initData, which writes phoneText and hands resendText to the
    * countdown. initData sends a code request each time the view is created.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_sms_code_verify", this.activity), container, false);
      bindViews(rootView);
      initData();
      bindListeners();
      return rootView;
   }


   /**
    * Clears pending handler messages so message 199 cannot re-enable codeInput after the fragment
    * is destroyed.
    */
   @Override
   public void onDestroy() {

      super.onDestroy();
      handler.removeCallbacksAndMessages(null);
   }

   /**
    * Sets the dialog window size from dimension resources on every resume.
    */
   @Override
   public void onResume() {

      super.onResume();
      int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
      int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
      getDialog().getWindow().setLayout(width, height);
   }

   /**
    * The order in which the boxes are added to codeViews fixes which character index each box
    * shows, from tv_code01 for index 0 to tv_code06 for index 5.
    */
   protected void bindViews(View rootView) {

      backButton = (ImageView) rootView.findViewById(ResourceUtils.getViewId("pd_sdk_login_guest_back"));
      phoneText = (TextView) rootView.findViewById(ResourceUtils.getViewId("pd_sdk_sms_code_verify_phone"));
      resendText = (TextView) rootView.findViewById(ResourceUtils.getViewId("pd_sdk_sms_code_verify_resend"));
      codeInput = (EditText) rootView.findViewById(ResourceUtils.getViewId("pd_sdk_sms_code_verify_etcode"));
      codeView1 = (TextView) rootView.findViewById(ResourceUtils.getViewId("tv_code01"));
      codeView2 = (TextView) rootView.findViewById(ResourceUtils.getViewId("tv_code02"));
      codeView3 = (TextView) rootView.findViewById(ResourceUtils.getViewId("tv_code03"));
      codeView4 = (TextView) rootView.findViewById(ResourceUtils.getViewId("tv_code04"));


      codeView5 = (TextView) rootView.findViewById(ResourceUtils.getViewId("tv_code05"));
      codeView6 = (TextView) rootView.findViewById(ResourceUtils.getViewId("tv_code06"));

      codeViews.add(codeView1);
      codeViews.add(codeView2);
      codeViews.add(codeView3);
      codeViews.add(codeView4);
      codeViews.add(codeView5);
      codeViews.add(codeView6);

      codeInput.setCursorVisible(true);
      codeInput.requestFocus();
   }

   /**
    * Clicks go to onClick, and text changes drive the box display and the automatic submit.
    */
   protected void bindListeners() {

      backButton.setOnClickListener(this);

      resendText.setOnClickListener(this);

      codeInput.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable input) {

            // While any text is present, the cursor is hidden and long-press is turned off; an
            // empty field restores both.
            if (input.toString().length() > 0) {
               codeInput.setLongClickable(false);
               codeInput.setCursorVisible(false);
               showKeyboard(activity, codeInput);
            } else {
               codeInput.setLongClickable(true);
               codeInput.setCursorVisible(true);

            }

         }


         public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

         }


         // start is the offset of the edit, so the box at that index changes. Typing 4 after 123
         // gives start 3, before 0 and count 1, so box 4 shows 4. Deleting the last character of
         // 1234 gives start 3 and before 1, so box 4 is cleared.
         public void onTextChanged(CharSequence input, int start, int before, int count) {

            TextView currentView = codeViews.get(start);
            if (before == 0) {

               // Pasting 123456 into an empty field gives start 0 and count 6; the loop writes up
               // to six characters into the boxes from the first box on.
               if (count != 1) {
                  // Pasted text: spread the characters over the code boxes
                  char[] chars = input.toString().toCharArray();

                  int min = Math.min(chars.length, codeViews.size());
                  for (int i = 0; i < min; i++) {


                     String code = String.valueOf(chars[i]);
                     TextView codeView = codeViews.get(i);
                     codeView.setText(code);

                  }
               } else {
                  currentView.setText(input.subSequence(start, input.length()));
               }
            } else {
               currentView.setText("");
            }

            // Six characters trigger the submit at once. Input stays disabled until message 199
            // arrives two seconds later, so no further edits can happen in that time.
            if (input.length() == 6) {

               smsCode = input.toString();
               onCodeEntered(input.toString());

               codeInput.setEnabled(false);
               handler.sendEmptyMessageDelayed(199, 2000L);
               hideKeyboard(activity, codeInput);


            }


         }
      });
   }


   /**
    * password defaults to an empty string and content_type to -1 when absent. The phone line is
    * filled only for a non-empty phone. The countdown uses one string for its tick prefix and
    * finish text but different colours for each state. The method ends by requesting the first
    * code.
    */
   protected void initData() {
      args = getArguments();
      phone = args.getString("login_name");
      account = phone;
      if (!TextUtils.isEmpty(phone)) {
         // The phone is formatted by InputValidator.formatPhone and shown after a fixed prefix.
         phoneText.setText("已发送至+86 " + InputValidator.formatPhone(account));
      }


      password = args.getString("login_password", "");
      contentType = args.getInt("content_type", -1);

      countDownTimer.setTextView(resendText);
      countDownTimer.setTickPrefix(activity.getString(ResourceUtils.getStringId("pd_sdk_btn_getcode_again")));
      countDownTimer.setFinishText(activity.getString(ResourceUtils.getStringId("pd_sdk_btn_getcode_again")));
      countDownTimer.setFinishColor(getResources().getColor(ResourceUtils.getColorId("pd_sdk_color_9f3f8e")));
      countDownTimer.setTickColor(getResources().getColor(ResourceUtils.getColorId("pd_sdk_color_808080")));

      resendCode();
   }
}
