/*
 * Runs a password-reset dialog screen: the user enters a phone number or email and a new password,
 * accepts the agreement, and the values are passed on to the SMS code verification screen.
 * onCreateView binds the views, fills them from the arguments bundle and then attaches the
 * listeners, in that order, because each step uses fields set by the one before. The arguments
 * bundle is shared state: initData reads it and tags it, and submitAccount adds the credentials
 * before handing the same bundle to the host activity. The activity saved in onAttach is used for
 * layout lookup, toasts and navigation.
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
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.util.ArrayList;
import java.util.List;

import auth.ButtonEnableWatcher;
import auth.CodeCountdownTimer;
import auth.InputValidator;
import auth.ResourcesUtil;
import auth.ToastUtils;

public class RetrievePwdFragment extends HideSystemUiDialogFragment implements View.OnClickListener {
    private ImageView backButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    private CheckBox showPasswordCheck;
    private Button registerButton;
    private CheckBox agreementCheck;
    private Button agreementButton;
    private Button privacyButton;
    private ButtonEnableWatcher buttonEnabler;
    private CodeCountdownTimer countDownTimer = new CodeCountdownTimer(60100L, 1000L);
    private Activity activity;
    /**
     * Holds the two inputs given to ButtonEnableWatcher; setListeners replaces it with a fresh
     * list.
     */
    private List<EditText> inputEdits = new ArrayList<>();
    /**
     * Same Bundle object as getArguments(), so writes to it travel with it to the next screen.
     */
    private Bundle arguments;


    /**
     * Style 0 is DialogFragment.STYLE_NORMAL; the theme id is looked up by resource name at
     * runtime.
     */
    public static RetrievePwdFragment newInstance(Bundle bundle) {
        RetrievePwdFragment fragment = new RetrievePwdFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(0, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Checks run in a fixed order (account format, agreement box, password), and only the first
     * failure shows a toast. For example, a valid email with the box unchecked shows the agreement
     * toast even when the password is also invalid.
     */
    private void submitAccount() {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (InputValidator.isPhoneNumber(account) || InputValidator.isEmail(account)) {
            if (agreementCheck.isChecked()) {
                if (InputValidator.isValidPassword(password)) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"LAR_retrievepw_change","");
                    // The credentials go into the shared bundle so the verify screen receives
                    // them. The cast requires the host to be a PDSDKMainActivity.
                    arguments.putString("login_name", account);
                    arguments.putString("login_password", password);
                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKSmsCodeVerifyFragment", arguments);
                } else {
                    ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_Password")));
                }
            } else {
                ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            }
        } else {
            ToastUtils.showToast(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_account")));
        }
    }

    private void openAgreement() {
        PDManager.getInstance().callwebview(this.activity,"agreement");
    }

    /**
     * Runs on click, after the checkbox has already flipped its state, so checked means show plain
     * text.
     */
    private void togglePasswordVisibility() {
        if (showPasswordCheck.isChecked()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    private void openPrivacy() {
        PDManager.getInstance().callwebview(this.activity,"privacy");
    }

    /**
     * View ids are resolved by name at runtime. The submit button starts disabled, and
     * ButtonEnableWatcher is given it together with the inputs in setListeners.
     */
    protected void bindViews(View view) {
        this.backButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_guest_back"));
        this.accountEdit = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_login_phone"));
        this.passwordEdit = view.findViewById(ResourcesUtil.getViewId("pd_sdk_edit_password"));
        this.showPasswordCheck = view.findViewById(ResourcesUtil.getViewId("pd_sdk_showPassword"));
        this.registerButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_register"));
        this.agreementCheck = view.findViewById(ResourcesUtil.getViewId("pd_sdk_user_ConfirmAgreement"));
        this.agreementButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_agreementUrl"));
        this.privacyButton = view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_privacyUrl"));
        registerButton.setEnabled(false);
    }

    /**
     * Expects a non-null arguments bundle, as newInstance supplies. The account is prefilled only
     * when it is non-empty.
     */
    protected void initData() {
        arguments = getArguments();
        String account = arguments.getString("login_name");
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
        }
        // The agreement box mirrors the stored auto-login policy flag every time the view is
        // created.
        if (PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked()) {
            agreementCheck.setChecked(true);
        } else {
            agreementCheck.setChecked(false);
        }
        arguments.putInt("content_type", 1008);
    }

    protected void setListeners() {
        backButton.setOnClickListener(this);
        showPasswordCheck.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreementCheck.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        // findViewById returns null when the layout has no privacy view, so the listener is
        // attached only if that view exists.
        if (privacyButton != null) {
            privacyButton.setOnClickListener(this);
        }
        // Rebuilt on each call, so recreating the view never adds the same input twice.
        inputEdits = new ArrayList<>();
        inputEdits.add(accountEdit);
        inputEdits.add(passwordEdit);
        buttonEnabler = new ButtonEnableWatcher(inputEdits, registerButton);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved here because onCreateView and the click handlers use it, and onAttach always runs
        // before onCreateView.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            // The state-loss variant avoids the exception a plain dismiss throws after the state
            // has been saved.
            this.dismissAllowingStateLoss();
        } else if (view == showPasswordCheck) {
            this.togglePasswordVisibility();
        } else if (view == registerButton) {
            this.submitAccount();
        } else if (view == agreementButton) {
            this.openAgreement();
        } else if (view == privacyButton) {
            this.openPrivacy();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_retrieve_pwd", this.activity), container, false);
        this.bindViews(view);
        this.initData();
        this.setListeners();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"LAR_retrievepasswordpage","");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (buttonEnabler != null) {
            buttonEnabler = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is resized from dimension resources on every resume, which assumes the
        // fragment is shown as a dialog so getDialog() is non-null.
        int width = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        this.getDialog().getWindow().setLayout(width, height);
    }
}
