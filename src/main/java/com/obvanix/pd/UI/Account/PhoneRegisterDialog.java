/*
 * Collects a phone number and password for registration, together with an agreement checkbox and
 * links to the agreement and privacy pages. The register button starts disabled and is handed to a
 * ButtonEnableWatcher along with the phone and password fields. The agreement box starts from a
 * flag read through PDManager, and each click on it stores the new state through SPUtils. A
 * register click checks the agreement, then the phone, then the password. When all pass, it puts
 * content_type 1006 and the credentials into the arguments Bundle and asks PDSDKMainActivity to
 * show the SMS code verification fragment. A page event is logged each time the view is created.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;

import auth.ButtonEnableWatcher;
import auth.CodeCountdownTimer;
import auth.InputValidator;
import auth.ResourcesUtil;
import auth.ToastUtils;
import login.UrlConfig;

/**
 * 手机注册窗口
 */

public class PhoneRegisterDialog extends HideSystemUiDialogFragment implements View.OnClickListener {
    /**
     * Attaches the caller's Bundle and applies the shared dialog style before the dialog is
     * created.
     */
    public static PhoneRegisterDialog newInstance(Bundle bundle) {
        PhoneRegisterDialog f = new PhoneRegisterDialog();
        f.setArguments(bundle);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return f;
    }

    private Activity activity;
    private ImageView backImage;
    private EditText phoneEdit;
    private CheckBox showPasswordBox;
    private EditText passwordEdit;
    private CheckBox agreementBox;
    private Button agreementButton;// 隐私政策、用户协议
    private Button privacyButton;// 隐私政策、用户协议
    private Button registerButton;

    private Bundle arguments;
    /**
     * Built with 60000 + 100 and 1000 as arguments; readArgsAndSetup sets its retry label once
     * activity is available.
     */
    private CodeCountdownTimer countdownTimer = new CodeCountdownTimer(60000 + 100, 1000);

    private ButtonEnableWatcher inputStateController;
    /**
     * Replaced in setListeners by a list holding the phone field and then the password field.
     */
    private List<EditText> inputFields = new ArrayList<EditText>();

    /**
     * Both stay empty strings until onActivityResult receives the matching request and result
     * codes.
     */
    private String ticket = "";
    private String randomCode = "";

    private String userAgreementUrl = UrlConfig.userAgreementUrl;// 用户协议

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout lookup uses activity, which onAttach has already set.
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_register_phone", activity), container, false);
        bindViews(view);
        readArgsAndSetup();
        setListeners();
        // Logged every time the view is created, including when the fragment is recreated.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_register_page", "");
        return view;
    }

    protected void bindViews(View view) {
        backImage = (ImageView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_guest_back"));
        phoneEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_login_phone"));
        passwordEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_edit_password"));
        showPasswordBox = (CheckBox) view.findViewById(ResourcesUtil.getViewId("pd_sdk_showPassword"));
        agreementBox = (CheckBox) view.findViewById(ResourcesUtil.getViewId("pd_sdk_user_ConfirmAgreement"));
        agreementButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_agreementUrl"));
        privacyButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_privacyUrl"));
        registerButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_register"));
        // Starts disabled and is passed, together with the two input fields, to the
        // ButtonEnableWatcher built in setListeners.
        registerButton.setEnabled(false);
    }

    protected void readArgsAndSetup() {
        arguments = getArguments();
        // Needs activity for the string lookup, so it only works after onAttach has run.
        countdownTimer.setRetryText(activity.getString(ResourcesUtil.getStringId("pd_sdk_btn_getcode_again")));

        // Restores the agreement box from the stored policy flag; clicks on the box write it back
        // in onClick.
        if (PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked()) {
            agreementBox.setChecked(true);
        } else {
            agreementBox.setChecked(false);
        }
        // 如果已经输入了手机号码，这里提取出来
        if (!TextUtils.isEmpty(arguments.getString("account_mobile"))) {
            // Prefills the phone number when the caller supplied a non-empty account_mobile.
            // TextUtils.isEmpty treats a missing key (null) and "" alike.
            phoneEdit.setText(arguments.getString("account_mobile"));
        }
    }

    protected void setListeners() {
        backImage.setOnClickListener(this);
        showPasswordBox.setOnClickListener(this);
        agreementBox.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // The privacy button may be missing from the layout, in which case findViewById returned
        // null, so it is guarded.
        if (privacyButton != null) {
            privacyButton.setOnClickListener(this);

        }

        inputFields = new ArrayList<EditText>();
        inputFields.add(phoneEdit);
        inputFields.add(passwordEdit);

        // The watcher receives the list and the register button together, after both fields were
        // added.
        inputStateController = new ButtonEnableWatcher(inputFields, registerButton);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to request code 10861 together with result code 10862. getStringExtra yields
        // null for a missing extra, and the catch covers a null data Intent.
        if (requestCode == 10861 && resultCode == 10862) {
            try {
                ticket = data.getStringExtra("vertify_ticket");
                randomCode = data.getStringExtra("vertify_rand");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void submitPhoneRegister() {
        // 校验手机号码输入规则
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Checks run in order: agreement, phone format, then password format. The first failure
        // shows its toast and nothing is submitted. Passwords go through isValidPhonePassword here
        // rather than isValidPassword.
        if (!agreementBox.isChecked()) {
            ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
        } else if (!InputValidator.isValidPhone(phone)) {
            PDLog.e("手机格式错误");
            ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_phone_str")));
        } else if (!InputValidator.isValidPhonePassword(password)) {
            PDLog.e("密码格式错误");
            ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_Password")));
        } else {
            // content_type 1006 and the phone credentials travel forward in the same Bundle for
            // the verification fragment to read.
            arguments.putInt("content_type", 1006);
            arguments.putString("login_name", phone);
            arguments.putString("login_password", password);
            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKSmsCodeVerifyFragment", arguments);
        }
    }

    private void openAgreement() {
        // Asks PDManager to open a web view for the "agreement" key.
        PDManager.getInstance().callwebview(activity, "agreement");
    }

    private void openPrivacy() {
        // Asks PDManager to open a web view for the "privacy" key.
        PDManager.getInstance().callwebview(activity, "privacy");
    }

    private void togglePasswordVisibility() {
        if (showPasswordBox.isChecked()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }


    @Override
    public void onClick(View v) {

        // Compares view identity rather than ids. When privacyButton is null, that branch can
        // never match.
        if (v == backImage) {
            dismissAllowingStateLoss();
        } else if (v == showPasswordBox) {
            togglePasswordVisibility();
        } else if (v == agreementButton) {
            openAgreement();
        } else if (v == privacyButton) {
            openPrivacy();
        } else if (v == registerButton) {
            submitPhoneRegister();
        } else if (v == agreementBox) {
            // onClick runs after the CheckBox has flipped, so this stores the new checked state.
            SPUtils.setPolicyCheckedSP(agreementBox.isChecked());
        }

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
        // Releases only the watcher reference; the view fields are left as they are.
        if (inputStateController != null) {
            inputStateController = null;
        }
    }
}
