/*
 * Shows a dialog where the user enters an account and a password, checks them, and passes them
 * through the host activity to the SMS code verification step. onAttach keeps the activity.
 * onCreateView then finds the views, fills them from the arguments bundle and wires the click
 * handlers. That bundle is held in extras: initData adds a content type to it, submit adds the
 * account and password, and the same bundle goes to the next fragment.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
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
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.utils.CountDownTextTimer;
import com.obvanix.pd.utils.InputValidator;
import auth.ButtonEnableWatcher;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回密码Dialog
 */
public class RetrievePasswordDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach. The toasts, the web page calls and the fragment switch in submit all use
     * it, so the dialog must be attached before any click arrives.
     */
    private Activity activity;

    private ImageView backImage;

    private EditText accountEdit;
    private EditText passwordEdit;

    private CheckBox showPasswordBox;
    private Button nextButton;

    private CheckBox agreementCheckBox;
    private Button agreementButton;

    private Button privacyButton;

    /**
     * bindListeners replaces this with a new list holding the account field, then the password
     * field.
     */
    private List<EditText> editTexts = new ArrayList<EditText>();

    private ButtonEnableWatcher inputWatcher;

    private Bundle extras;

    public RetrievePasswordDialog() {
        // 计时器只创建，不保存
        new CountDownTextTimer(60100L, 1000L);
    }

    /**
     * Gives the dialog the bundle as its arguments and the SDK main dialog style. initData reads
     * this bundle without a null check, so it must not be null.
     */
    public static RetrievePasswordDialog newInstance(Bundle bundle) {

        RetrievePasswordDialog fragment = new RetrievePasswordDialog();

        fragment.setArguments(bundle);

        fragment.setStyle(STYLE_NORMAL, ResourceUtils.getStyle("pd_sdk_main_dialog"));

        return fragment;
    }

    /**
     * 校验输入后进入短信验证码页面
     */
    private void submit() {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Checks run in this order: account format, then agreement, then password. The first
        // failure shows its toast and returns, so a bad account with the box unchecked reports
        // only the account error. An account passes if it is an email or a phone number.
        if (!InputValidator.isEmail(account) && !InputValidator.isPhone(account)) {
            ToastUtils.showToast(activity, activity.getString(ResourceUtils.getString("pd_sdk_error_account")));
            return;
        }
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.showToast(activity, activity.getString(ResourceUtils.getString("pd_sdk_toast_please_confirm_agreement")));
            return;
        }
        if (!InputValidator.isPasswordValid(password)) {
            ToastUtils.showToast(activity, activity.getString(ResourceUtils.getString("pd_sdk_error_Password")));
            return;
        }
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepw_change", "");
        // The typed account overwrites any login_name from the arguments, in the same bundle that
        // carries the content type. The host activity must be a PDSDKMainActivity, or the cast
        // below throws.
        extras.putString("login_name", account);
        extras.putString("login_password", password);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKSmsCodeVerifyFragment", extras);
    }

    /**
     * 打开用户协议
     */

    private void openAgreement() {
        PDManager.getInstance().callwebview(activity, "agreement");
    }

    private void togglePasswordVisibility() {
        // Checked shows the password as plain text; unchecked masks it.
        if (showPasswordBox.isChecked()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void openPrivacy() {
        PDManager.getInstance().callwebview(activity, "privacy");
    }

    protected void initData() {
        // The arguments bundle is kept as is and is filled further by submit.
        extras = getArguments();
        String username = extras.getString("login_name");
        // An empty or missing name leaves the account field as the layout set it.
        if (!TextUtils.isEmpty(username)) {
            accountEdit.setText(username);
        }
        // 是否选中隐私政策
        if (PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked()) {
            // The box follows the stored policy flag each time the view is built.
            agreementCheckBox.setChecked(true);
        } else {
            agreementCheckBox.setChecked(false);
        }
        // Written on every view creation, so the value submit passes on is always set.
        extras.putInt("content_type", 1008);
    }

    protected void initViews(View view) {

        backImage = view.findViewById(ResourceUtils.getId("pd_sdk_login_guest_back"));

        accountEdit = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_user_login_phone"));
        passwordEdit = view.findViewById(ResourceUtils.getId("pd_sdk_edit_password"));
        showPasswordBox = view.findViewById(ResourceUtils.getId("pd_sdk_showPassword"));
        nextButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_user_register"));

        agreementCheckBox = view.findViewById(ResourceUtils.getId("pd_sdk_user_ConfirmAgreement"));
        agreementButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_user_agreementUrl"));
        privacyButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_user_privacyUrl"));

        // Starts disabled; bindListeners hands this button and both input fields to the watcher.
        nextButton.setEnabled(false);

    }

    protected void bindListeners() {
        backImage.setOnClickListener(this);
        showPasswordBox.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);

        agreementButton.setOnClickListener(this);

        // The privacy link may be missing from the layout, so it is wired only when it was found.
        if (privacyButton != null) {
            privacyButton.setOnClickListener(this);
        }

        // 手动创建LoginButtonWatcher对象
        editTexts = new ArrayList<EditText>();
        editTexts.add(accountEdit);
        editTexts.add(passwordEdit);
        inputWatcher = new ButtonEnableWatcher(editTexts, nextButton);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Matches by identity against the stored views. Clicks on the agreement checkbox match no
        // branch, so its state is read only in submit.
        if (view == backImage) {
            dismissAllowingStateLoss();
        } else if (view == showPasswordBox) {
            // 切换密码可见性
            togglePasswordVisibility();
        } else if (view == nextButton) {
            submit();
        } else if (view == agreementButton) {
            openAgreement();
        } else if (view == privacyButton) {
            openPrivacy();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getLayout("pd_sdk_dialog_user_retrieve_pwd", activity), container, false);

        // initData sets text and checkbox state on the views found here, so swapping these two
        // calls would throw on unset fields.
        initViews(rootView);
        initData();
        bindListeners();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_retrievepasswordpage", "");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the held watcher reference is cleared here.
        if (inputWatcher != null) {
            inputWatcher = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, sets the window to fixed pixel sizes read from two dimension resources.
        int width = getResources().getDimensionPixelSize(ResourceUtils.getDimen("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceUtils.getDimen("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }
}
