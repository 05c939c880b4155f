/*
 * Shows a short auto-login screen for a remembered account and, unless the user taps the switch
 * button within two seconds, signs in with one of three requests chosen from the launch arguments.
 * onCreateView binds the views, reads the arguments into the credential fields and loginType, then
 * starts the loading animation and a one-shot timer whose message to the handler runs doAutoLogin.
 * Each request callback either passes the server data to handleLoginResponse, which saves the
 * login, reports success and finishes the activity, or dismisses the dialog and routes to another
 * fragment by status code. The click handler and handleLoginResponse share switchPressed, so a
 * login that completes after a switch is not reported. A captcha result from onActivityResult
 * fills ticket and rand and repeats the same request.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import account.AccountInfo;
import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import model.ApiResponse;
import request.AccountLoginRequest;
import request.LoginRequest;
import request.TokenLoginRequest;
import auth.CertificationUtils;
import auth.InputValidator;
import auth.ResourcesUtil;
import auth.UserInfo;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The host activity is cast to PDSDKMainActivity for every navigation, so this dialog only works
 * inside that activity.
 */
public class AutoLoginDialog extends HideSystemUiDialogFragment implements View.OnClickListener
{
    private View rootView;
    private Activity activity;
    /**
     * The Bundle from getArguments is changed in place (content_type, login_type,
     * certification_flag, platform_expire_type and others) and passed to whichever fragment comes
     * next, so keys written here reach that fragment.
     */
    private Bundle arguments;


    private TextView accountTextView;
    private Button switchButton;
    private ImageView loadingImage;

    /**
     * Values for loginType. The field's default 0 equals LOGIN_TYPE_PASSWORD, so when no
     * content_type branch in initFromArguments matches, the password path runs with whatever
     * credentials are left.
     */
    private final int LOGIN_TYPE_PASSWORD = 0;
    private final int LOGIN_TYPE_TOKEN = 1;
    private final int LOGIN_TYPE_OTHER = 2;

    private int loginType;

    /**
     * Filled by initFromArguments. handleLoginResponse overwrites token and userId with the
     * server's values before they are saved.
     */
    private String token;
    private String accountName;
    private String password;
    private String userId;
    private String accountType;

    /**
     * pollTimer is cancelled in every request callback and on a switch. timeoutTimer is cancelled
     * only by the switch button, before it fires.
     */
    private Timer pollTimer;
    private Timer timeoutTimer;

    /**
     * Set by the switch button. handleLoginResponse checks it so that a request already in flight
     * does not save the login or finish the activity after the user has chosen another account.
     */
    private boolean switchPressed = false;

