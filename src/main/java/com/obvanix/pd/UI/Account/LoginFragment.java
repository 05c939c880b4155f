/*
 * Shows the account login dialog and drives one password login from input to result. onCreateView
 * binds the views, then applyArguments pre-fills them from the fragment's Bundle, then
 * bindListeners attaches the click handlers, and that order matters because each step uses the
 * fields set by the one before. login() checks the agreement box, the account format and the
 * password, then sends a request through AccountRequests. On success, handleLoginJson copies the
 * response into LoginInfoStore, saves the account, reports back through PDReflectResult and
 * finishes the host activity. The shared arguments Bundle is edited in place and handed to
 * whichever fragment the host activity switches to next.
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
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.config.SdkConfig;
import com.obvanix.pd.account.AccountRequests;
import com.obvanix.pd.account.NetworkCallbacks.ResultCallback;
import com.obvanix.pd.model.RequestParams;
import com.obvanix.pd.utils.InputValidator;
import com.obvanix.pd.utils.LoginInfoStore;
import com.obvanix.pd.utils.LoginTypeUtils;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.pd.utils.LoginButtonWatcher;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginFragment extends BaseDialogFragment implements
        TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Set inside login() from the account's format before any request is sent, so handleLoginJson
     * always records phone_acc_type or email_acc_type, even though onClick and onActivityResult
     * first set it to acc_acc_type.
     */
    private String accountType;
    /**
     * Kept from onAttach and cast to PDSDKMainActivity wherever the loading dialog or fragment
     * switching is needed, so the host activity must be of that type.
     */
    private Activity activity;
    /**
     * Filled from getArguments() in applyArguments and then changed in place by several handlers
     * before being passed to the next fragment, so keys written here outlive this screen.
     */
    private Bundle arguments;
    private Button agreementButton;
    private CheckBox agreementCheckBox;
    private ImageView backButton;
    private Button guestButton;
    private TextView forgetPasswordText;
    private Button loginButton;
    private EditText passwordInput;
    private TextView registerText;
    private CheckBox showPasswordCheckBox;
    private EditText usernameInput;
    /**
     * Built over the two inputs and the login button in bindListeners; onDestroy only drops this
     * reference.
     */
    private LoginButtonWatcher loginWatcher;
    /**
     * Replaced with a fresh list in bindListeners, so the list made in the constructor is never
     * the one the watcher gets.
     */
    private List<EditText> inputViews;
    private Button privacyButton;

    /**
     * Both values start empty and are only filled by onActivityResult; login() then sends them as
     * the request's extra and version fields.
     */
    private String verifyTicket = "";   //滑动验证码返回用户验证的Ticket
    private String verifyRand = "";     //滑动验证码返回用户验证的Randstr

    /**
     * Only sets up the input list; real setup waits until onCreateView because the views do not
     * exist yet.
     */
    public LoginFragment() {
        String defaultValue = SdkConfig.defaultValue;
        inputViews = new ArrayList<EditText>();
    }

    /**
     * Every LoginFragment should be created here so the arguments Bundle and the SDK dialog style
     * are set before it is shown.
     */
    public static LoginFragment newInstance(Bundle args) {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Every field below is read with getString, which throws when a key is missing, so a response
     * without any one of them takes the failure path. LoginInfoStore fields that were already
     * assigned before that point stay changed.
     */
    private void handleLoginJson(String accountId, String jsonString) {
        try {
            JSONObject loginInfo = new JSONObject(jsonString);
            Bundle loginData = new Bundle();
            // Example: for a response holding token and userid plus the other required keys, the
            // Bundle sent to the caller carries token, userid, and the typed account as both
            // account_id and nickname.
            String token = loginInfo.getString("token");
            String userId = loginInfo.getString("userid");
            LoginInfoStore.idCard = loginInfo.getString("idcard");
            LoginInfoStore.isRealName = loginInfo.getString("isRealName");
            LoginInfoStore.regDateTime = loginInfo.getString("create");
            LoginInfoStore.isAdUser = loginInfo.getString("isAdUser");
            LoginInfoStore.certificate = loginInfo.getString("certificate");
            LoginInfoStore.aas = loginInfo.getString("aas");
            LoginInfoStore.idToken = loginInfo.getString("id_token");
            // millsec is the only optional key; without it the stored timeMillis keeps its earlier
            // value.
            if (loginInfo.has("millsec")) {
                LoginInfoStore.timeMillis = loginInfo.getString("millsec");
            }
            loginData.putString("token", token);
            loginData.putString("userid", userId);
            loginData.putString("account_id", accountId);
            loginData.putString("nickname", accountId);
            loginData.putString("account_type", accountType);
            // The account is saved before the success callback and finish(), so the stored account
            // already exists when the caller hears of the login.
            AccountManager.getInstance().saveAccount(accountId, token, userId, "ACCOUNT", accountType);

            //获取成功返回值
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, loginData);
            // Closing the host activity also ends this dialog; the failure branch below leaves it
            // open so the user can retry.
            activity.finish();
        } catch (Exception e) {
            // Callers can tell this failure apart because they get RESULT_CODE_FAIL with the token
            // key set to "errorToken".
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle errorData = new Bundle();
            errorData.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, errorData);
        }
    }

    /**
     * Checked shows the password as plain text; unchecked restores the masked dots. It runs on
     * each click, after the box has already toggled.
     */
    private void togglePasswordVisibility() {
        if (showPasswordCheckBox.isChecked()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * A typed username is carried into the retrieval screen only when it looks like a phone
     * number; an email or empty field is not passed on.
     */
    private void openForgotPassword() {
        if (!TextUtils.isEmpty(usernameInput.getText().toString()) &&
                InputValidator.isPhoneNumber(usernameInput.getText().toString())) {
            arguments.putString("login_name", usernameInput.getText().toString());
        }
        // Content type 1001 is written into the shared Bundle for the next fragment, the same
        // value the certification redirects in login() use.
        arguments.putInt("content_type", 1001);
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_clickforgotpassword", "");
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKRetrievePasswordFragment", arguments);
    }

    /**
     * 登录
     */
    private void login() {
        // Any exception in the checks or the request setup re-enables the login button in the
        // catch block, so the screen does not stay locked.
        try {
            final String account = usernameInput.getText().toString().toLowerCase().trim();
            final String password = passwordInput.getText().toString();
            // Without the agreement tick only a toast is shown: no request is sent and the button
            // stays as it was.
            if (!agreementCheckBox.isChecked()) {
                ToastUtils.showToast(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_toast_please_confirm_agreement")));
            } else {
                // The phone check runs first, so a string that passes both checks is treated as a
                // phone account. Note the Bundle gets "account_phone" while the field gets
                // "phone_acc_type".
                if (InputValidator.isPhoneNumber(account)) {
                    accountType = "phone_acc_type";
                    arguments.putString("account_type", "account_phone");
                } else if (InputValidator.isEmail(account)) {
                    accountType = "email_acc_type";
                    arguments.putString("account_type", "email_acc_type");
                } else {
                    // An account that is neither phone nor email stops here before the password is
                    // checked, so the user sees only the account error.
                    Toast.makeText(activity, ResourceUtils.getStringId("pd_sdk_error_account"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!InputValidator.isValidPassword(password)) {
                    ToastUtils.showToast(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_Password_origin")));
                } else {
                    // The button stays disabled and the loading dialog stays up until one of the
                    // request callbacks re-enables and dismisses them.
                    loginButton.setEnabled(false);
                    //显示登录中提示
                    ((PDSDKMainActivity) activity).showLoadingDialogWithMessage(
                            (String) activity.getText(ResourceUtils.getStringId("pd_sdk_msg_logining")), null);
                    //添加参数
                    RequestParams requestParams = new RequestParams();
                    // The typed account goes into the login-type field and the password into the
                    // channel field. The ticket and rand from the slider check fill the extra and
                    // version fields, and stay empty until onActivityResult sets them.
                    requestParams.setLoginType(account);
                    requestParams.setChannel(password);
                    requestParams.setAppId("");
                    requestParams.setTimestamp("");
                    requestParams.setSign("");
                    requestParams.setExtra(verifyTicket);
                    requestParams.setVersion(verifyRand);
                    // The click is logged before the request; each callback logs a result event
                    // afterwards, with result 1 on success and 0 plus the error code on failure.
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginacc_cklogin", "");


                    //调用帐号系统登录接口
                    AccountRequests.registerAccount(null, activity, requestParams, new ResultCallback<LoginResult>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int code, LoginResult result) {
                            PDLog.i("login success");
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginacc_loginresult", "{\"result\":\"" + "1" + "\"}");
                            loginButton.setEnabled(true);
                            ((PDSDKMainActivity) activity).dismissLoadingDialog();
                            // The result's data object is turned back into a string so
                            // handleLoginJson can parse it.
                            handleLoginJson(account, result.getData().toString());
                        }

                        @Override
                        public void onFailed(int code, String msg, Object extraData) {
                            PDLog.e("login failed  " + code + " " + msg);
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginacc_loginresult",
                                    "{\"result\":\"" + "0" + "\",\""
                                            + "reason" + "\":\"" + code + "\"}");
                            // The button and loading dialog are restored for every failure code,
                            // including the two that then switch screens.
                            loginButton.setEnabled(true);
                            ((PDSDKMainActivity) activity).dismissLoadingDialog();
                            // Only these two codes change screens; any other failure code leaves
                            // the user on this dialog with nothing shown beyond the restored
                            // button.
                            switch (code) {
                                // The typed name and password plus a certificate flag taken from
                                // extraData are passed on, so the certification screen can finish
                                // the login without asking again. extraData must be a JSONObject
                                // here.
                                case 10112111:
                                    //邮箱账号存在登录方式，跳转登录方式页面
                                    arguments.putInt("content_type", 1001);
                                    arguments.putString("login_password", password);
                                    arguments.putString("login_name", account);
                                    arguments.putString("account_type", "email_acc_type");
                                    String certificateEmail = LoginTypeUtils.getCertificate((JSONObject) extraData);
                                    arguments.putString("certification_flag", certificateEmail);
                                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                                    break;

                                // Same as the email case, but the account type is set to
                                // phone_acc_type.
                                case 10112209:
                                    //手机号账号存在登录方式，跳转登录方式页面
                                    arguments.putInt("content_type", 1001);
                                    arguments.putString("login_password", password);
                                    arguments.putString("login_name", account);
                                    arguments.putString("account_type", "phone_acc_type");
                                    String certificatePhone = LoginTypeUtils.getCertificate((JSONObject) extraData);
                                    arguments.putString("certification_flag", certificatePhone);
                                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                                    break;
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // No message is shown; the user can only retry.
            loginButton.setEnabled(true);
        }
    }

    /**
     * 用户协议
     */

    private void openAgreement() {
        // The agreement and privacy pages both go through the same webview call, told apart only
        // by the key string.
        PDManager.getInstance().callwebview(activity, "agreement");
    }


    /**
     * 隐私声明
     */

    private void openPrivacy() {
        PDManager.getInstance().callwebview(activity, "privacy");

    }


    /**
     * 临时账号弹框
     */

    private void openTemporaryAccount() {
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLookTemporaryAccount", arguments);
    }

    /**
     * Runs after bindViews, because it writes into the input fields and the agreement box those
     * calls look up.
     */
    protected void applyArguments() {
        arguments = getArguments();
        String name = "";
        String pass = "";
        // The content type says which screen led here. Case 1007 refills both name and password,
        // 1009 refills the name only, and 1003 or 1011 clear any stored name.
        switch (arguments.getInt("content_type")) {
            case 1002:
                // For 1002 the name is refilled only when the account type is one of the three
                // known values; otherwise the field stays empty.
                if (arguments.getString("account_type").equals("acc_acc_type") ||
                        arguments.getString("account_type").equals("email_acc_type") ||
                        arguments.getString("account_type").equals("phone_acc_type")) {
                    name = arguments.getString("login_name");
                }
                break;
            case 1007:
                name = arguments.getString("login_name");
                pass = arguments.getString("login_password");
                break;
            case 1009:
                name = arguments.getString("login_name");
                break;
            case 1003:
            case 1011:
                arguments.putString("login_name", "");
                break;
            // For 1000 a phone number stays in the field while the stored login_name is cleared.
            // Example: "13800000000" is shown, but an email is discarded. In both cases login_name
            // is emptied.
            case 1000:
                name = arguments.getString("login_name", "");
                if (!TextUtils.isEmpty(name) && InputValidator.isPhoneNumber(name)) {
                    arguments.putString("login_name", "");

                } else {
                    name = "";
                    arguments.putString("login_name", "");
                }
                break;
            default:
                name = "";
                break;
        }
        // Empty values are skipped, so the field keeps its hint rather than being set to an empty
        // string.
        if (!TextUtils.isEmpty(name)) {
            usernameInput.setText(name);
        }
        if (!TextUtils.isEmpty(pass)) {
            passwordInput.setText(pass);
        }
        // The agreement box starts in whatever policy state is stored in the shared info object.
        if (agreementCheckBox != null) {
            agreementCheckBox.setChecked(PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked());
        }
    }

    /**
     * Every view is looked up by a resource name resolved at runtime, so renaming an id in the
     * layout breaks it here without a compile error.
     */
    protected void bindViews(View view) {
        usernameInput = (EditText) view.findViewById(ResourceUtils.getId("pd_sdk_edit_username"));
        passwordInput = (EditText) view.findViewById(ResourceUtils.getId("pd_sdk_edit_password"));
        showPasswordCheckBox = (CheckBox) view.findViewById(ResourceUtils.getId("pd_sdk_showPassword"));
        agreementCheckBox = (CheckBox) view.findViewById(ResourceUtils.getId("pd_sdk_user_ConfirmAgreement"));
        agreementButton = (Button) view.findViewById(ResourceUtils.getId("pd_sdk_dialog_user_agreementUrl"));
        registerText = (TextView) view.findViewById(ResourceUtils.getId("pd_sdk_user_register"));
        loginButton = (Button) view.findViewById(ResourceUtils.getId("pd_sdk_user_login"));
        forgetPasswordText = (TextView) view.findViewById(ResourceUtils.getId("pd_sdk_user_forget_pwd"));
        guestButton = (Button) view.findViewById(ResourceUtils.getId("pd_sdk_user_forget_guest"));
        privacyButton = (Button) view.findViewById(ResourceUtils.getId("pd_sdk_dialog_user_privacyUrl"));
        backButton = (ImageView) view.findViewById(ResourceUtils.getId("pd_sdk_login_guest_back"));
        // The login button starts disabled.
        loginButton.setEnabled(false);
    }

    /**
     * Each click listener routes to onClick, which tells the views apart by reference.
     */
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        agreementCheckBox.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        // This repeats the unchecked state already applied in applyArguments, so a box that is not
        // agreed in the stored policy stays cleared.
        if (!PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked()) {
            agreementCheckBox.setChecked(false);
        }


        if (privacyButton != null) {
            privacyButton.setOnClickListener(this);
        }
        // Username comes first, then password, so the watcher sees both inputs in that order.
        inputViews = new ArrayList<EditText>();
        inputViews.add(usernameInput);
        inputViews.add(passwordInput);
        loginWatcher = new LoginButtonWatcher(inputViews, loginButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only this request and result code pair from the slider check restarts the login; any
            // other result code just restores the button and hides the loading dialog.
            if (requestCode == 10861) {
                if (resultCode == 10862) {
                    verifyTicket = data.getStringExtra("vertify_ticket");
                    verifyRand = data.getStringExtra("vertify_rand");
                    // login() replaces this type from the account format before sending, so it
                    // only matters if validation stops early.
                    accountType = "acc_acc_type";
                    ((PDSDKMainActivity) activity).dismissLoadingDialog();
                    // A second login() call now sends the ticket and rand that were just stored.
                    login();
                } else {
                    // A missing data Intent on the success path throws, and the catch below only
                    // prints the stack trace, leaving the button and dialog as they were.
                    loginButton.setEnabled(true);
                    ((PDSDKMainActivity) activity).dismissLoadingDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Views are matched by reference, so privacyButton, which may be null, is only matched when it
     * exists.
     */
    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            // login() overwrites this once the account passes the phone or email check.
            accountType = "acc_acc_type";
            login();
        } else if (view == agreementButton) {
            //用户条约
            openAgreement();
        } else if (view == privacyButton) {
            //隐私声明
            openPrivacy();
        } else if (view == registerText) {
            //注册新用户按钮
            String username = usernameInput.getText().toString().toLowerCase().trim();
            // Only a phone-like username is prefilled for registration, as account_mobile in the
            // shared Bundle.
            if (InputValidator.isPhoneNumber(username)) {
                arguments.putString("account_mobile", username);
            }
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_enterclickregister", "");
            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKRegisterByPhoneFragment", arguments);
        } else if (view == forgetPasswordText) {
            //忘记密码按钮
            openForgotPassword();
        } else if (view == guestButton) {
            //临时账号按钮
            openTemporaryAccount();
        } else if (view == showPasswordCheckBox) {
            //显示密码
            togglePasswordVisibility();
        } else if (view == agreementCheckBox) {
            //勾选用户条约
            SPUtils.setPolicyCheckedSP(agreementCheckBox.isChecked());
        } else if (view == backButton) {
            // Closes only this dialog, even after the state is saved, and sends no login result to
            // the caller.
            dismissAllowingStateLoss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the attached activity, so onAttach must have run first.
        View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_login", activity), container, false);
        bindViews(view);
        applyArguments();
        bindListeners();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_Login", "");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference does not remove the watcher from the text fields.
        if (loginWatcher != null) {
            loginWatcher = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action 2 (Go) submits the login and action 5 (Next) moves focus to the password field.
        // Every action is reported as handled, so the default editor behavior never runs.
        switch (i) {
            case 2: // EditorInfo.IME_ACTION_GO:
                login();
                break;
            case 5: // EditorInfo.IME_ACTION_NEXT:
                passwordInput.requestFocus();
                break;
            default:
                break;
        }
        // Returning true even for unmatched actions keeps the keyboard from running its own
        // default for any of them.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is resized on every resume from two dimension resources, because the
        // style alone does not set the size. getDialog() must be non-null here.
        int myWidth = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
        int myHeight = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(myWidth, myHeight);
    }
}
