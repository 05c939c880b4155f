/*
 * Shows the SDK's main login dialog and sends each login choice to the host PDSDKMainActivity or
 * to a third-party SDK. The choices are phone number, guest, password, QQ, WeChat, Weibo, TapTap
 * and QR code. onAttach stores the activity; onCreateView then binds views, applies PDManager
 * configuration, attaches listeners and may start a one-click login before the user acts.
 * Third-party choices record loginType and raise actionPending, which blocks further third-party
 * launches until a timer clears it; onActivityResult reads a verification ticket and resumes the
 * flow of whatever type is recorded. Server logins handled here fill static UserInfo fields, save
 * the account through LoginManager, report through PDReflectResult and finish the activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import account.AccountInfo;
import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import auth.CertificationUtils;
import auth.DelayProvider;
import auth.InputValidator;
import auth.OneClickLoginManager;
import auth.ResourcesUtil;
import auth.ToastUtils;
import auth.UserInfo;
import emulator.EmulatorDetector;
import login.WeChatLogin;
import request.LoginRequest2;
import model.ApiResponse;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every click lands in onClick, which compares the clicked view against the bound fields; the
 * editor-action method only returns false.
 */
public class MainLoginDialog extends HideSystemUiDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    private Button phoneLoginButton;
    private LinearLayout qqLoginLayout;
    private LinearLayout wxLoginLayout;
    private LinearLayout sinaLoginLayout;
    private LinearLayout taptapLoginLayout;
    private LinearLayout emulatorLoginLayout;
    private TextView emulatorLoginText;
    private TextView pwdLoginText;
    private EditText phoneNumberInput;
    private CheckBox agreementCheckBox;
    private Button agreementButton;
    private Button privacyButton;
    private ImageView phoneClearButton;
    private Activity activity;
    private Bundle arguments;
    /**
     * Set when a third-party or QR login is launched and cleared only by the timer in
     * resetActionPending. While it is true, onClick ignores those buttons and keeps loginType, and
     * onActivityResult skips resuming a flow.
     */
    private boolean actionPending = false;

    private ImageView titleImage; //logo图片
    private RelativeLayout titleTextLayout; //字体
    private Bitmap logoBitmap = null;
    private boolean loginStarted = false;
    private ImageView backButton;
    private LinearLayout quickLoginLayout;
    /**
     * Read from the "show_back_button" argument: -1 hides the back button, 1 shows it, and any
     * other value keeps the layout's default visibility.
     */
    private int showBackButtonFlag = -1;

    // 授权接口返回的数据
    private String accountName = "";
    /**
     * JSON built in handleTapTapAccount from the TapTap access-token fields; it is sent as the
     * open token and, on the certification path, forwarded as "open_token".
     */
    private String accessTokenJson = "";
    private String openId = "";
    /**
     * Stays empty until onActivityResult receives the 10861/10862 result; loginWithTapTapToken
     * sends whatever this and verifyRand hold at that moment.
     */
    private String verifyTicket = "";
    private String verifyRand = "";
    private String accountType;
    /**
     * 登录类型：0 手机,1 qq, 2 wx， 3 sina,6 taptap,7 模拟器登陆
     */
    private int loginType = -1;

    /**
     * The bundle becomes the fragment arguments read by initViews, which substitutes an empty
     * bundle when it is null.
     */
    public static MainLoginDialog newInstance(Bundle bundle) {
        MainLoginDialog f = new MainLoginDialog();
        f.setArguments(bundle);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return f;
    }

    /**
     * 一键登录
     */
    private void tryOneKeyLogin() {
        // Starts empty, so if queryAccounts throws there are no cached accounts and the one-click
        // path below is still tried.
        List<AccountInfo> cacheAccounts = new ArrayList<>();
        try {
            cacheAccounts = LoginManager.getInstance().getAccountManager().queryAccounts(5);
        } catch (Exception ignored) {
            PDLog.e(ignored);
        }
        //无缓存账号或首次启动时尝试一键登录
        if (cacheAccounts.isEmpty() || SPUtils.getFirstLaunchFromSP()) {
            ((PDSDKMainActivity) activity).showLoadingDialog(arguments);
            OneClickLoginManager.getInstance().startOneClickLogin(activity, new OneClickLoginManager.LoginCallback() {
                @Override
                public void onSuccess(int code, String message, String token) {
                    PDLog.d("一键登录返回成功");
                    // The returned token string is parsed as the full login JSON, so it must
                    // contain every key handleLoginJson reads.
                    handleLoginJson(token);
                }

                @Override
                public void onFailed(int code, String message) {
                    PDLog.d("一键登录返回失败[" + code + "] :" + message);
                    //失败的时候关闭loading
                    ((PDSDKMainActivity) activity).dismissLoadingDialog();
                }

                @Override
                public void onCancel(int code, String message) {
                    PDLog.d("一键登录取消:[" + code + "] :" + message);
                    if (activity != null) {
                        //取消的时候关闭loading
                        ((PDSDKMainActivity) activity).dismissLoadingDialog();
                    }
                }
            });
        }
        // Cleared after every call whether or not one-click login ran, so the first-launch
        // condition can force the attempt for at most one call.
        SPUtils.setFirstLaunchToSP(false);
    }

    /**
     * 授权成功后处理数据
     */
    private void handleTapTapAccount(TapTapAccount account) {
        // An empty name falls back to "taptap_" plus the openId (openId abc gives taptap_abc), so
        // the saved account id and nickname are never empty.
        accountName = account.getName();

        // 授权的唯一 ID
        openId = account.getOpenId();

        if (TextUtils.isEmpty(accountName)) {
            accountName = "taptap_" + openId;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("kid", account.getAccessToken().getKid());
            jsonObject.put("tokenType", account.getAccessToken().getTokenType());
            jsonObject.put("macKey", account.getAccessToken().getMacKey());
            jsonObject.put("macAlgorithm", account.getAccessToken().getMacAlgorithm());

            // Scopes are joined with commas and no trailing separator: {public_profile} becomes
            // "public_profile", two scopes become "a,b"; a null or empty set is stored as an empty
            // string.
            Set<String> scopes = account.getAccessToken().getScopes();
            if (scopes != null && scopes.size() > 0) {
                StringBuffer scopesStr = new StringBuffer("");
                for (String scopeStr : scopes) {
                    if (scopesStr.length() > 0) {
                        scopesStr.append(",");
                    }
                    scopesStr.append(scopeStr);
                }
                jsonObject.put("scopes", scopesStr.toString());

            } else {
                jsonObject.put("scopes", "");
            }
            accessTokenJson = jsonObject.toString();
            PDLog.d("taptap name: " + accountName);
            PDLog.d("taptap token received");
            PDLog.d("taptap openId : " + openId);

            // Reached only when the JSON was built without error; any exception above is printed
            // and the login stops with no result callback.
            loginWithTapTapToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆成功
     */
    private void handleLoginJson(String loginResultJson) {
        // getString throws when a key is missing, so every key read here except millsec is
        // required; a missing one lands in the catch and reports failure.
        try {
            // 服务器端返回的登陆结果
            JSONObject loginResult = new JSONObject(loginResultJson);
            Bundle bundle = new Bundle();
            String token = loginResult.getString("token");
            String userid = loginResult.getString("userid");
            // The mobile value serves as both account id and nickname, and the account type is
            // fixed to phone_acc_type whichever route produced the JSON.
            String accountId = loginResult.getString("mobile");

            UserInfo.idCard = loginResult.getString("idcard");
            UserInfo.isRealName = loginResult.getString("isRealName");
            UserInfo.create = loginResult.getString("create");
            UserInfo.isAdUser = loginResult.getString("isAdUser");
            UserInfo.certificate = loginResult.getString("certificate");
            UserInfo.aas = loginResult.getString("aas");
            UserInfo.idToken = loginResult.getString("id_token");

            // Optional key; when absent, the static UserInfo.millsec keeps whatever value it held
            // before.
            if (loginResult.has("millsec")) {
                UserInfo.millsec = loginResult.getString("millsec");
            }

            bundle.putString("token", token);
            bundle.putString("userid", userid);
            bundle.putString("account_id", accountId);
            bundle.putString("nickname", accountId);
            bundle.putString("account_type", "phone_acc_type");
            // Stored before the result is reported, so the account is already saved when the
            // success callback runs.
            LoginManager.getInstance().saveLogin(accountId, token, userid, "ACCOUNT", "phone_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        } finally {
            //finish activity
            activity.finish();
        }
    }

    /**
     * Same agreement gate as the other login methods: an unchecked box shows a toast and nothing
     * else happens.
     */
    private void openQrCodeLogin() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            return;
        }
        //扫码登陆部分
        arguments.putString("login_way", "official");
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKThirdLoginByQrCodeFragment", arguments);
    }

    private void loginWithQq() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            return;
        }

        // Uses single sign-on through the activity's static Tencent API when the device supports
        // it; otherwise the flow falls back to the QR-code fragment with login_way qq.
        if (PDSDKMainActivity.tencentApi.isSupportSSOLogin(activity)) {
            PDSDKMainActivity.tencentApi.login(activity, "all", ((PDSDKMainActivity) activity).qqListener);
            return;
        }

        //扫码登陆部分
        PDLog.e("未安装qq！");
        arguments.putString("login_way", "qq");
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKThirdLoginByQrCodeFragment", arguments);
    }

    /**
     * Opens the agreement web page; unlike the login methods this does not depend on the checkbox.
     */
    private void openAgreement() {
        PDManager.getInstance().callwebview(activity, "agreement");
    }

    /**
     * Opens the privacy web page, likewise without the agreement check.
     */
    private void openPrivacy() {
        PDManager.getInstance().callwebview(activity, "privacy");
    }

    /**
     * 微博登录
     */
    private void loginWithWeibo() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            return;
        }
        // Authorization runs through the activity's static Weibo API and listener; this dialog
        // only gates it on the agreement box.
        PDSDKMainActivity.weiboApi.authorizeClient(activity, PDSDKMainActivity.weiboAuthListener);
    }

    /**
     * Tap登录
     */
    private void loginWithTapTap() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            return;
        }

        // 获取 public_profile 权限
        String[] scopes = {"public_profile"};

        // 执行授权登录
        TapTapLogin.loginWithScopes(activity, scopes, new TapTapCallback<TapTapAccount>() {
            // Success continues into handleTapTapAccount, which builds the token JSON and calls
            // loginWithTapTapToken.
            @Override
            public void onSuccess(TapTapAccount result) {
                handleTapTapAccount(result);
            }

            @Override
            public void onCancel() {
                // Cancel and failure only log; actionPending still clears through the timer
                // scheduled by onClick.
                PDLog.d("taptap onCancel : ");
            }

            @Override
            public void onFail(@NonNull TapTapException exception) {
                PDLog.d("taptap onFail : " + exception.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the 10861/10862 request and result pair continues; a null intent throws inside
            // the try and is only printed.
            if (requestCode == 10861 && resultCode == 10862) {
                verifyTicket = data.getStringExtra("vertify_ticket");
                verifyRand = data.getStringExtra("vertify_rand");
                // The ticket and rand go to the WeChatLogin singleton before dispatch, whichever
                // loginType is recorded.
                WeChatLogin.getInstance().setAccessToken(verifyTicket);
                WeChatLogin.getInstance().setAuthCode(verifyRand);

                // Resumes the flow for the recorded loginType, but only once actionPending has
                // been cleared; while it is still set each case does nothing. Types 0, 7 and -1
                // reach default and return without scheduling a reset.
                switch (loginType) {
                    case 1:
                        if (!actionPending) {
                            actionPending = true;
                            loginType = 1;
                            accountType = "qq_acc_type";
                            PDSDKMainActivity.doQqComplete();
                        }
                        break;
                    case 2:
                        if (!actionPending) {
                            actionPending = true;
                            loginType = 2;
                            accountType = "wx_acc_type";
                            WeChatLogin.getInstance().startWeChatLogin(activity);
                        }
                        break;
                    case 3:
                        if (!actionPending) {
                            actionPending = true;
                            accountType = "sina_acc_type";
                            loginType = 3;
                            PDSDKMainActivity.doWeiboLogin();
                        }
                        break;
                    case 6:
                        if (!actionPending) {
                            actionPending = true;
                            accountType = "taptap_acc_type";
                            loginType = 6;
                            loginWithTapTapToken();
                        }
                        break;
                    default:
                        return;
                }

                // Reached only from the four handled cases; it schedules the delay after which
                // another third-party action is allowed.
                resetActionPending();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * 微信登录
     */
    private void loginWithWeChat() {
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            return;
        }

        try {
            // If the WeChat app is not installed, the QR fragment opens with login_way weixin
            // instead of sending an SDK request.
            boolean isInstalled = PDSDKMainActivity.wxApi.isWXAppInstalled();
            if (!isInstalled) {
                //扫码登陆部分
                PDLog.e("未安装微信！");
                arguments.putString("login_way", "weixin");
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKThirdLoginByQrCodeFragment", arguments);
                return;
            }

            // The authorization request carries a fixed scope and state; any exception from the
            // API is only logged, and actionPending still clears through onClick's timer.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_pd_auth";
            PDSDKMainActivity.wxApi.sendReq(req);
        } catch (Exception ignore) {
            PDLog.e(ignore);
        }
    }

    /**
     * The null checks allow layouts that lack either emulator view.
     */
    private void hideEmulatorViews() {
        PDLog.d("hideEmulator...");
        if (null != emulatorLoginText) {
            emulatorLoginText.setVisibility(View.GONE);
        }
        if (null != emulatorLoginLayout) {
            emulatorLoginLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 手机号登录
     */
    private void loginWithPhone() {
        // The click event is logged before the agreement and format checks, so blocked attempts
        // are counted as well.
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_loginphone_click", "");
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            return;
        }

        // The normalized value, not the raw field text with the watcher's spaces, is validated and
        // passed on as login_name.
        String typedPhonenumber = InputValidator.normalizePhone(phoneNumberInput.getText().toString());
        if (!InputValidator.isValidPhone(typedPhonenumber)) {
            PDLog.e("手机格式错误");
            ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_phone_str")));
            return;
        }

        //进入验证码登陆
        arguments.putInt("content_type", 1000);
        arguments.putString("login_name", typedPhonenumber);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKSmsCodeVerifyFragment", arguments);
    }

    /**
     * Sends the TapTap token JSON and any verify ticket and rand to the open-info login; called
     * from handleTapTapAccount and from onActivityResult.
     */
    private void loginWithTapTapToken() {
        try {
            LoginRequest2 loginRequest = new LoginRequest2();
            loginRequest.setPlatform("taptap");
            loginRequest.setOpenToken(accessTokenJson);
            loginRequest.setVerifyTicket(verifyTicket);
            loginRequest.setVerifyRand(verifyRand);

            AccountApi.loginByOpenInfo(activity, loginRequest, new ApiClient.Callback<ApiResponse>() {
                @Override
                public void onSuccess(int code, ApiResponse data) {
                    PDLog.i("taptap open login success");
                    try {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc", "{\"result\":\"1\",\"Method\":\"taptap\"}");
                        // The response data is turned into text and parsed again; missing required
                        // keys or null data go to the catch and report failure.
                        JSONObject resultJson = new JSONObject(data.getData().toString());

                        String token = resultJson.getString("token");
                        String userid = resultJson.getString("userid");

                        UserInfo.idCard = resultJson.getString("idcard");
                        UserInfo.isRealName = resultJson.getString("isRealName");
                        UserInfo.create = resultJson.getString("create");
                        UserInfo.isAdUser = resultJson.getString("isAdUser");
                        UserInfo.certificate = resultJson.getString("certificate");
                        UserInfo.aas = resultJson.getString("aas");
                        UserInfo.idToken = resultJson.getString("id_token");

                        if (resultJson.has("millsec")) {
                            UserInfo.millsec = resultJson.getString("millsec");
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("token", token);
                        bundle.putString("userid", userid);
                        // The TapTap display name, not the server userid, becomes account id and
                        // nickname.
                        bundle.putString("account_id", accountName);
                        bundle.putString("nickname", accountName);
                        bundle.putString("account_type", "taptap_acc_type");
                        LoginManager.getInstance().saveLogin(accountName, token, userid, "ACCOUNT", "taptap_acc_type");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    } finally {
                        // Finishes the activity after both a stored login and a parse failure.
                        activity.finish();
                    }
                }

                @Override
                public void onFailed(int code, String message, Object data) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc", "{\"result\":\"0\",\"Method\":\"taptap\",\"reason\":\"" + code + "\"}");
                    PDLog.e("PDOpenLogin failed " + code);
                    // Three outcomes: 10112609 switches to the certification fragment and keeps
                    // the activity open, 10112608 does nothing and leaves this dialog showing, and
                    // any other code reports failure and finishes.
                    switch (code) {
                        case 10112609: {
                            //拉起实名认证
                            Bundle bundle = new Bundle();
                            final String openTokenValue = openId;
                            final String tokenValue = accessTokenJson;
                            // The certification flag comes from the failure payload; open_id and
                            // open_token carry openId and the token JSON into
                            // PDSDKCertificationFragment with content_type 1020.
                            final String certificationFlag = CertificationUtils.getCertificationFlag((JSONObject) data);
                            bundle.putInt("content_type", 1020);
                            bundle.putString("login_name", accountName);
                            bundle.putString("open_id", openTokenValue);
                            bundle.putString("open_token", tokenValue);
                            bundle.putString("certification_flag", certificationFlag);
                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                            break;
                        }
                        case 10112608: {
                            break;
                        }
                        default: {
                            Bundle bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            activity.finish();
                            break;
                        }
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            activity.finish();
        }
    }

    /**
     * Finds every view by resource name through ResourcesUtil; an id absent from the layout leaves
     * its field null, and only the TapTap and emulator views are null-checked in every later use.
     */
    protected void bindViews(View v) {
        phoneNumberInput = (EditText) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_login_phonenumber"));
        phoneLoginButton = (Button) v.findViewById(ResourcesUtil.getViewId("pd_login_phone_button"));
        qqLoginLayout = (LinearLayout) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_qq"));
        wxLoginLayout = (LinearLayout) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_wx"));
        sinaLoginLayout = (LinearLayout) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_sina"));
        taptapLoginLayout = (LinearLayout) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_taptap"));
        emulatorLoginLayout = (LinearLayout) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_emulator"));
        //logo 图片
        titleImage = (ImageView) v.findViewById(ResourcesUtil.getViewId("pd_sdk_main_title_image"));

        if (null != titleImage) {
            // The logo is decoded here even when initViews later hides it in favour of the text
            // title.
            titleImage.setImageBitmap(ResourcesUtil.decodeRawBitmap(activity, ResourcesUtil.getDrawableId("pd_sdk_logo_head")));
        }

        //字体
        titleTextLayout = (RelativeLayout) v.findViewById(ResourcesUtil.getViewId("pd_sdk_main_title_text"));
        quickLoginLayout = (LinearLayout) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_quick"));
        pwdLoginText = (TextView) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_pwd"));
        agreementCheckBox = (CheckBox) v.findViewById(ResourcesUtil.getViewId("pd_sdk_user_ConfirmAgreement"));
        agreementButton = (Button) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_agreementUrl"));
        privacyButton = (Button) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_privacyUrl"));
        phoneClearButton = (ImageView) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_login_phonenumber_delete"));
        backButton = (ImageView) v.findViewById(ResourcesUtil.getViewId("pd_sdk_main_back"));
        emulatorLoginText = (TextView) v.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_emulator_tv"));
    }

    /**
     * Must run after bindViews: it uses backButton, titleImage, titleTextLayout, agreementCheckBox
     * and quickLoginLayout without null checks.
     */
    protected void initViews() {
        arguments = getArguments();

        // A null bundle is replaced so the click handlers always have a bundle to write keys into.
        if (arguments == null) {//获取的信息为空
            backButton.setVisibility(View.GONE);
            arguments = new Bundle();
        } else {
            showBackButtonFlag = arguments.getInt("show_back_button", -1);

            if (showBackButtonFlag == -1) {
                backButton.setVisibility(View.GONE);
            } else if (showBackButtonFlag == 1) {
                backButton.setVisibility(View.VISIBLE);
            }
        }

        titleImage.setVisibility(View.GONE);
        titleTextLayout.setVisibility(View.GONE);

        // Exactly one title form is made visible: the text layout when configured, otherwise the
        // logo image.
        if (PDManager.getInstance().getPdInfo().isBshowTextTitle()) {
            titleTextLayout.setVisibility(View.VISIBLE);
        } else {
            titleImage.setVisibility(View.VISIBLE);
        }

        // The agreement box starts checked only when the config says so; the login paths read it
        // later.
        if (PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked()) {
            agreementCheckBox.setChecked(true);
        } else {
            agreementCheckBox.setChecked(false);
        }

        // The TapTap entry is only ever made visible here; when not configured it keeps the
        // layout's default visibility.
        if (PDManager.getInstance().getPdInfo().isShowTaptapLogin()) {
            if (null != taptapLoginLayout) {
                taptapLoginLayout.setVisibility(View.VISIBLE);
            }
        }

        //如果是模拟器,默认显示扫码登录
        if (PDManager.getInstance().getPdInfo().isShowEmulatorQrCodeLogin()) {
            if (EmulatorDetector.isEmulator()) {
                PDLog.d("模拟器,显示扫码");
                if (quickLoginLayout.getVisibility() == View.VISIBLE) {
                    if (null != emulatorLoginLayout) {
                        emulatorLoginLayout.setVisibility(View.VISIBLE);
                    }
                    if (null != emulatorLoginText) {
                        emulatorLoginText.setVisibility(View.GONE);
                    }
                } else {
                    if (null != emulatorLoginText) {
                        emulatorLoginText.setVisibility(View.VISIBLE);
                    }
                    if (null != emulatorLoginLayout) {
                        emulatorLoginLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                PDLog.d("不是模拟器");
                hideEmulatorViews();
            }
        } else {
            hideEmulatorViews();
        }
    }

    /**
     * One listener, this dialog, serves all clicks; the TapTap and emulator views are skipped when
     * the layout lacks them.
     */
    protected void bindListeners() {
        //添加点击监听事件
        phoneClearButton.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        quickLoginLayout.setOnClickListener(this);
        pwdLoginText.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        wxLoginLayout.setOnClickListener(this);
        sinaLoginLayout.setOnClickListener(this);
        if (null != taptapLoginLayout) {
            taptapLoginLayout.setOnClickListener(this);
        }
        if (null != emulatorLoginLayout) {
            emulatorLoginLayout.setOnClickListener(this);
        }
        if (null != emulatorLoginText) {
            emulatorLoginText.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        //监听返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back-key events are consumed on both press and release, so only the back button
                // view, when shown, closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });


        // The watcher also toggles phoneClearButton, which bindViews has already found.
        PhoneNumberFormatWatcher mFormatPhoneNumberWatcher = new PhoneNumberFormatWatcher(phoneNumberInput);
        phoneNumberInput.addTextChangedListener(mFormatPhoneNumberWatcher);
    }

    /**
     * Clears actionPending after DelayProvider.getDelay() milliseconds on a new Timer thread; each
     * call schedules its own clear. Until it fires, third-party buttons and onActivityResult
     * resumption are ignored.
     */
    public void resetActionPending() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                actionPending = false;
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, DelayProvider.getDelay());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for every cast to PDSDKMainActivity below, so the dialog must be attached to that
        // activity type.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reset before each click, unless a third-party login is still pending, so a stale
        // third-party type cannot be reused by onActivityResult.
        if (!actionPending) {
            loginType = -1;
        }
        // Phone, guest, password, link, clear and back branches return directly; only the
        // third-party and emulator branches fall through to schedule the actionPending reset. The
        // phone branch sets loginType 0 even while a third-party action is pending.
        if (v == phoneLoginButton) {
            loginType = 0;
            loginWithPhone();
            return;
        } else if (v == quickLoginLayout) {
            // 游客登陆
            if (!agreementCheckBox.isChecked()) {
                ToastUtils.show(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")));
            } else {
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_ckgusetlogin", "");
                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKGuestConfirmFragment", arguments);
            }
            return;
        } else if (v == qqLoginLayout) {
            // Flag and type are set before the SDK call, so a second tap during the delay is
            // ignored even when the first call returned early on the agreement check.
            if (!actionPending) {
                actionPending = true;
                loginType = 1;
                accountType = "qq_acc_type";
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"QQ\"}");
                loginWithQq();
            }
        } else if (v == wxLoginLayout) {
            if (!actionPending) {
                actionPending = true;
                loginType = 2;
                accountType = "wx_acc_type";
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"weixin\"}");
                loginWithWeChat();
            }
        } else if (v == sinaLoginLayout) {
            if (!actionPending) {
                actionPending = true;
                accountType = "sina_acc_type";
                loginType = 3;
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"weibo\"}");
                loginWithWeibo();
            }
        } else if (v == taptapLoginLayout) {
            if (!actionPending) {
                actionPending = true;
                accountType = "taptap_acc_type";
                loginType = 6;
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"taptap\"}");
                loginWithTapTap();
            }
        } else if (v == pwdLoginText) {
            // login_name is written only for a valid number, so any value an earlier step left in
            // the shared bundle otherwise remains.
            arguments.putInt("content_type", 1000);
            String typedPhonenumber = InputValidator.normalizePhone(phoneNumberInput.getText().toString());
            if (!TextUtils.isEmpty(typedPhonenumber) && InputValidator.isValidPhone(typedPhonenumber)) {
                //格式正确，带入账号
                arguments.putString("login_name", typedPhonenumber);
            }

            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragment", arguments);
            return;
        } else if (v == agreementButton) {
            openAgreement();
            return;
        } else if (v == privacyButton) {
            openPrivacy();
            return;
        } else if (v == phoneClearButton) {
            // Clearing the text fires the watcher, whose afterTextChanged sets the button
            // INVISIBLE before the next line sets it GONE.
            phoneNumberInput.setText("");
            phoneClearButton.setVisibility(View.GONE);
            return;
        } else if (v == backButton) {
            // Closes only this dialog; no login callback is sent.
            dismissAllowingStateLoss();
            return;
        } else if (v == emulatorLoginLayout || v == emulatorLoginText) {
            if (!actionPending) {
                actionPending = true;
                accountType = "emulator_acc_type";
                loginType = 7;
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"official\"}");
                openQrCodeLogin();
            }
        } else {
            return;
        }

        resetActionPending();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // activity must already be set by onAttach, since the layout lookup and bindViews use it.
        int layoutId = ResourcesUtil.getLayoutId("pd_sdk_dialog_user_login_main", activity);
        View rootView = inflater.inflate(layoutId, container, false);
        activity.getWindowManager().getDefaultDisplay();
        // Order matters: initViews and bindListeners use fields that bindViews assigns.
        this.bindViews(rootView);
        this.initViews();
        this.bindListeners();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_Login", "");
        // Runs last, once all views exist; on success it can finish the activity before the user
        // taps anything.
        tryOneKeyLogin();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the keyboard action to default handling.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog window is resized on every resume to the pd_sdk_dialog_layout_w and
        // pd_sdk_dialog_layout_h dimensions.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Adds display spaces to the phone field in a 3-4-4 pattern while typing and strips them on
     * deletion, reacting only when the text length is 4 or 9.
     */
    class PhoneNumberFormatWatcher implements TextWatcher {
        EditText editText;
        /**
         * Length after the previous change; new text of equal or shorter length counts as a
         * deletion.
         */
        int lastLength = 0;
        boolean isDeleting = false;

        public PhoneNumberFormatWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            StringBuffer sb = new StringBuffer(s);
            isDeleting = s.length() <= lastLength;
            // Typing "1381" gives length 4, so a space goes in at index 3 and becomes "138 1".
            // setText re-enters this watcher with length 5, which matches no trigger, so the
            // nested call only records lastLength. Length 9 likewise puts a space at index 8: "138
            // 12345" becomes "138 1234 5".
            if (!isDeleting && (s.length() == 4 || s.length() == 9)) {
                if (s.length() == 4) {//前三位和后四位之间的中间空格
                    sb.insert(3, " ");
                } else {
                    sb.insert(8, " ");
                }
                applyFormattedText(sb);
            }
            // Deleting from "138 1" leaves "138 " (length 4), so its trailing space is also
            // removed to give "138"; other lengths, such as pasted text, are left as they are.
            if (isDeleting && (s.length() == 4 || s.length() == 9)) {
                sb.deleteCharAt(sb.length() - 1);
                applyFormattedText(sb);
            }
            // Recorded after any rewrite, so the outer call stores the formatted length that the
            // nested setText call already recorded.
            lastLength = sb.length();
        }

        private void applyFormattedText(StringBuffer sb) {
            editText.setText(sb.toString());
            // Moves the cursor to the end, so a rewrite during an edit in the middle of the number
            // also jumps the cursor there.
            editText.setSelection(sb.length());
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = s.toString();
            // Any text shows the clear button; empty text makes it INVISIBLE so it still takes up
            // its space.
            if (phone.length() > 0) {
                phoneClearButton.setVisibility(View.VISIBLE);
            } else {
                phoneClearButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
