/*
 * Runs the email registration dialog and lets the user switch to phone registration, login or the
 * agreement page. onCreateView binds the views, sets up the agreement text and box, and attaches
 * this fragment as the listener for every control. A register click goes ahead only when the
 * agreement box is checked and no request is in flight. It sets requesting, starts a Timer that
 * clears the flag after DelayProvider's delay, and then calls submitEmailRegister. Each move to
 * another screen writes into the same arguments Bundle and hands it to the host's
 * changeDialogFragment, so the host must be a PDSDKMainActivity or the cast throws
 * ClassCastException.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

import api.account.ApiClient;
import api.account.UserAuthApi;
import auth.DelayProvider;
import auth.ResourcesUtil;
import auth.ToastUtils;
import auth.InputValidator;
import model.ApiResponse;
import login.UrlConfig;

/**
 * 邮件注册窗口
 */
public class EmailRegisterDialog extends HideSystemUiDialogFragment implements View.OnClickListener {
    /**
     * Attaches the caller's Bundle and applies the shared dialog style before the dialog is
     * created.
     */
    public static EmailRegisterDialog newInstance(Bundle bundle) {
        EmailRegisterDialog f = new EmailRegisterDialog();
        f.setArguments(bundle);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return f;
    }

    /**
     * The host activity, set in onAttach and used for toasts, string lookups and switching
     * screens.
     */
    private Activity activity;

