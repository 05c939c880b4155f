/*
 * Shows a relogin dialog with only the third-party login channel named by the int argument
 * "platform_expire_type", and starts that channel's login when its button is tapped. onCreateView
 * inflates the layout, then binds views, sets button visibility and attaches listeners, in that
 * order. QQ, WeChat and Weibo logins go through static API objects and listeners on the host
 * PDSDKMainActivity, while TapTap login runs here: the SDK account is packed into a JSON token
 * string and sent to the account server by submitTapTapLogin. loginType records the chosen channel
 * so onActivityResult can resume that channel once certification returns a ticket and rand.
 * Outcomes are reported through PDReflectResult, and most of them finish the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Set;

import org.json.JSONObject;

import account.LoginManager;
import api.account.ApiClient;
import api.PDAccountApi;
import model.ApiResponse;
import request.LoginRequest2;
import auth.CertificationUtils;
import auth.ResourcesUtil;
import auth.UserInfo;

/**
 * A single onClick serves every button, telling them apart by comparing the view to the bound
 * fields; onEditorAction is implemented but always returns false.
 */
public class ReloginDialogFragment extends HideSystemUiDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Set in onAttach and cast to PDSDKMainActivity in several places, so the host activity must
     * be of that class.
     */
    private Activity activity;
    /**
     * Stays null until setupButtonVisibility copies the fragment arguments into it; navigateBack
     * passes the same bundle on to the next fragment.
     */
    private Bundle args;
    /**
     * Filled by a TapTap login and reused as the saved account name, the nickname and the
     * certification login name.
     */
    private String accountName = "";
    /**
     * Holds the JSON string built in loginTapTap; it is kept so a later resubmit after
     * certification can send it again.
     */
    private String taptapToken = "";
    private String taptapOpenId = "";

    /**
     * Both start empty and are sent with every TapTap submit; onActivityResult fills them from the
     * certification result.
     */
    private String vertifyTicket = "";
    private String vertifyRand = "";
    /**
     * Uses 1 for qq, 2 for wechat, 3 for sina and 6 for taptap, which is not the numbering of
     * "platform_expire_type", where 1 is wechat and 2 is qq.
     */
    private int loginType = -1;

    private LinearLayout qqButton;
    private LinearLayout wechatButton;
    private LinearLayout sinaButton;
    private LinearLayout taptapButton;

    private ImageView backButton;

    /**
     * The arguments should carry "platform_expire_type"; without it getInt yields 0, which matches
     * no case, so no channel button is shown. Style 0 is STYLE_NORMAL, with the theme looked up by
     * resource name.
     */
    public static ReloginDialogFragment newInstance(Bundle args) {
        ReloginDialogFragment fragment = new ReloginDialogFragment();

        fragment.setArguments(args);
        fragment.setStyle(0, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));

        return fragment;
    }

    /**
     * The dialog is dismissed first and the host then swaps fragments: an empty result from
     * queryAccounts(5) leads to "PDSDKMainFragment", and any other result leads to
     * "PDSDKLoginFragmentSpinner".
     */
    private void navigateBack() {
        dismissAllowingStateLoss();
        //如果是登陆以后快捷登陆消失，如果是没有登录记录直接的消失，那么需要到登录界面
        if (LoginManager.getInstance().getAccountManager().queryAccounts(5).size() == 0) {
            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
        } else {
            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
        }
    }

    /**
     * The TapTap button may be missing from the layout, so it can be null, and later code checks
     * for that; the other views are used without checks.
     */
    protected void bindViews(View view) {
        backButton = (ImageView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_back"));
        qqButton = (LinearLayout) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_qq"));
        wechatButton = (LinearLayout) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_wx"));
        sinaButton = (LinearLayout) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_sina"));
        taptapButton = (LinearLayout) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_taptap"));

    }


    /**
     * Every channel button is hidden first and then at most one is shown, so an unrecognised type
     * leaves only the back button.
     */
    protected void setupButtonVisibility() {
        //标记上一次登录的平台
        args = getArguments();

        // 快捷登录对应渠道显示处处理
        qqButton.setVisibility(View.GONE);
        wechatButton.setVisibility(View.GONE);
        sinaButton.setVisibility(View.GONE);
        if (taptapButton != null) {
            taptapButton.setVisibility(View.GONE);
        }

        // For example, a value of 6 shows the TapTap button if the layout has one, and a value of
        // 4 shows nothing.
        int expireType = args.getInt("platform_expire_type");
        switch (expireType) {
            case 1://wechat
                wechatButton.setVisibility(View.VISIBLE);
                break;
            case 2://qq
                qqButton.setVisibility(View.VISIBLE);
                break;
            case 3://sina
                sinaButton.setVisibility(View.VISIBLE);
                break;
            case 6://taptap
                if (taptapButton != null) {
                    taptapButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        if (taptapButton != null) {
            taptapButton.setOnClickListener(this);
        }

        // The dialog's key listener is used because the fragment has no back-press hook of its
        // own.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    navigateBack();
                }
                // The listener sees both key down and key up, so navigateBack runs only on key up.
                return false;
            }
        });
    }

    /**
     * The result arrives through the activity's qqListener, not through this fragment.
     */
    private void loginQq() {
        if (PDSDKMainActivity.tencentApi.isSupportSSOLogin(activity)) {

            PDSDKMainActivity.tencentApi.login(activity, "all", ((PDSDKMainActivity) activity).qqListener);

        } else {
            PDLog.e("未安装QQ！");
            Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_qq")), Toast.LENGTH_SHORT).show();
        }
    }


    private void loginSina() {
        // The result goes to the activity's static weiboAuthListener, not back to this fragment.
        PDSDKMainActivity.weiboApi.authorizeClient(activity, PDSDKMainActivity.weiboAuthListener);
    }

    /**
     * This only sends the authorization request; any exception, including one from the install
     * check, is logged and swallowed.
     */
    private void loginWechat() {
        try {
            if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // WeChat echoes this state value back in its auth response.
                req.state = "wechat_pd_auth";
                PDSDKMainActivity.wxApi.sendReq(req);
            } else {
                PDLog.e("未安装微信！");

                Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
    }


    private void loginTapTap() {
        // 调用登录
        String[] scopes = new String[]{"public_profile"};
        TapTapLogin.loginWithScopes(activity, scopes, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount account) {
                // 登录成功
                ReloginDialogFragment.this.accountName = account.getName();
                taptapOpenId = account.getOpenId();
                if (TextUtils.isEmpty(accountName)) {
                    accountName = "taptap_" + taptapOpenId;
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("kid", account.getAccessToken().getKid());
                    json.put("tokenType", account.getAccessToken().getTokenType());
                    json.put("macKey", account.getAccessToken().getMacKey());
                    json.put("macAlgorithm", account.getAccessToken().getMacAlgorithm());

                    // The scopes are joined with commas, so {"a","b"} gives "a,b" in the set's
                    // iteration order; a null or empty set gives "".
                    Set<String> scopesSet = account.getAccessToken().getScopes();
                    if (scopesSet != null && scopesSet.size() > 0) {

                        StringBuffer sf = new StringBuffer("");
                        for (String scope : scopesSet) {
                            if (sf.length() > 0) {
                                sf.append(",");
                            }
                            sf.append(scope);
                        }

                        json.put("scopes", sf.toString());
                    } else {
                        json.put("scopes", "");
                    }

                    taptapToken = json.toString();


                    PDLog.d("taptap name: " + accountName);
                    PDLog.d("taptap openId : " + taptapOpenId);

                    // The submit is reached only after the token JSON is built; an exception while
                    // building it is printed and nothing is sent.
                    ReloginDialogFragment.this.submitTapTapLogin();


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            // Cancel and failure are only logged, so the dialog stays open and the user can tap
            // again.
            @Override
            public void onCancel() {
                // 取消登录
                PDLog.d("taptap onCancel : ");

            }

            @Override
            public void onFail(@NonNull TapTapException exception) {
                // 登录失败
                PDLog.d("taptap onFail : " + exception.getLocalizedMessage());
            }
        });
    }


    /**
     * This is called after a fresh TapTap login and again from onActivityResult, which reuses the
     * stored token along with the new ticket and rand.
     */
    private void submitTapTapLogin() {
        try {
            LoginRequest2 loginRequest2 = new LoginRequest2();
            loginRequest2.setPlatform("taptap");
            loginRequest2.setOpenToken(taptapToken);
            loginRequest2.setVertifyTicket(vertifyTicket);
            loginRequest2.setVertifyRand(vertifyRand);

            PDAccountApi.loginByOpenInfo(activity, loginRequest2, new ApiClient.Callback<ApiResponse>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, ApiResponse data) {
                    PDLog.i("taptap open login success");
                    try {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
                                "LAR_threewaylogin_acc",
                                "{\"result\":\"1\",\"Method\":\"taptap\"}");

                        // getString throws if any required key is missing, and that sends control
                        // to the catch, which reports failure; only "millsec" is optional.
                        JSONObject responseJson = new JSONObject(data.getData().toString());

                        String newToken = responseJson.getString("token");
                        String newUid = responseJson.getString("userid");

                        UserInfo.idCard = responseJson.getString("idcard");
                        UserInfo.isRealName = responseJson.getString("isRealName");
                        UserInfo.create = responseJson.getString("create");
                        UserInfo.isAdUser = responseJson.getString("isAdUser");
                        UserInfo.certificate = responseJson.getString("certificate");
                        UserInfo.aas = responseJson.getString("aas");
                        UserInfo.idToken = responseJson.getString("id_token");
                        if (responseJson.has("millsec")) {
                            UserInfo.millsec = responseJson.getString("millsec");
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("token", newToken);
                        bundle.putString("userid", newUid);
                        bundle.putString("account_id", accountName);
                        bundle.putString("nickname", accountName);
                        bundle.putString("account_type", "taptap_acc_type");

                        // The login is saved before the success callback so that the account
                        // exists by the time the caller is told.
                        LoginManager.getInstance().saveLogin(accountName, newToken, newUid, "ACCOUNT", "taptap_acc_type");

                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    } catch (Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                    } finally {
                        // Runs on both parsed success and parse failure, so the host activity
                        // always closes after an HTTP success.
                        activity.finish();
                    }
                }

                @Override
                public void onFailed(int resultCode, String resultHint, Object data) {
                    // The failure event records resultCode as its reason, unlike the success event
                    // above.
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc", "{\"result\":\"0\",\"Method\":\"taptap\",\"reason\":\"" + resultCode + "\"}");
                    PDLog.e("PDOpenLogin failed " + resultCode);
                    switch (resultCode) {
                        // Nothing is reported and nothing is finished for this code, so the dialog
                        // remains on screen.
                        case 10112608:
                            break;
                        // This code hands the TapTap openId, the token and a flag read from the
                        // response data to the certification fragment, with content type 1020.
                        case 10112609:
                            //弹出实名认证
                            Bundle bundle = new Bundle();
                            String openId = ReloginDialogFragment.this.taptapOpenId;
                            String openToken = ReloginDialogFragment.this.taptapToken;
                            String flag = CertificationUtils.getCertificationFlag((JSONObject) data);
                            bundle.putInt("content_type", 1020);
                            bundle.putString("login_name", ReloginDialogFragment.this.accountName);
                            bundle.putString("open_id", openId);
                            bundle.putString("open_token", openToken);
                            bundle.putString("certification_flag", flag);
                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", bundle);
                            break;
                        default:
                            // Any other code reports failure with the placeholder "errorToken"
                            // token and closes the activity.
                            bundle = new Bundle();
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            activity.finish();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while the request is built or sent, not those
            // from the callbacks.
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            activity.finish();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // activity is already set here because onAttach runs before onCreateView.
        View rootView = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_wechat_relogin", activity), container, false);

        // The order matters: setupButtonVisibility and bindListeners use the fields that bindViews
        // assigns.
        bindViews(rootView);

        setupButtonVisibility();

        bindListeners();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Only this exact request and result pair is handled. The ticket and rand are stored
            // for the TapTap submit and also pushed into the WeChatLogin singleton as its access
            // token and auth code.
            if (requestCode == 10861 && resultCode == 10862) {
                //实名认证结果返回
                vertifyTicket = data.getStringExtra("vertify_ticket");
                vertifyRand = data.getStringExtra("vertify_rand");

                login.WeChatLogin.getInstance().setAccessToken(vertifyTicket);
                login.WeChatLogin.getInstance().setAuthCode(vertifyRand);

                // This resumes the channel chosen in onClick; for example, loginType 6 resubmits
                // TapTap with the stored token, and -1 does nothing.
                if (loginType == 1) {//qq
                    PDSDKMainActivity.doQqComplete();
                } else if (loginType == 2) {//wechat
                    login.WeChatLogin.getInstance().startWeChatLogin(activity);
                } else if (loginType == 3) {//sina
                    PDSDKMainActivity.doWeiboLogin();
                } else if (loginType == 6) {//taptap
                    ReloginDialogFragment.this.submitTapTapLogin();
                }
            }
        } catch (Exception e) {
            // A null data intent throws inside the try, and the exception is printed here.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The window size comes from dimension resources and is set again on every resume.
        int width = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDestroy() {

        // Only the default behaviour runs here; no listeners or SDK callbacks are released.
        super.onDestroy();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This keeps the activity for the Toasts, the SDK calls and the casts to
        // PDSDKMainActivity.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The reset means the back button, or any view not matched below, leaves no channel
        // pending for onActivityResult.
        loginType = -1;
        if (v == backButton) {
            navigateBack();
        } else if (v == wechatButton) {
            loginType = 2;
            loginWechat();
        } else if (v == qqButton) {
            loginType = 1;
            loginQq();
        } else if (v == sinaButton) {
            loginType = 3;
            loginSina();
        } else if (v == taptapButton) {
            loginType = 6;
            loginTapTap();
        }
    }


    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        return false;
    }
}
