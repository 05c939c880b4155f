/*
 * Runs the SMS-code step for one of three flows picked by the content_type argument: 1008 and 1006
 * end in the auto-login fragment, and 1000 logs in by phone directly. On creation it binds views,
 * reads phone, password and content type from its arguments, and at once requests a code for that
 * flow; clicking the resend label requests again. A hidden EditText mirrors its digits into six
 * TextView boxes, and when the text reaches six characters the code goes to the flow's submit
 * call. The step field, with vTicket and vRand, lets a verification result arriving in
 * onActivityResult replay the last code request or the phone login.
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
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

import org.json.JSONObject;

import account.LoginManager;
import api.account.AccountApi;
import api.account.AccountLoginApi;
import api.account.ApiClient;
import api.account.UserAuthApi;
import request.AccountLoginRequest;
import request.AccountParams;
import request.CaptchaParams;
import model.ApiResponse;
import auth.UserInfo;
import auth.CertificationUtils;
import auth.CodeCountdownTimer;
import auth.InputValidator;
import auth.ResourcesUtil;
import auth.ToastUtils;

public class SmsCodeVerifyDialog extends HideSystemUiDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and cast to PDSDKMainActivity in the callbacks to show or hide loading and
     * to switch dialog fragments.
     */
    private Activity activity;
    private Bundle args;
    private ImageView ivBack;
    private TextView phoneNumberText;
    private TextView getSMSCode;
    private EditText etCode;
    private TextView tv01;
    private TextView tv02;
    private TextView tv03;
    private TextView tv04;
    private TextView tv05;
    private TextView tv06;
    /**
     * Holds the six digit boxes in display order, filled in bindViews, so index i shows the i-th
     * character of etCode.
     */
    ArrayList<TextView> textViewArrayList = new ArrayList<>();
    // 输入满6位后暂时禁用输入框,199消息到达时重新启用
    private Handler handler = new Handler() {
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            if (message.what == 199) {
                etCode.setEnabled(true);
            }
        }

    };
    /**
     * Last complete six-character code, reused when a verification result replays the phone login
     * (step 3) and passed as login_password to the certification fragment.
     */
    private String smsCode = "";
    private String phoneNumber = "";
    private String password = "";
    /**
     * -1 means no flow, and both submitVerifyCode and dispatchResendCode then return without doing
     * anything.
     */
    private int contentType = -1;
    private String accountName = "";
    /**
     * Records the last request so onActivityResult can replay it: 0, 1 and 2 are the three code
     * requests, 3 is the phone login, and -1 replays nothing.
     */
    private int step = -1;
    private CodeCountdownTimer countDownTimer = new CodeCountdownTimer(60100, 1000);
    /**
     * Both stay empty until onActivityResult stores a verification result; they are sent with each
     * of the three code requests and with the phone login.
     */
    private String vTicket = "";
    private String vRand = "";



    public static SmsCodeVerifyDialog newInstance(Bundle args) {

        // setStyle with 0 is DialogFragment.STYLE_NORMAL; the theme id is looked up by resource
        // name at runtime.
        SmsCodeVerifyDialog fragment = new SmsCodeVerifyDialog();
        fragment.setArguments(args);
        fragment.setStyle(0, ResourcesUtil.getStyleId("pd_sdk_main_dialog_newui"));
        return fragment;
    }


    /**
     * 隐藏键盘
     * */
    private void hideKeyboard(Context ctx,View v){
        // The window token of the given view identifies which window's soft keyboard to hide.
        InputMethodManager imm =(InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

    /**
     * 根据获得的手机号和验证码,开始重置密码
     * */
    private void submitPasswordReset(String code) {
        // Content type 1008 path: sends phone, typed code and the password from the arguments;
        // unlike loginByPhone, the loading dialog appears from onStart rather than before the
        // call.
        AccountLoginApi.registerByAccount(activity, phoneNumber, code, password, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_changeresult", "{\"result\":\"1\"}");

                PDLog.i("Retrieve onSuccess");

                ((PDSDKMainActivity) activity).hideLoading();
                hideKeyboard(activity,etCode);
                // Reuses the fragment's own argument bundle, so earlier keys travel with it to the
                // auto-login fragment together with the credentials to sign in with.
                args.putInt("content_type", 1008);
                args.putString("login_name", phoneNumber);
                args.putString("login_password", password);
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAutoLoginFragment", args);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, Object extraObj) {
                ((PDSDKMainActivity) activity).hideLoading();

                // On failure the dialog stays open; only loading is hidden and the error code is
                // logged.
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_changeresult", "{\"result\":\"0\",\"reason\":\"" + errorCode + "\"}");

                PDLog.e("Retrieve failed " + errorCode + " " + errorMsg);
            }

            @Override
            public void onStart() {
                ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_changepasswording")), new LoadingFragment.DismissListener() {
                    @Override
                    public void dismiss() {

                    }
                });
            }
        });

    }

    private void showKeyboard(Context ctx,View v){
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v,0);
    }

    /**
     * 根据获得的手机号和验证码,开始走登录流程
     * */
    private void loginByPhone(final String code) {

        ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_registering")), new LoadingFragment.DismissListener() {
            @Override
            public void dismiss() {

            }
        });

        // Ticket and rand come from the latest verification result and are empty before one
        // arrives.
        AccountLoginRequest loginRequest = new AccountLoginRequest();
        loginRequest.setPhone(phoneNumber);
        loginRequest.setCode(code);
        loginRequest.setTicket(vTicket);
        loginRequest.setRand(vRand);

        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_login", "");
        AccountApi.submitCodeLogin(null, activity, loginRequest, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                PDLog.i("login success");
                hideKeyboard(activity,etCode);

                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_loginresult", "{\"result\":\"1\"}");

                ((PDSDKMainActivity) activity).hideLoading();
                // The response data is handled as a JSON string; handleLoginResponse finishes the
                // activity on success.
                handleLoginResponse(response.getData().toString());

            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object data) {
                PDLog.e("login failed  " + statusCode + " " + errorMsg);

                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_loginresult", "{\"result\":\"0\",\"reason\":\"" + statusCode + "\"}");

                ((PDSDKMainActivity) activity).hideLoading();

                // Two error codes route to the certification fragment with the same keys; they
                // differ only in account_type. Any other failure just logs and hides loading.
                switch (statusCode) {
                    case 10112111:
                        args.putInt("content_type", 1016);
                        args.putString("login_password", smsCode);
                        args.putString("login_name", phoneNumber);
                        args.putString("account_type", "email_acc_type");
                        // data is cast to JSONObject here, so these two codes rely on the failure
                        // payload being a JSON object.
                        String authData = CertificationUtils.getCertificationFlag((JSONObject) data);
                        args.putString("certification_flag", authData);
                        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", args);
                        // 进行实名认证
                        break;
                    case 10112209:
                        args.putInt("content_type", 1016);
                        args.putString("login_password", smsCode);
                        args.putString("login_name", phoneNumber);
                        args.putString("account_type", "phone_acc_type");
                        String noPasswordFlag = CertificationUtils.getCertificationFlag((JSONObject) data);
                        args.putString("certification_flag", noPasswordFlag);
                        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", args);// 手机号实名认证
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onStart() {

            }
        });
    }

    private void requestLoginCode() {
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_verification", "");
        CaptchaParams params = new CaptchaParams();
        params.setRand(vRand);
        params.setTicket(vTicket);
        params.setPhone(phoneNumber);
        // Content type 1000 code request; the countdown starts only on success, and a failure is
        // only logged.
        UserAuthApi.sendSmsCode(activity, params, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                countDownTimer.start();
                ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess")));
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_verificaresult", "{\"result\":\"1\"}");
            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object data) {
                PDLog.e("GetRegistByPhoneCode failed " + statusCode + " " + errorMsg);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_verificaresult", "{\"result\":\"0\",\"reason\":\"" + statusCode + "\"}");
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void registerAccount(String code) {
        ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_registering")), new LoadingFragment.DismissListener() {
            @Override
            public void dismiss() {

            }
        });

        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_clickregister_finish", "");
        // Content type 1006 path: sends phone, code and password, then on success hands the bundle
        // to auto-login with content_type 1006.
        UserAuthApi.resetPassword(activity, phoneNumber, code, password, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                hideKeyboard(activity,etCode);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_finish", "{\"result\":\"1\"}");
                ((PDSDKMainActivity) activity).hideLoading();

                args.putInt("content_type", 1006);
                args.putString("login_name", phoneNumber);
                args.putString("login_password", password);
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAutoLoginFragment", args);
            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object data) {
                // Failure only logs and hides loading, leaving the user on this dialog.
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_finish", "{\"result\":\"0\",\"reason\":\"" + statusCode + "\"}");
                ((PDSDKMainActivity) activity).hideLoading();
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void requestRegisterCode() {
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_verification", "");
        CaptchaParams params = new CaptchaParams();
        params.setRand(vRand);
        params.setTicket(vTicket);
        params.setPhone(phoneNumber);
        // Code request for content type 1006; like the other two requests it carries the stored
        // ticket and rand and starts the countdown only on success.
        UserAuthApi.loginByMobile(activity, params, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                countDownTimer.start();
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_verificaesult", "{\"result\":\"1\"}");
                ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess")));
            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object data) {
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_verificaesult", "{\"result\":\"0\",\"reason\":\"" + statusCode + "\"}");
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Every listed key except millsec is required. getString throws on any missing one, and the
     * catch reports RESULT_CODE_FAIL with the token "errorToken". UserInfo fields that were already
     * assigned before the missing key keep their new values.
     */
    private void handleLoginResponse(String data){
        try {
            JSONObject result = new JSONObject(data);
            Bundle resultBundle = new Bundle();
            String accessToken = result.getString("token");
            String accessKey = result.getString("userid");
            UserInfo.idCard = result.getString("idcard");
            UserInfo.isRealName = result.getString("isRealName");
            UserInfo.create = result.getString("create");
            UserInfo.isAdUser = result.getString("isAdUser");
            UserInfo.certificate = result.getString("certificate");
            UserInfo.aas = result.getString("aas");
            UserInfo.idToken = result.getString("id_token");

            if (result.has("millsec")) {
                UserInfo.millsec = result.getString("millsec");
            }

            resultBundle.putString("token", accessToken);
            resultBundle.putString("userid", accessKey);
            // The phone number serves as both account id and nickname in the result bundle.
            resultBundle.putString("account_id", phoneNumber);
            resultBundle.putString("nickname", phoneNumber);
            resultBundle.putString("account_type", "phone_acc_type");

            // Login is saved before the success callback fires, so the caller sees the stored
            // session; finishing the activity then closes the whole host, not just this dialog.
            LoginManager.getInstance().saveLogin(phoneNumber, accessToken, accessKey,
                    "ACCOUNT", "phone_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, resultBundle);
            activity.finish();
        } catch (Exception e) {
            // Any parse failure, including a missing required key, ends here and reports failure
            // without finishing the activity.
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle resultLoginBundle = new Bundle();
            resultLoginBundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, resultLoginBundle);
        }
    }

    private void requestRetrieveCode() {
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_verification", "");

        AccountParams accountParams = new AccountParams();
        accountParams.setRand(vRand);
        accountParams.setTicket(vTicket);
        accountParams.setPhone(phoneNumber);
        // Code request for content type 1008; the countdown starts only after the server reports
        // success.
        AccountLoginApi.loginByAccount(activity, accountParams, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int statusCode, ApiResponse response) {

                PDLog.i("RetrieveGetCode onSuccess");
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_verificaresult", "{\"result\":\"1\"}");

                countDownTimer.start();
                ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_Regist_Phone_Tips_GetSuccess")));

            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object data) {
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_verificaresult", "{\"result\":\"0\",\"reason\":\"" + statusCode + "\"}");
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 输入完成验证码后会调用这个方法:分为3种,
     * 忘记密码,注册,验证码登录
     * */
    private void submitVerifyCode(String code) {
        // Only three content types submit; any other value besides -1 also falls through and does
        // nothing.
        if (contentType == -1) {
            return;
        }
        if (contentType == 1008) {
            submitPasswordReset(code);
        } else if (contentType == 1006) {
            registerAccount(code);
        } else if (contentType == 1000) {
            // Only the phone-login flow sets step 3, so a later verification result retries the
            // login with smsCode; the other two flows keep the step set by their last code
            // request.
            step = 3;
            loginByPhone(code);
        }
    }

    private void dispatchResendCode() {
        if (contentType == -1) {
            return;
        }
        // Each branch records its step before sending, so a verification result can repeat the
        // same request; e.g. content_type 1006 sets step 1 and onActivityResult then calls
        // requestRegisterCode again.
        if (contentType == 1008) {
            step = 0;
            requestRetrieveCode();
        } else if (contentType == 1006) {
            step = 1;
            requestRegisterCode();
        } else if (contentType == 1000) {
            step = 2;
            requestLoginCode();
        }
    }

    protected void initData() {
        // Relies on newInstance having set arguments; a null bundle would throw on the next line.
        args = getArguments();
        phoneNumber = args.getString("login_name");
        accountName = phoneNumber;
        // The masked number is shown only when login_name is non-empty; otherwise the label keeps
        // its layout text.
        if (!TextUtils.isEmpty(accountName)) {
            phoneNumberText.setText("已发送至+86 " + InputValidator.maskPhone(accountName));
        }
        // Password defaults to an empty string because the phone-login flow does not use it.
        password = args.getString("login_password", "");
        contentType = args.getInt("content_type", -1);
        // Binds the countdown to the resend label, with the same text for retry and counting
        // states and separate enabled and disabled colors.
        countDownTimer.setTextView(getSMSCode);
        countDownTimer.setRetryText(activity.getString(ResourcesUtil.getStringId("pd_sdk_btn_getcode_again")));
        countDownTimer.setCountingText(activity.getString(ResourcesUtil.getStringId("pd_sdk_btn_getcode_again")));
        countDownTimer.setEnabledColor(getResources().getColor(ResourcesUtil.getColorId("pd_sdk_color_9f3f8e")));
        countDownTimer.setDisabledColor(getResources().getColor(ResourcesUtil.getColorId("pd_sdk_color_808080")));
        // Sends the first code request as soon as the dialog opens, without waiting for a tap on
        // the resend label.
        dispatchResendCode();

    }

    protected void bindViews(View view) {
        ivBack = (ImageView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_guest_back"));
        phoneNumberText = (TextView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_sms_code_verify_phone"));
        getSMSCode = (TextView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_sms_code_verify_resend"));
        etCode = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_sms_code_verify_etcode"));
        tv01 = (TextView) view.findViewById(ResourcesUtil.getViewId("tv_code01"));
        tv02 = (TextView) view.findViewById(ResourcesUtil.getViewId("tv_code02"));
        tv03 = (TextView) view.findViewById(ResourcesUtil.getViewId("tv_code03"));
        tv04 = (TextView) view.findViewById(ResourcesUtil.getViewId("tv_code04"));
        tv05 = (TextView) view.findViewById(ResourcesUtil.getViewId("tv_code05"));
        tv06 = (TextView) view.findViewById(ResourcesUtil.getViewId("tv_code06"));

        // Order matters: onTextChanged uses the edit position as the list index, so tv01 must be
        // index 0.
        textViewArrayList.add(tv01);
        textViewArrayList.add(tv02);
        textViewArrayList.add(tv03);
        textViewArrayList.add(tv04);
        textViewArrayList.add(tv05);
        textViewArrayList.add(tv06);

        // Focus goes to the hidden field so typing lands in etCode, not in a box.
        etCode.setCursorVisible(true);
        etCode.requestFocus();
    }

    protected void bindListeners() {
        ivBack.setOnClickListener(this);
        getSMSCode.setOnClickListener(this);
        etCode.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // start is where the edit began, so it selects the box for that character; typing
                // the third digit gives start 2 and box tv03.
                TextView tv = textViewArrayList.get(start);

                // before == 0 means characters were added and none removed; otherwise it is a
                // deletion and the box at start is cleared.
                if (before == 0) {
                    // Several characters at once, as from a paste, refill boxes from index 0;
                    // pasting "123456" into an empty field fills all six boxes and then triggers
                    // submission below.
                    if (count != 1) {
                        char[] test = s.toString().toCharArray();
                        // 一次输入多位(如粘贴)时,逐位填入各个格子
                        int len = Math.min(test.length, textViewArrayList.size());


                        for (int i = 0; i < len; i++) {
                            String value = String.valueOf(test[i]);
                            TextView item = textViewArrayList.get(i);
                            item.setText(value);
                        }
                    } else {
                        // For one typed character at the end this is just that character.
                        tv.setText(s.subSequence(start, s.length()));
                    }

                } else {
                    tv.setText("");
                }
                // At exactly six characters the code is stored and submitted, input is disabled to
                // stop a second submission, and the keyboard is hidden; the 199 message re-enables
                // input after 2000 ms.
                if (s.length() == 6) {

                    smsCode = s.toString();
                    submitVerifyCode(s.toString());
                    etCode.setEnabled(false);
                    handler.sendEmptyMessageDelayed(199,2000);
                    hideKeyboard(activity,etCode);
                }

            }

            public void afterTextChanged(Editable s) {

                // While any digit is present, long-press and the cursor are turned off, so the
                // field cannot be edited through selection; an empty field restores both.
                if (s.toString().length() > 0) {
                    etCode.setLongClickable(false);
                    etCode.setCursorVisible(false);
                    showKeyboard(activity,etCode);
                } else {
                    etCode.setLongClickable(true);
                    etCode.setCursorVisible(true);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String ticket;
        String rand;
        try {
            // Only request code 10861 with result 10862 carries a verification ticket and rand;
            // any other result for 10861 just hides loading, and other request codes are ignored.
            if (requestCode == 10861) {
                if (resultCode == 10862) {
                    ticket = data.getStringExtra("vertify_ticket");
                    rand = data.getStringExtra("vertify_rand");
                    vTicket = ticket;
                    vRand = rand;
                    // Replays whatever step was last recorded, now with the fresh ticket and rand;
                    // step -1 means nothing was pending, so only loading is hidden.
                    if (step == -1) {
                        ((PDSDKMainActivity) activity).hideLoading();
                    } else if (step == 0) {
                        requestRetrieveCode();
                    } else if (step == 1) {
                        requestRegisterCode();
                    } else if (step == 2) {
                        requestLoginCode();
                    } else if (step == 3) {
                        loginByPhone(smsCode);
                    }
                } else {
                    ((PDSDKMainActivity) activity).hideLoading();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void onClick(View v) {
        // Back dismisses only this dialog, using the state-loss variant so it works even after
        // state has been saved.
        if (v == ivBack) {
            dismissAllowingStateLoss();
        } else if (v == getSMSCode) {
            dispatchResendCode();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_sms_code_verify", activity), container, false);
        // Views must be bound before initData, which writes to phoneNumberText and wires the
        // countdown to getSMSCode; listeners are added last so setup does not trigger the text
        // watcher.
        bindViews(view);
        initData();
        bindListeners();
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        // Removes a pending re-enable message so it cannot reach etCode after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        super.onResume();
        // The dialog window is sized from fixed dimension resources each time the dialog resumes,
        // overriding the layout's own size.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