    /**
     * Built without a Looper, so it runs on the thread that creates the fragment. It is also
     * passed into each AccountApi call. what 1 comes from the timeout timer; 2 and 3 are not sent
     * from this class and reopen the spinner login with content_type 1002 or 1001.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    try {
                        // Any exception thrown while building or sending the request is only
                        // logged, and the dialog stays open with its animation running.
                        doAutoLogin();
                    } catch (Exception e) {
                        PDLog.e("\u7f51\u7edc\u8bf7\u6c42\u5f02\u5e38");
                    }
                    break;
                }
                case 2: {
                    arguments.putInt("content_type", 1002);
                    ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
                    break;
                }
                case 3: {
                    arguments.putInt("content_type", 1001);
                    ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
                    break;
                }
            }
        }
    };

    // Captcha result, filled in by onActivityResult
    private String ticket = "";
    private String rand = "";

    /**
     * Set by startLoadingAnimation and stopped in dismiss.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * The arguments must carry content_type and the credential keys that initFromArguments reads.
     */
    public static AutoLoginDialog newInstance(Bundle args) {
        AutoLoginDialog fragment = new AutoLoginDialog();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));

        return fragment;
    }

    /**
     * Callers pass 1, 2, 3 or 6 according to the account type string. The type and content_type
     * 1001 are written into the shared arguments before the switch.
     */
    private void showWechatReLogin(int type){
        arguments.putInt("platform_expire_type", type);
        arguments.putInt("content_type", 1001);
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKWechatReLoginFragment", arguments);
    }

    /**
     * Maps content_type to credentials. 1006 and 1008 load a phone password login, 1007 an email
     * password login, and 1000 a token login. 1013 picks token, password or code login from
     * login_type 1, 0 or 2. Other values leave the fields null. If anything throws, the timers and
     * animation never start, so no login is attempted.
     */
    protected void initFromArguments() {
        try {
            arguments = getArguments();
            switchPressed = false;
            if (1006 == arguments.getInt("content_type")) {
                accountName = arguments.getString("login_name");
                password = arguments.getString("login_password");
                accountType = "phone_acc_type";
                loginType = LOGIN_TYPE_PASSWORD;
            }
            if (1007 == arguments.getInt("content_type")) {
                accountName = arguments.getString("login_name");
                password = arguments.getString("login_password");
                accountType = "email_acc_type";
                loginType = LOGIN_TYPE_PASSWORD;
            }
            if (1008 == arguments.getInt("content_type")) {
                accountName = arguments.getString("login_name");
                password = arguments.getString("login_password");
                accountType = "phone_acc_type";
                loginType = LOGIN_TYPE_PASSWORD;
            }
            if (1000 == arguments.getInt("content_type")) {
                accountName = arguments.getString("login_name");
                token = arguments.getString("token");
                userId = arguments.getString("userid");
                accountType = arguments.getString("account_type");
                loginType = LOGIN_TYPE_TOKEN;
            }
            if (1013 == arguments.getInt("content_type")) {
                int type = arguments.getInt("login_type");
                if (type == 1) {
                    accountName = arguments.getString("login_name");
                    token = arguments.getString("token");
                    userId = arguments.getString("userid");
                    accountType = arguments.getString("account_type");
                    loginType = LOGIN_TYPE_TOKEN;
                }else if(type == 0){
                    accountName = arguments.getString("login_name");
                    password = arguments.getString("login_password");
                    accountType = "phone_acc_type";
                    loginType = LOGIN_TYPE_PASSWORD;
                }else if(type == 2){
                    accountName = arguments.getString("login_name");
                    password = arguments.getString("login_password");
                    accountType = "phone_acc_type";
                    loginType = LOGIN_TYPE_OTHER;
                }
            }
            // Needs bindViews to have run first, because accountTextView must be bound.
            accountTextView.setText(InputValidator.getDisplayAccount(accountName));

            // These start only after the arguments have been parsed without error.
            startPolling();
            startLoadingAnimation();
            startTimeoutTimer();
        } catch (Exception e) {
            PDLog.e(e);
        }
    }

    protected void bindViews(View view) {
        accountTextView = (TextView)view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_auto_login_acc_TextView"));
        switchButton = (Button)view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_auto_login_switch_Button"));
        loadingImage = (ImageView)view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_auto_login_loading_ImageView"));
    }

    /**
     * Consuming the back key means the dialog cannot be closed with back. The user leaves only
     * through the switch button or the login outcome.
     */
    protected void bindListeners() {
        switchButton.setOnClickListener(this);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    /**
     * The animation resource is set as the background, and the background that results is cast to
     * AnimationDrawable to start it.
     */
    private void startLoadingAnimation() {
        loadingImage.setBackgroundResource(ResourcesUtil.getAnimId("pd_sdk_dialog_loading_anim"));
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingAnimation.start();
    }

    private void startPolling() {
        // The task does no work; the timer is only cancelled once login ends
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
            }
        };

        pollTimer = new Timer();
        // First run after 100 ms, then every 1000 ms, on the Timer's own background thread until a
        // callback or onClick cancels it.
        pollTimer.schedule(timerTask, 100, 1000L);
    }

    private void startTimeoutTimer() {
        // Starts the automatic login after a short delay unless the user switches account
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread, so it only posts what 1 to the
                // handler, which calls doAutoLogin on the handler's thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        timeoutTimer = new Timer();
        timeoutTimer.schedule(timerTask, 2000L);
    }

    /**
     * Chooses the request by loginType and returns once it is queued. Results arrive in the
     * callbacks. It runs again from onActivityResult with the captcha ticket and rand, which stay
     * empty on the first attempt.
     */
    public void doAutoLogin() {
        if (loginType == LOGIN_TYPE_TOKEN) {
            // The stored account type string is turned into the code the token request carries.
            String extraInfo = CertificationUtils.getAccountTypeCode(accountType);

            TokenLoginRequest apiRequest = new TokenLoginRequest();
            apiRequest.setToken(token);
            apiRequest.setUserId(userId);

            apiRequest.setLanguage("");
            apiRequest.setDeviceId("");
            apiRequest.setDeviceName("");
            apiRequest.setImsi("");
            apiRequest.setAccountTypeCode(extraInfo);
            apiRequest.setRand(rand);
            apiRequest.setTicket(ticket);

            AccountApi.submitVerifyInfo(handler,
                    activity,
                    apiRequest,
                    new ApiClient.Callback<ApiResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, ApiResponse response) {
                            PDLog.i("auto login success");
                            // Stops the polling timer before the result is handled, whichever
                            // branch follows.
                            pollTimer.cancel();

                            // The response data is turned into a string and parsed again as JSON
                            // in handleLoginResponse.
                            handleLoginResponse(response.getData().toString());
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin_Result", "{\"result\":\"1\"" + "}");
                        }

                        @Override
                        public void onFailed(int statusCode, String msg, Object data) {
                            // Reports failure with the status code as the reason. For example, 404
                            // gives {"result":"0","reason":"404"}.
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin_Result", "{\"result\":\"0\"" + ",\"reason\":\"" + statusCode + "\"}");
                            PDLog.e("auto login failed  " + statusCode + " " + msg);
                            pollTimer.cancel();


                            // The dialog closes before any navigation, so each case below only
                            // picks the next fragment.
                            dismiss();

                            switch (statusCode) {
                                // 404 reopens the spinner login with content_type 1002.
                                case 404:
                                    arguments.putInt("content_type", 1002);
                                    ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
                                    break;
                                // 10112409 only closes the dialog and shows no other fragment.
                                case 10112409:
                                    break;
                                case 10112410:
                                case 10112411:
                                    // Both codes open certification with login_type 1 and the
                                    // certification flag that CertificationUtils reads from the
                                    // failure data, which is cast to JSONObject.
                                    String certification_flag = CertificationUtils.getCertificationFlag((JSONObject)data);
                                    arguments.putString("certification_flag", certification_flag);
                                    arguments.putInt("login_type", 1);
                                    arguments.putInt("content_type", 1002);
                                    ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                                    break;
                                default:
                                    // Forget the stored account whose token was rejected
                                    try {
                                        // Any stored account whose user id equals the rejected one
                                        // is removed before routing. An exception here is logged
                                        // and routing still goes on.
                                        List<AccountInfo> accounts = LoginManager.getInstance().getAccountManager().queryAccounts(5);
                                        for (AccountInfo account : accounts) {
                                            if (account.getUserId().equals(userId)) {
                                                LoginManager.getInstance().getAccountManager()
                                                        .removeAccount(account);
                                            }
                                        }
                                    } catch (Exception e) {
                                        PDLog.e(e);
                                    }

                                    // Third-party account types go to the re-login screen with
                                    // their expire type. Every other type falls through to the
                                    // default branch.
                                    switch (accountType) {
                                        case "wx_acc_type":
                                            showWechatReLogin(1);
                                            break;
                                        case "qq_acc_type":
                                            showWechatReLogin(2);
                                            break;
                                        case "sina_acc_type":
                                            showWechatReLogin(3);
                                            break;
                                        case "taptap_acc_type":
                                            showWechatReLogin(6);
                                            break;
                                        default:
                                            arguments.putInt("content_type", 1002);
                                            try {
                                                List<AccountInfo> accounts = LoginManager.getInstance().getAccountManager().queryAccounts(5);

                                                // With no stored accounts left, or when the first
                                                // one has state 1, the main fragment opens;
                                                // otherwise the spinner login opens, all with
                                                // content_type 1002.
                                                if (accounts.isEmpty()) {
                                                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                                                }else {
                                                    if (accounts.get(0).getState() == 1) {
                                                        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                                                    } else {
                                                        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                PDLog.e(e);
                                            }
                                            break;
                                    }
                                    break;
                            }
                        }
                    });

        } else if (loginType == LOGIN_TYPE_PASSWORD) {

            // An invalid password or account switches to the main fragment and sends no request.
            if (!InputValidator.isPasswordValid(password)) {
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                return;
            } else if (!InputValidator.isAccountValid(accountName)) {
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                return;
            }

            // The captcha ticket and rand go with the account and password, and stay empty unless
            // a captcha has completed.
            LoginRequest apiRequest = new LoginRequest();
            apiRequest.setAccount(accountName);
            apiRequest.setPassword(password);
            apiRequest.setTicket(ticket);
            apiRequest.setRand(rand);

            AccountApi
                    .submitPasswordLogin(
                            handler,
                            activity,
                            apiRequest,
                            new ApiClient.Callback<ApiResponse>() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, ApiResponse response) {
                                    PDLog.i("login success");
                                    pollTimer.cancel();

                                    handleLoginResponse(response.getData().toString());
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin_Result",
                                            "{\"result\":\"1\"" + "}");
                                }

                                @Override
                                public void onFailed(int statusCode, String msg, Object data) {
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin_Result", "{\"result\":\"0\"" + ",\"reason\":\"" + statusCode + "\"}");
                                    PDLog.e("login failed  " + statusCode + " "
                                            + msg);
                                    pollTimer.cancel();


                                    dismiss();
                                    // content_type 1002 is set before branching, so it stays in
                                    // the arguments even for the codes that show nothing.
                                    arguments.putInt("content_type", 1002);
                                    switch (statusCode) {
                                        // These two codes only close the dialog.
                                        case 10112110:
                                        case 10112208:
                                            break;
                                        // Phone certification. The arguments get account_type
                                        // "account_phone", login_type 0 and the certification flag
                                        // from the failure data.
                                        case 10112209:
                                            arguments.putString("account_type", "account_phone");
                                            arguments.putInt("login_type", 0);
                                            String certification_flag = CertificationUtils.getCertificationFlag((JSONObject) data);
                                            arguments.putString("certification_flag", certification_flag);
                                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                                            break;
                                        // The same as above, but with account_type
                                        // "email_acc_type".
                                        case 10112111:
                                            arguments.putString("account_type", "email_acc_type");
                                            arguments.putInt("login_type", 0);
                                            String certification_flag1 = CertificationUtils.getCertificationFlag((JSONObject) data);
                                            arguments.putString("certification_flag", certification_flag1);
                                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                                            break;
                                        default:
                                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
                                            break;
                                    }
                                }
                            });
        } else if (loginType == LOGIN_TYPE_OTHER) {

            if (!InputValidator.isPasswordValid(password)) {
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                return;
            } else if (!InputValidator.isAccountValid(accountName)) {
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                return;
            }

            AccountLoginRequest apiRequest = new AccountLoginRequest();
            apiRequest.setAccount(accountName);
            apiRequest.setPassword(password);
            apiRequest.setTicket(ticket);
            apiRequest.setRand(rand);

            AccountApi
                    .submitCodeLogin(
                            handler,
                            activity,
                            apiRequest,
                            new ApiClient.Callback<ApiResponse>() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(int statusCode, ApiResponse response) {
                                    PDLog.i("login success");
                                    pollTimer.cancel();

                                    handleLoginResponse(response.getData().toString());
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin_Result",
                                            "{\"result\":\"1\"" + "}");
                                }

                                @Override
                                public void onFailed(int statusCode, String msg, Object data) {
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin_Result", "{\"result\":\"0\"" + ",\"reason\":\"" + statusCode + "\"}");
                                    PDLog.e("login failed  " + statusCode + " "
                                            + msg);
                                    pollTimer.cancel();


                                    dismiss();
                                    arguments.putInt("content_type", 1002);
                                    switch (statusCode) {
                                        case 10112110:
                                        case 10112208:
                                            break;
                                        case 10112209:
                                            arguments.putString("account_type", "account_phone");
                                            arguments.putInt("login_type", 0);
                                            String certification_flag = CertificationUtils.getCertificationFlag((JSONObject) data);
                                            arguments.putString("certification_flag", certification_flag);
                                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                                            break;
                                        case 10112111:
                                            arguments.putString("account_type", "email_acc_type");
                                            arguments.putInt("login_type", 0);
                                            String certification_flag2 = CertificationUtils.getCertificationFlag((JSONObject) data);
                                            arguments.putString("certification_flag", certification_flag2);
                                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                                            break;
                                        default:
                                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
                                            break;
                                    }
                                }
                            });
        }
    }

    /**
     * getString throws if a key is missing, so token, userid, idcard, isRealName, create,
     * isAdUser, certificate, aas and id_token must all be present; only millsec is optional. A
     * parse failure sends the user to the main fragment with content_type 1002 instead of
     * finishing.
     */
    private void handleLoginResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            Bundle loginResult = new Bundle();

            token = responseJson.getString("token");
            userId = responseJson.getString("userid");

            // These go into static UserInfo fields, which other code reads after login.
            UserInfo.idCard = responseJson.getString("idcard");
            UserInfo.isRealName = responseJson.getString("isRealName");
            UserInfo.create = responseJson.getString("create");
            UserInfo.isAdUser = responseJson.getString("isAdUser");
            UserInfo.certificate = responseJson.getString("certificate");
            UserInfo.aas = responseJson.getString("aas");
            UserInfo.idToken = responseJson.getString("id_token");

            if(responseJson.has("millsec")){
                UserInfo.millsec = responseJson.getString("millsec");
            }

            // The result Bundle uses the account name as both account_id and nickname.
            loginResult.putString("token", token);
            loginResult.putString("userid", userId);
            loginResult.putString("account_id", accountName);
            loginResult.putString("nickname", accountName);
            loginResult.putString("account_type", accountType);

            // If the switch was pressed while the request was in flight, the token and userId
            // fields are still updated, but nothing is saved or reported and the activity stays
            // open.
            if (!switchPressed) {
                // Saves the account with an empty fourth argument and the account type from the
                // arguments.
                LoginManager.getInstance().saveLogin(accountName, token, userId, "", accountType);
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, loginResult);
                // Finishing the host activity after the success callback ends the whole login
                // flow.
                activity.finish();
            }

        } catch (Exception e) {
            PDLog.e("\u767b\u5f55\u5931\u8d25\uff0c\u89e3\u6790json\u5f02\u5e38");
            PDLog.e(e);

            arguments.putInt("content_type", 1002);
            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
        }
    }

    @Override
    public void dismiss() {
        // Allowing state loss lets a callback close the dialog even after the host has saved its
        // state; the loading animation is then stopped if it is still running.
        super.dismissAllowingStateLoss();
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request and result code pair carries the captcha ticket and rand; any other
        // result is ignored. A failure while reading them or retrying is only printed.
        if (requestCode == 10861 && resultCode == 10862) {
            try {
                ticket = data.getStringExtra("vertify_ticket");
                rand = data.getStringExtra("vertify_rand");
                doAutoLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resources, navigation and finish calls. Every use casts it to
        // PDSDKMainActivity.
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the dialog ends the host activity rather than returning to an earlier screen.
        activity.finish();
    }

    /**
     * Cancelling timeoutTimer before its 2000 ms delay stops the login from starting. After that
     * point the request is already sent, and switchPressed keeps its success from being reported.
     * Password logins go to the plain login fragment with 1001; token and code logins go to the
     * spinner with 1002.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourcesUtil.getViewId("pd_sdk_dialog_auto_login_switch_Button")) {
            switchPressed = true;
            timeoutTimer.cancel();

            if (loginType != LOGIN_TYPE_PASSWORD) {
                arguments.putInt("content_type", 1002);
                ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
            } else {
                arguments.putInt("content_type", 1001);
                ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKLoginFragment", arguments);
            }

            pollTimer.cancel();
            dismiss();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are bound before initFromArguments sets text and starts the
        // animation, and before bindListeners attaches the click listener.
        View root = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_auto_login", activity), container, false);
        rootView = root;
        bindViews(root);
        initFromArguments();
        bindListeners();
        // Logs an event each time the view is created, before any login result.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin", "");
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears views and credentials when the fragment is destroyed. arguments and activity are
        // kept.
        accountTextView = null;
        switchButton = null;
        loadingImage = null;
        token =null;
        accountName = null;
        password = null;
        userId = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the dialog window to the small layout size from dimension resources each time it
        // resumes.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_small_layout_w2"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_small_layout_h2"));
        getDialog().getWindow().setLayout(width, height);
    }
}
