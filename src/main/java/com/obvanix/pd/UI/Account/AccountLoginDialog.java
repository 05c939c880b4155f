/*
 * Presents a username-and-password login dialog and hands the outcome back through
 * PDReflectResult. onCreateView builds the form in a fixed order: bindViews fills the view fields,
 * loadArguments prefills them from the fragment arguments, and bindListeners wires clicks and the
 * ButtonEnableWatcher. A login click runs doLogin, which validates input, sends an AccountApi
 * request and, on success, parses the response in handleLoginResponse, fills the static UserInfo
 * fields, saves the login and finishes the host activity. The argument Bundle is kept in a field,
 * changed in place and passed on to the next fragment whenever the dialog switches to register,
 * password recovery, guest or certification screens.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import auth.ButtonEnableWatcher;
import auth.CertificationUtils;
import auth.InputValidator;
import auth.ResourcesUtil;
import auth.ToastUtils;
import auth.UserInfo;
import model.ApiResponse;
import request.LoginRequest;
import login.UrlConfig;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountLoginDialog extends HideSystemUiDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Host activity captured in onAttach; every navigation and loading-dialog call casts it to
     * PDSDKMainActivity, so the dialog must be hosted by that activity.
     */
    private Activity activity;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private CheckBox showPasswordCheck;
    private CheckBox agreementCheck;
    private Button agreementButton;
    private Button privacyButton;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetPasswordText;
    private Button guestButton;
    private ImageView backImage;
    /**
     * Built in bindListeners from the two input fields and the login button; it takes over
     * enabling the login button after bindViews first disables it.
     */
    private ButtonEnableWatcher buttonStateHelper;
    /**
     * The same Bundle returned by getArguments; later steps write keys such as login_name and
     * content_type into it before forwarding it, so values from one screen carry over to the next.
     */
    private Bundle bundle;
    private List<EditText> inputFields;
    /**
     * Set to a type string before each login and copied into both the callback Bundle and the
     * saved login.
     */
    private String accountType;
    private String defaultAccount = UrlConfig.userAgreementUrl;
    /**
     * Verification ticket and random value delivered through onActivityResult; both stay empty
     * until then and are sent with every login request.
     */
    private String verifyTicket = "";
    private String verifyRand = "";

    public AccountLoginDialog() {
        this.inputFields = new ArrayList<>();
    }

    /**
     * Creates the dialog with its arguments attached and a style looked up by resource name; style
     * 0 is DialogFragment.STYLE_NORMAL.
     */
    public static AccountLoginDialog newInstance(Bundle bundle) {
        AccountLoginDialog instance = new AccountLoginDialog();
        instance.setArguments(bundle);
        instance.setStyle(0, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return instance;
    }

    /**
     * Runs after the checkbox click has already flipped its state, so a checked box means the
     * password should now be shown as plain text.
     */
    private void togglePasswordVisibility() {
        if (this.showPasswordCheck.isChecked()) {
            this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Any missing required key makes getString throw, so a response lacking even one field is
     * reported as a failed login with the token "errorToken" and the activity stays open.
     */
    private void handleLoginResponse(String account, String responseStr) {
        try {
            JSONObject json = new JSONObject(responseStr);
            Bundle params = new Bundle();
            // The parsed values are written straight into static UserInfo fields, which any other
            // code reading UserInfo will see after this call.
            String token = json.getString("token");
            String userId = json.getString("userid");
            UserInfo.idCard = json.getString("idcard");
            UserInfo.isRealName = json.getString("isRealName");
            UserInfo.create = json.getString("create");
            UserInfo.isAdUser = json.getString("isAdUser");
            UserInfo.certificate = json.getString("certificate");
            UserInfo.aas = json.getString("aas");
            UserInfo.idToken = json.getString("id_token");
            // millsec is the one optional field; when it is absent UserInfo.millsec keeps whatever
            // value it held before.
            if (json.has("millsec")) {
                UserInfo.millsec = json.getString("millsec");
            }
            params.putString("token", token);
            params.putString("userid", userId);
            params.putString("account_id", account);
            params.putString("nickname", account);
            params.putString("account_type", this.accountType);
            // The login is saved with the fixed type "ACCOUNT" before the success callback runs,
            // so it is already stored when the caller hears of the success.
            LoginManager.getInstance().saveLogin(account, token, userId, "ACCOUNT", this.accountType);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, params);
            // Finishing the activity closes this dialog together with the rest of the login flow
            // once success has been reported.
            this.activity.finish();
        } catch (Exception error) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(error);
            Bundle resultBundle = new Bundle();
            resultBundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, resultBundle);
        }
    }

    /**
     * Before switching to the password-recovery fragment, copies the typed username into the
     * bundle only when it looks like a phone number.
     */
    private void openForgetPassword() {
        String username = this.usernameEdit.getText().toString();
        // The double negation reduces to "not empty and a phone number"; otherwise login_name
        // keeps whatever value the bundle already held.
        if (!(TextUtils.isEmpty(username) || !InputValidator.isPhoneNumber(this.usernameEdit.getText().toString()))) {
            this.bundle.putString("login_name", this.usernameEdit.getText().toString());
        }
        this.bundle.putInt("content_type", 1001);
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_clickforgotpassword", "");
        ((PDSDKMainActivity) this.activity).changeDialogFragment("PDSDKRetrievePasswordFragment", this.bundle);
    }

    /**
     * Checks run in a fixed order: agreement accepted, then account shape, then password; the
     * first check that fails shows a toast and no request is sent.
     */
    private void doLogin() {
        try {
            // The account is lowercased and trimmed, and that same value is reused in the
            // callbacks for certification and for saving the login; the password is sent exactly
            // as typed.
            final String account = this.usernameEdit.getText().toString().toLowerCase().trim();
            final String password = this.passwordEdit.getText().toString();
            if (this.agreementCheck.isChecked()) {
                // A phone-shaped account sets the field to "phone_acc_type" but writes
                // "account_phone" into the bundle; an email writes "email_acc_type" to both.
                if (InputValidator.isPhoneNumber(account)) {
                    this.accountType = "phone_acc_type";
                    this.bundle.putString("account_type", "account_phone");
                } else if (InputValidator.isEmail(account)) {
                    this.accountType = "email_acc_type";
                    this.bundle.putString("account_type", "email_acc_type");
                } else {
                    Toast.makeText(this.activity, ResourcesUtil.getStringId("pd_sdk_error_account"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (InputValidator.isValidPassword(password)) {
                    // The button is disabled while the request runs, and both callbacks turn it
                    // back on, so a second tap cannot send a second request.
                    this.loginButton.setEnabled(false);
                    ((PDSDKMainActivity) this.activity).showLoadingDialogWithMessage((String) this.activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_logining")), null);
                    LoginRequest logReq = new LoginRequest();
                    logReq.setAccount(account);
                    logReq.setPassword(password);
                    logReq.setAreaCode("");
                    logReq.setSmsCode("");
                    logReq.setSmsToken("");
                    // Both values are empty unless onActivityResult has stored a verification
                    // result.
                    logReq.setVerifyTicket(this.verifyTicket);
                    logReq.setVerifyRand(this.verifyRand);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginacc_cklogin", "");
                    AccountApi.submitPasswordLogin(null, this.activity, logReq, new ApiClient.Callback<ApiResponse>() {
                        @Override
                        public void onFailed(int code, String message, Object data) {
                            // The failure is logged first, then the button is re-enabled and the
                            // loading dialog hidden, before the code is checked for the
                            // certification cases.
                            PDLog.e("login failed  " + code + " " + message);
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginacc_loginresult", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
                            AccountLoginDialog.this.loginButton.setEnabled(true);
                            ((PDSDKMainActivity) AccountLoginDialog.this.activity).hideLoading();
                            // Both codes require real-name certification before the login can finish
                            if (code != 10112111) {
                                // Any code other than these two ends here, after the button and
                                // loading state have been restored.
                                if (code != 10112209) {
                                    return;
                                }
                                AccountLoginDialog.this.bundle.putInt("content_type", 1001);
                                AccountLoginDialog.this.bundle.putString("login_password", password);
                                AccountLoginDialog.this.bundle.putString("login_name", account);
                                AccountLoginDialog.this.bundle.putString("account_type", "phone_acc_type");
                                // The certification flag comes from the failure payload, which is
                                // cast to JSONObject and put into the bundle for the certification
                                // fragment together with the credentials.
                                String certificationFlag = CertificationUtils.getCertificationFlag((JSONObject) data);
                                AccountLoginDialog.this.bundle.putString("certification_flag", certificationFlag);
                                ((PDSDKMainActivity) AccountLoginDialog.this.activity).changeDialogFragment("PDSDKCertificationFragment", AccountLoginDialog.this.bundle);
                            } else {
                                AccountLoginDialog.this.bundle.putInt("content_type", 1001);
                                AccountLoginDialog.this.bundle.putString("login_password", password);
                                AccountLoginDialog.this.bundle.putString("login_name", account);
                                AccountLoginDialog.this.bundle.putString("account_type", "email_acc_type");
                                String certificationFlag = CertificationUtils.getCertificationFlag((JSONObject) data);
                                AccountLoginDialog.this.bundle.putString("certification_flag", certificationFlag);
                                ((PDSDKMainActivity) AccountLoginDialog.this.activity).changeDialogFragment("PDSDKCertificationFragment", AccountLoginDialog.this.bundle);
                            }
                        }

                        @Override
                        public void onSuccess(int code, ApiResponse data) {
                            PDLog.i("login success");
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginacc_loginresult", "{\"result\":\"1\"}");
                            AccountLoginDialog.this.loginButton.setEnabled(true);
                            ((PDSDKMainActivity) AccountLoginDialog.this.activity).hideLoading();
                            // Only the data part of the response is passed on, as a string, for
                            // parsing.
                            AccountLoginDialog.this.handleLoginResponse(account, data.getData().toString());
                        }

                        @Override
                        public void onStart() {
                        }
                    });
                    // Returns so that the agreement toast at the end of the method is shown only
                    // when the agreement box is unchecked.
                    return;
                }
                // Reached when the account shape passed but the password failed validation.
                ToastUtils.show(this.activity, this.activity.getString(ResourcesUtil.getStringId("pd_sdk_error_Password_origin")));
                return;
            }
            ToastUtils.show(this.activity, this.activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
        } catch (Exception e) {
            // Any exception thrown while building or sending the request re-enables the button;
            // nothing else is reported to the user.
            this.loginButton.setEnabled(true);
        }
    }

    private void openAgreement() {
        PDManager.getInstance().callwebview(this.activity, "agreement");
    }

    private void openPrivacy() {
        PDManager.getInstance().callwebview(this.activity, "privacy");
    }

    private void openTemporaryAccount() {
        ((PDSDKMainActivity) this.activity).changeDialogFragment("PDSDKLookTemporaryAccount", this.bundle);
    }

    /**
     * Looks up each view by resource name through ResourcesUtil rather than by generated ID.
     */
    protected void bindViews(View contentView) {
        this.usernameEdit = (EditText) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_edit_username"));
        this.passwordEdit = (EditText) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_edit_password"));
        this.showPasswordCheck = (CheckBox) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_showPassword"));
        this.agreementCheck = (CheckBox) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_user_ConfirmAgreement"));
        this.agreementButton = (Button) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_agreementUrl"));
        this.registerText = (TextView) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_user_register"));
        this.loginButton = (Button) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_user_login"));
        this.forgetPasswordText = (TextView) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_user_forget_pwd"));
        this.guestButton = (Button) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_user_forget_guest"));
        this.privacyButton = (Button) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_privacyUrl"));
        this.backImage = (ImageView) contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_login_guest_back"));
        // The button starts disabled; enabling is left to ButtonEnableWatcher once it is created
        // in bindListeners.
        this.loginButton.setEnabled(false);
    }

    /**
     * Must run after bindViews, since it writes into the edit fields and the agreement checkbox.
     */
    protected void loadArguments() {
        this.bundle = getArguments();
        String userName = "";
        String userPassword = "";
        // An absent content_type reads as 0 and matches no case, so the fields are left empty.
        switch (this.bundle.getInt("content_type")) {
            case 1000:
                userName = this.bundle.getString("login_name", "");
                // For 1000 the bundle's login_name is always cleared, but a phone-shaped name is
                // still kept in userName and shown in the field; any other name is dropped.
                if (!TextUtils.isEmpty(userName) && InputValidator.isPhoneNumber(userName)) {
                    this.bundle.putString("login_name", "");
                    break;
                }
                userName = "";
                this.bundle.putString("login_name", "");
                break;
            case 1002:
                // The name is filled in only when account_type matches one of the three listed
                // types.
                if (this.bundle.getString("account_type").equals("acc_acc_type") || this.bundle.getString("account_type").equals("email_acc_type") || this.bundle.getString("account_type").equals("phone_acc_type")) {
                    userName = this.bundle.getString("login_name");
                }
                break;
            case 1003:
            case 1011:
                this.bundle.putString("login_name", "");
                break;
            case 1007:
                userName = this.bundle.getString("login_name");
                userPassword = this.bundle.getString("login_password");
                break;
            case 1009:
                userName = this.bundle.getString("login_name");
                break;
        }
        // Empty or null values leave the fields untouched, so layout defaults stay in place.
        if (!TextUtils.isEmpty(userName)) {
            this.usernameEdit.setText(userName);
        }
        if (!TextUtils.isEmpty(userPassword)) {
            this.passwordEdit.setText(userPassword);
        }
        // The agreement box starts from the saved policy flag in the PD info.
        CheckBox checkBox = this.agreementCheck;
        if (checkBox != null) {
            checkBox.setChecked(PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked());
        }
    }

    protected void bindListeners() {
        this.backImage.setOnClickListener(this);
        this.showPasswordCheck.setOnClickListener(this);
        this.agreementCheck.setOnClickListener(this);
        this.agreementButton.setOnClickListener(this);
        this.registerText.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.forgetPasswordText.setOnClickListener(this);
        this.guestButton.setOnClickListener(this);
        // Clears the checkbox again when the policy flag is false.
        if (!PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked()) {
            this.agreementCheck.setChecked(false);
        }
        Button button = this.privacyButton;
        if (button != null) {
            button.setOnClickListener(this);
        }
        // The list is rebuilt on every call, so the watcher only ever sees these two fields.
        this.inputFields = new ArrayList<>();
        this.inputFields.add(this.usernameEdit);
        this.inputFields.add(this.passwordEdit);
        this.buttonStateHelper = new ButtonEnableWatcher(this.inputFields, this.loginButton);
    }

    /**
     * Handles only request code 10861. Result 10862 stores the verification values and retries the
     * login at once; any other result just restores the button and hides loading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode != 10861) {
                return;
            }
            if (resultCode == 10862) {
                this.verifyTicket = data.getStringExtra("vertify_ticket");
                this.verifyRand = data.getStringExtra("vertify_rand");
                // doLogin sets accountType again from the account's shape before sending, once the
                // agreement and account checks pass.
                this.accountType = "acc_acc_type";
                ((PDSDKMainActivity) this.activity).hideLoading();
                doLogin();
                return;
            }
            this.loginButton.setEnabled(true);
            ((PDSDKMainActivity) this.activity).hideLoading();
        } catch (Exception e) {
            // Any exception here, including a null data Intent on the success path, is printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == this.loginButton) {
            // Reset before each attempt; doLogin replaces it with the phone or email type once the
            // account shape is known.
            this.accountType = "acc_acc_type";
            doLogin();
        } else if (v == this.agreementButton) {
            openAgreement();
        } else if (v == this.privacyButton) {
            openPrivacy();
        } else if (v == this.registerText) {
            // The register screen receives the typed account as account_mobile only when it is a
            // phone number, using the same lowercase and trim as doLogin.
            String account = this.usernameEdit.getText().toString().toLowerCase().trim();
            if (InputValidator.isPhoneNumber(account)) {
                this.bundle.putString("account_mobile", account);
            }
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_enterclickregister", "");
            ((PDSDKMainActivity) this.activity).changeDialogFragment("PDSDKRegisterByPhoneFragment", this.bundle);
        } else if (v == this.forgetPasswordText) {
            openForgetPassword();
        } else if (v == this.guestButton) {
            openTemporaryAccount();
        } else if (v == this.showPasswordCheck) {
            togglePasswordVisibility();
        } else if (v == this.agreementCheck) {
            // Stores the new checkbox state at once, so it is remembered even if no login follows.
            SPUtils.setPolicyCheckedSP(this.agreementCheck.isChecked());
        } else if (v == this.backImage) {
            // Allows dismissal even after state has been saved, so the back tap never throws.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order bindViews, loadArguments, bindListeners is required, because each step
        // uses the views or state set up by the one before.
        View contentView = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_login", this.activity), container, false);
        bindViews(contentView);
        loadArguments();
        bindListeners();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_Login", "");
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the watcher when the fragment is destroyed.
        if (this.buttonStateHelper != null) {
            this.buttonStateHelper = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Action 2 is EditorInfo.IME_ACTION_GO and runs the login; action 5 is IME_ACTION_NEXT and
        // moves focus to the password field.
        if (actionId != 2) {
            if (actionId == 5) {
                this.passwordEdit.requestFocus();
            }
        } else {
            doLogin();
        }
        // Returning true consumes every editor action, including ones this method does not handle.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the dialog window to fixed pixel sizes from dimension resources on every resume,
        // replacing the size set by the style.
        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w")), getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h")));
    }
}