    private ImageView backImage;
    private Button registerButton;
    private Button phoneRegisterButton;
    private Button loginButton;
    private CheckBox showPasswordBox;
    private EditText emailEdit;
    private EditText passwordEdit;
    /**
     * The fragment's own argument Bundle, which is changed and passed on. Keys written here, such
     * as content_type, login_name and login_password, travel to the next fragment.
     */
    private Bundle arguments;
    private String email;
    private String password;
    private Button agreementButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_register_email", activity), container, false);
        bindViews(view);
        readArgsAndSetup();
        setListeners();
        return view;
    }

    /**
     * agreementBox is declared further down but assigned here; field order does not matter in
     * Java.
     */
    protected void bindViews(View view) {
        backImage = (ImageView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_user_regist_back"));
        registerButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_user_regist"));
        phoneRegisterButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_user_phoneregist"));
        loginButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_user_login_existed_account"));

        showPasswordBox = (CheckBox) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_show_pwd"));
        agreementBox = (CheckBox) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_user_ConfirmAgreement"));
        agreementButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_user_agreementUrl"));

        emailEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_user_register_email"));
        passwordEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_email_dialog_user_pwd"));
    }

    private CheckBox agreementBox;
    /**
     * The default agreement address. readArgsAndSetup replaces it when the app supplies its own
     * policy strings.
     */
    private String agreementUrl = UrlConfig.userAgreementUrl;

    /**
     * Checks the agreement box by default. When ResourcesUtil returns 0 for the policy message
     * name, the built-in button text and default URL stay in place. Otherwise both the text and
     * the URL come from app strings, so an app that defines the message must also define the url
     * string, because getString(0) throws Resources.NotFoundException.
     */
    protected void readArgsAndSetup() {
        arguments = getArguments();
        agreementBox.setChecked(true);
        String buttontext = "《星河用户协议》";
        if (ResourcesUtil.getStringId("pd_sdk_phone_autologin_policy_msg") == 0) {
            PDLog.e("没有发现登录展示的用户条例文字，使用星河默认");
        } else {
            buttontext = getString(ResourcesUtil.getStringId("pd_sdk_phone_autologin_policy_msg"));
            agreementUrl = getString(ResourcesUtil.getStringId("pd_sdk_phone_autologin_policy_url"));
        }
        agreementButton.setText(buttontext);
    }

    protected void setListeners() {
        backImage.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneRegisterButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        showPasswordBox.setOnClickListener(this);
        agreementBox.setOnClickListener(this);
        agreementButton.setOnClickListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void dismissDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * onClick fires after the CheckBox has flipped, so isChecked already reflects the new state.
     * HideReturnsTransformationMethod shows the text as typed, and PasswordTransformationMethod
     * masks it.
     */
    private void togglePasswordVisibility() {
        if (showPasswordBox.isChecked()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Returns false and shows a toast when the box is unchecked; onClick then skips the request
     * entirely and does not set requesting.
     */
    private boolean isAgreementChecked() {
        if (!agreementBox.isChecked()) {
            ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_show_toast_confirm_agreement")));
            return false;
        } else {
            return true;
        }
    }

    private void openLogin() {
        // Puts content_type 1007 into the shared Bundle before asking the host to show the login
        // fragment.
        arguments.putInt("content_type", 1007);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragment", arguments);
    }

    private void openAgreementUrl() {
        // Opens agreementUrl in whatever app handles ACTION_VIEW. startActivity throws
        // ActivityNotFoundException when no app handles it, and onClick does not catch that.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(agreementUrl));
        startActivity(intent);
    }

    /**
     * Validates the email first and the password second, neither of them trimmed. The first
     * failure logs, shows its toast and returns without any network call.
     */
    private void submitEmailRegister() {
        // 获取输入字符
        email = emailEdit.getText().toString();
        password = passwordEdit.getText().toString();

        if (!InputValidator.isValidEmail(email)) {
            PDLog.e("邮箱格式错误");
            ToastUtils.showToastRes(activity, ResourcesUtil.getStringId("pd_sdk_error_email_str"));
            return;
        }
        if (!InputValidator.isValidPassword(password)) {
            PDLog.e("密码格式错误");
            ToastUtils.showToastRes(activity, ResourcesUtil.getStringId("pd_sdk_error_Password"));
            return;
        }
        // UserAuthApi.loginByEmail returns its result asynchronously through the callback below.
        UserAuthApi.loginByEmail(activity, email, password, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onSuccess(int code, ApiResponse data) {
                PDLog.i("RegistByEmailAndSendEmail onSuccess");
                // Passes content_type 1007 and the credentials forward so the auto-login fragment
                // can read login_name and login_password.
                arguments.putInt("content_type", 1007);
                arguments.putString("login_name", email);
                arguments.putString("login_password", password);
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAutoLoginFragment", arguments);
                // Dismisses this dialog after asking the host to show the next fragment.
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailed(int serverCode, String responseMsg, Object data) {
                // Only logs the failure; the requesting flag is cleared later by the cooldown
                // task, not here.
                PDLog.e("RegistByEmailAndSendEmail failed " + serverCode + " " + responseMsg);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Set by a register click and cleared by the Timer task. It is written on the Timer thread and
     * read on the UI thread.
     */
    private boolean requesting = false;

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == ResourcesUtil.getViewId("pd_sdk_email_user_regist_back")) {
            dismissDialog();
        } else if (resId == ResourcesUtil.getViewId("pd_sdk_email_user_regist")) {
            // Example: a second tap within the delay finds requesting still true and does nothing.
            // Because the flag is set before validation, even a rejected email blocks a retry
            // until the task runs.
            if (isAgreementChecked() && !requesting) {
                requesting = true;
                startRequestCooldown();
                try {
                    submitEmailRegister();
                } catch (Exception e) {
                    PDLog.e("网络请求异常");
                    Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resId == ResourcesUtil.getViewId("pd_sdk_email_user_phoneregist")) {
            openPhoneRegister();
        } else if (resId == ResourcesUtil.getViewId("pd_sdk_email_user_login_existed_account")) {
            openLogin();
        } else if (resId == ResourcesUtil.getViewId("pd_sdk_dialog_user_show_pwd")) {
            togglePasswordVisibility();
        } else if (resId == ResourcesUtil.getViewId("pd_sdk_email_user_ConfirmAgreement")) {
            onAgreementChecked();
        } else if (resId == ResourcesUtil.getViewId("pd_sdk_email_user_agreementUrl")) {
            openAgreementUrl();
        }
    }

    private void onAgreementChecked() {
    }

    private void openPhoneRegister() {
        // Writes content_type 1007 into the shared Bundle before asking the host to show the phone
        // registration fragment.
        arguments.putInt("content_type", 1007);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKRegisterByPhoneFragment", arguments);
    }

    // 防止重复点击：延时后才允许再次提交
    public void startRequestCooldown() {
        // Runs once on the Timer's background thread after DelayProvider.getDelay() milliseconds
        // and clears requesting so the register button works again. Each call creates a new Timer.
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                requesting = false;
            }
        };
        final Timer timer = new Timer();
        timer.schedule(task, DelayProvider.getDelay());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dimensions come back in pixels, and the window is resized each time the dialog
        // resumes.
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references and the typed credentials when the fragment is destroyed;
        // activity and arguments are kept.
        backImage = null;
        registerButton = null;
        phoneRegisterButton = null;
        loginButton = null;
        showPasswordBox = null;
        agreementBox = null;
        emailEdit = null;
        passwordEdit = null;
        email = null;
        password = null;
        agreementButton = null;
    }
}
