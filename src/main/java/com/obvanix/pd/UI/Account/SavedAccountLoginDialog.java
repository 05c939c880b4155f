/*
 * Shows a dialog that lists up to five saved accounts from the account store. It lets the user log
 * in again with the selected account, start phone one-key, QQ, WeChat or Weibo login, or switch to
 * the main login fragment. The accounts list and selectedIndex are shared by item clicks, row
 * deletion and the failed-login path, and each of these keeps the index inside the list. onClick
 * records the chosen flow in pendingLoginType, and onActivityResult reads it back to resume that
 * flow after verification. A successful login fills the LoginUserInfo statics, saves the account,
 * reports through PDReflectResult.callBackLogin and finishes the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.Callback.PDPolicyCallback;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.UI.Base.NewConfirmDialog;
import com.obvanix.pd.account.AccountDao;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.account.AccountRecord;
import com.obvanix.pd.adapter.AccountListAdapter;
import com.obvanix.pd.config.WeixinLogin;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.account.AccountApi;
import com.obvanix.pd.account.NetworkCallbacks.ResultCallback;
import com.obvanix.pd.model.SessionInfo;
import com.obvanix.pd.utils.LoginUserInfo;
import com.obvanix.pd.utils.LoginUtils;
import com.obvanix.pd.utils.OneKeyLoginHelper;
import com.obvanix.pd.utils.PhoneUtils;
import com.obvanix.pd.utils.PolicyManager;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.TimeUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for every button in the layout and as the adapter's delete listener,
 * so row delete icons call back into onAccountDeleteClick.
 */
public class SavedAccountLoginDialog extends BaseDialogFragment implements View.OnClickListener, AccountListAdapter.AccountDeleteListener {
    private ImageView titleImage;// 标题图片
    private RelativeLayout titleText;// 标题文字
    private Button loginButton;// 登录按钮
    private ListView spinnerList;// 账号列表
    private TextView accountNameText;// 帐号名
    private ImageView spinnerArrow;// 箭头
    private ImageView currentLoginIcon;// 当前登录方式
    private LinearLayout phoneLoginButton; // 电话登录按钮
    private LinearLayout qqLoginButton;// QQ登录按钮
    private LinearLayout wxLoginButton;// 微信登录按钮
    private LinearLayout sinaLoginButton;// 微博登录按钮
    private Button otherLoginButton;// 其他登录按钮
    private TextView lastLoginTimeText;// 上次登录时间
    private LinearLayout spinnerRoot;//布局
    /**
     * Set in onAttach and cast to PDSDKMainActivity wherever loading dialogs or fragment switches
     * are needed, so the dialog must be hosted by that activity.
     */
    private Activity activity;
    /**
     * Reloaded from the store with a limit of 5 before each login and after each deletion, so it
     * can hold fewer entries than the adapter showed a moment earlier.
     */
    private List<AccountRecord> accounts;
    /**
     * Index into accounts for the shown and login-target account; every path that shrinks accounts
     * resets or shifts it so it stays below accounts.size().
     */
    private int selectedIndex = 0;
    /**
     * Reference time handed to TimeUtils.formatLoginTime together with the record's login time; it
     * is renewed whenever the shown account changes.
     */
    private Date lastLoginDate = new Date();
    private AccountListAdapter accountAdapter;// 列表适配器
    /**
     * Read from getArguments in loadAccounts, then changed in place and passed on to the
     * certification and main fragments.
     */
    private Bundle arguments;
    /**
     * Empty until onActivityResult receives a verification result; loginSelectedAccount then
     * copies both values into the SessionInfo it sends.
     */
    private String vertifyTicket = ""; // 验证返回的 vertify_ticket
    private String vertifyRand = ""; // 验证返回的 vertify_rand
    /**
     * Written just before each login starts, so that handleAccountLoginJson saves and reports the
     * type of the flow that is actually running.
     */
    private String accountType; // 登录账号类型
    /**
     * Reset to -1 on every click; only values 1, 2 and 3 make onActivityResult resume a
     * third-party flow.
     */
    private int pendingLoginType = -1; //0 一键登录， 1 QQ 2微信 3 微博， 5已保存账号登录，验证回调用
    // 账号存储类
    private AccountDao accountStore;
    /**
     * Drawable ids resolved by name in bindViews; the two refresh methods pick one of them from an
     * account type string.
     */
    private int guestIconRes;// 游客图标
    private int phoneIconRes;// 手机图标
    private int emailIconRes;// 邮箱图标
    private int qqIconRes;// QQ 图标
    private int wxIconRes;// 微信图标
    private int weiboIconRes;// 微博图标

    public SavedAccountLoginDialog() {
        super();
    }

    /**
     * Use this instead of the constructor so the arguments bundle and dialog style are set before
     * the fragment is shown; loadAccounts reads the bundle back through getArguments.
     */
    public static SavedAccountLoginDialog newInstance(Bundle args) {
        SavedAccountLoginDialog dialog = new SavedAccountLoginDialog();
        dialog.setArguments(args);
        dialog.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }

    // 处理一键登录的结果
    private void handleThirdPartyLoginJson(String resultJson) {
        // getString throws when a key is missing, so token, userid, mobile, idcard, isRealName,
        // create, isAdUser, certificate, aas and id_token must all be present, or the fail path
        // runs. The mobile value is used as both account id and nickname, and the account is
        // always saved as phone_acc_type.
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            Bundle result = new Bundle();
            String newToken = jsonObject.getString("token");
            String userId = jsonObject.getString("userid");
            String nickname = jsonObject.getString("mobile");// 昵称
            LoginUserInfo.idCard = jsonObject.getString("idcard");
            LoginUserInfo.isRealName = jsonObject.getString("isRealName");// 是否实名认证
            LoginUserInfo.createTime = jsonObject.getString("create");// 账号创建时间
            LoginUserInfo.isAdUser = jsonObject.getString("isAdUser");
            LoginUserInfo.certificate = jsonObject.getString("certificate");
            LoginUserInfo.aas = jsonObject.getString("aas");
            LoginUserInfo.idToken = jsonObject.getString("id_token");
            // millsec is optional; when it is absent, the earlier static value is left as it was.
            if (jsonObject.has("millsec")) {
                LoginUserInfo.millsec = jsonObject.getString("millsec");
            }
            // 存数据返回给游戏的结果
            result.putString("token", newToken);
            result.putString("userid", userId);
            result.putString("account_id", nickname);
            result.putString("nickname", nickname);
            result.putString("account_type", "phone_acc_type");
            // 保存手机号登录的账号信息
            AccountManager.getInstance().saveAccount(nickname, newToken, userId, "ACCOUNT", "phone_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle result = new Bundle();
            result.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
        } finally {
            activity.finish();
        }

    }

    /**
     * 登录账号判断
     */
    private void handleAccountLoginJson(final String accountNumber, final String resultJson) {
        // Same parsing as the one-key handler, but the reported id and nickname are the saved
        // account name passed in, and the type comes from the accountType field. If parsing fails,
        // a fail result carrying token errorToken is reported and the activity is not finished
        // here.
        try {
            JSONObject jsonObject = new JSONObject(resultJson);
            Bundle result = new Bundle();
            String newToken = jsonObject.getString("token");
            String userId = jsonObject.getString("userid");
            LoginUserInfo.idCard = jsonObject.getString("idcard");
            LoginUserInfo.isRealName = jsonObject.getString("isRealName");// 是否实名认证
            LoginUserInfo.createTime = jsonObject.getString("create");// 账号创建时间
            LoginUserInfo.isAdUser = jsonObject.getString("isAdUser");
            LoginUserInfo.certificate = jsonObject.getString("certificate");
            LoginUserInfo.aas = jsonObject.getString("aas");
            LoginUserInfo.idToken = jsonObject.getString("id_token");
            if (jsonObject.has("millsec")) {
                LoginUserInfo.millsec = jsonObject.getString("millsec");
            }
            // 存数据返回给游戏的结果
            result.putString("token", newToken);
            result.putString("userid", userId);
            result.putString("account_id", accountNumber);
            result.putString("nickname", accountNumber);
            result.putString("account_type", accountType);
            // 保存登录账号信息
            AccountManager.getInstance().saveAccount(accountNumber, newToken, userId, "ACCOUNT", accountType);
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
            // The activity is finished only after the account is saved and the success callback is
            // sent.
            activity.finish();
        } catch (Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle result = new Bundle();
            result.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
        }
    }

    /**
     * A null type leaves the text unchanged. For phone_acc_type the name argument is overridden by
     * the formatted name of accounts.get(selectedIndex), so callers set selectedIndex to the same
     * record before calling.
     */
    private void setCurrentAccountName(String type, String name) {
        if (type != null) {
            accountNameText.setText(name);
            if ("phone_acc_type".equals(type)) {
                accountNameText.setText(PhoneUtils.formatPhoneNumber(accounts.get(selectedIndex).getAccountName()));
            }
        }
    }

    /**
     * Reloads the list first, so selectedIndex is checked against the fresh list. If it is out of
     * range (for example index 2 with only 2 records), only a toast is shown and no request is
     * made.
     */
    private void loginSelectedAccount() {
        accounts = AccountManager.getInstance().getAccountDao().getRecentAccounts(5);
        if (accounts != null && accounts.size() > selectedIndex) {
            final String accountName,
                    userId,// 用户ID
                    newToken,// 用户凭证
                    loginName,// 账号名
                    selectedType;// 账号类型
            String mAppId;
            accountName = accounts.get(selectedIndex).getAccountName();
            newToken = accounts.get(selectedIndex).getToken();
            userId = accounts.get(selectedIndex).getUserId();
            selectedType = accounts.get(selectedIndex).getAccountType();
            accountType = selectedType;
            loginName = accounts.get(selectedIndex).getAccountName();
            // Disabled so repeated taps cannot send a second request; both onSuccess and onFailed
            // enable it again.
            loginButton.setEnabled(false);
            ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourceUtils.getStringId("pd_sdk_msg_logining")), new LoadingFragment.DismissListener() {
                @Override
                public void dismiss() {
                }
            });
            // 获取AppId
            mAppId = LoginUtils.getAppId(selectedType);
            // The saved token goes into the accountId slot. The verification rand and ticket go
            // into the platform and channel slots, and stay empty strings until onActivityResult
            // fills them.
            final SessionInfo sessionInfo = new SessionInfo();
            sessionInfo.setAccountId(newToken);
            sessionInfo.setUserId(userId);
            sessionInfo.setOpenId("");
            sessionInfo.setOpenToken("");
            sessionInfo.setNickname("");
            sessionInfo.setDeviceId("");
            sessionInfo.setAppId(mAppId);
            sessionInfo.setPlatform(vertifyRand);
            sessionInfo.setChannel(vertifyTicket);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin_loginclick", "");
            AccountApi.submitRealName(null, activity, sessionInfo, new ResultCallback<LoginResult>() {
                @Override
                public void onSuccess(int responseCode, LoginResult dataModel) {
                    PDLog.i("auto phone_login success");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin_loginreslut", "{\"result\":\"1\"}");
                    ((PDSDKMainActivity) activity).dismissLoadingDialog();
                    // The response data's toString is parsed as JSON, and the saved account name
                    // is passed on so the stored record keeps the same key.
                    loginButton.setEnabled(true);
                    Object dataJson = dataModel.getData();
                    handleAccountLoginJson(accountName, dataJson.toString());
                }

                @Override
                public void onFailed(int code,
                                     String message,
                                     Object extra) {
                    loginButton.setEnabled(true);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin_loginreslut", "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
                    PDLog.e("auto phone_login failed  " + code + " " + message);
                    // The failure code picks the next step. 10112409 does nothing, 10112410 and
                    // 10112411 open certification, 404 only closes the loading dialog, and any
                    // other code removes the saved account.
                    switch (code) {
                        case 10112409:
                            break;
                        // 跳转认证界面
                        case 10112410:
                        case 10112411:
                            // Opens the certification fragment with content_type 1011 and this
                            // account's id, token, name and type; extra must be a JSONObject for
                            // the flag lookup.
                            arguments.putInt("content_type", 1011);
                            arguments.putString("userid", userId);
                            arguments.putString("token", newToken);
                            arguments.putString("login_name", loginName);
                            String certificationFlag = LoginUtils
                                    .getCertificationFlag((JSONObject) extra);
                            arguments.putString("certification_flag", certificationFlag);
                            arguments.putString("account_type", selectedType);
                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
                            break;
                        // Keeps the saved account and only closes the loading dialog.
                        case 404:
                            ((PDSDKMainActivity) activity).dismissLoadingDialog();
                            break;
                        // For any other code, the record that failed is deleted and the list is
                        // reloaded. For example, with three accounts and index 2 failing, two
                        // remain, index 0 is selected and shown, and its icon is refreshed.
                        default:
                            ((PDSDKMainActivity) activity).dismissLoadingDialog();
                            try {
                                accountStore.deleteAccount(accounts.get(selectedIndex)); // 删除当前已经保存的帐号
                                // 重新取出，保存需要的帐号
                                accounts = AccountManager.getInstance().getAccountDao().getRecentAccounts(5); // 更新帐号列表里面的数据
                                // Reset before setCurrentAccountName, because that method reads
                                // accounts.get(selectedIndex) for phone accounts.
                                selectedIndex = 0; // 重新赋值，将第一个选中
                                accountAdapter.setAccounts(accounts); // 更新帐号列表
                                // When no account is left, the fields are cleared, the main
                                // fragment takes over and this dialog dismisses itself.
                                if (accounts.size() == 0) {
                                    accountNameText.setText(null);
                                    lastLoginTimeText.setText(null);
                                    arguments.putInt("content_type", 1011); // 跳转界面
                                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                                    dismissAllowingStateLoss();
                                } else {
                                    setCurrentAccountName(accounts.get(0).getAccountType(), accounts.get(0).getAccountName());
                                    lastLoginDate = new Date();
                                    lastLoginTimeText.setText("上次登录 " + TimeUtils.formatLoginTime(lastLoginDate, accounts.get(selectedIndex).getLoginTime()));
                                    // 刷新帐号类型的图标
                                    refreshFirstAccountIcon();
                                    accountAdapter.setAccounts(accounts);
                                }
                            } catch (Exception e) {
                                PDLog.e(e);
                            }
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } else {
            ToastUtils.showToast(
                    activity,
                    activity.getString(ResourceUtils.getStringId("pd_sdk_Dialog_choose_login_error_history_fail")));
        }
    }

    // 处理Qq登录
    private void startQqLogin() {
        // The QQ login starts only after PolicyManager reports that the user accepted the policy;
        // cancel and failure only log. If SSO login is not supported, a toast is shown instead.
        // Otherwise the result goes to the activity's qqListener.
        PolicyManager.getInstance().checkPolicy(activity, new PDPolicyCallback() {
            @Override
            public void onSuccess(String message, String code) {
                accountType = "qq_acc_type";
                // 判断是否支持单点登录
                if (PDSDKMainActivity.tencentApi.isSupportSSOLogin(activity)) {
                    PDSDKMainActivity.tencentApi.login(activity, "all", ((PDSDKMainActivity) activity).qqListener);
                } else {
                    // 未安装qq
                    PDLog.e("未安装QQ！");
                    Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_qq")), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(String message, String code) {
                PDLog.e("没有同意用户隐私条例");
            }

            @Override
            public void onFailed(String message, String code) {
                PDLog.e("没有同意用户隐私条例");
            }
        });
    }

    // 处理微信登录
    private void startWeChatLogin() {
        // Runs after policy consent and sends a WeChat SendAuth request with scope
        // snsapi_userinfo. The reply is handled outside this class, and any exception while
        // sending is logged.
        PolicyManager.getInstance().checkPolicy(activity, new PDPolicyCallback() {
            @Override
            public void onSuccess(String message, String code) {
                try {
                    accountType = "wx_acc_type";
                    // 判断是否安装微信应用
                    if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_pd_auth";
                        PDSDKMainActivity.wxApi.sendReq(req);
                    } else {
                        // 未安装微信客户端
                        PDLog.e("未安装微信！");
                        Toast.makeText(
                                activity,
                                activity.getString(ResourceUtils
                                        .getStringId("pd_sdk_error_not_find_wechat")),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    PDLog.e(e);
                }
            }

            @Override
            public void onCancel(String message, String code) {
                PDLog.e("没有同意用户隐私条例");
            }

            @Override
            public void onFailed(String message, String code) {
                PDLog.e("没有同意用户隐私条例");
            }
        });
    }

    // 处理微博登录
    private void startWeiboLogin() {
        // After policy consent, sets the type and hands authorization to the activity's shared
        // Weibo client and listener, without an install check.
        PolicyManager.getInstance().checkPolicy(activity, new PDPolicyCallback() {
            @Override
            public void onSuccess(String message, String code) {
                accountType = "sina_acc_type";
                PDSDKMainActivity.weiboApi.authorizeClient(activity, PDSDKMainActivity.weiboAuthListener);
            }

            @Override
            public void onCancel(String message, String code) {
                PDLog.e("没有同意隐私");
            }

            @Override
            public void onFailed(String message, String code) {
                PDLog.e("没有同意隐私");
            }
        });
    }

    // 一键登录
    private void startOneKeyLogin() {
        // Shows the loading dialog with content_type 1011 in arguments. Cancel and failure close
        // the loading dialog, and success passes the result JSON to handleThirdPartyLoginJson,
        // which finishes the activity.
        arguments.putInt("content_type", 1011);
        ((PDSDKMainActivity) activity).showLoadingDialog(arguments);
        OneKeyLoginHelper.getInstance().login(activity, new OneKeyLoginHelper.OneKeyLoginCallback() {
            @Override
            public void onCancel(int rtCode, String msg) {
                PDLog.d("一键登录返回取消");
                ((PDSDKMainActivity) activity).dismissLoadingDialog();
            }

            @Override
            public void onFailed(int rtCode, String msg) {
                PDLog.d("一键登录返回失败:" + msg);
                ((PDSDKMainActivity) activity).dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int rtCode, String msg, String resultJson) {
                PDLog.d("一键登录返回成功");
                handleThirdPartyLoginJson(resultJson);
            }
        });
    }

    /**
     * Maps the type of the first record to an icon; a null or unknown type shows the guest icon.
     * It is used after the failed-login reset, where selectedIndex is already 0.
     */
    private void refreshFirstAccountIcon() {
        if (accounts.get(0).getAccountType() != null) {
            if ("qq_acc_type".equals(accounts.get(0).getAccountType())) {
                currentLoginIcon.setImageResource(qqIconRes);
            } else if ("wx_acc_type".equals(accounts.get(0).getAccountType())) {
                currentLoginIcon.setImageResource(wxIconRes);
            } else if ("sina_acc_type".equals(accounts.get(0).getAccountType())) {
                currentLoginIcon.setImageResource(weiboIconRes);
            } else if ("phone_acc_type".equals(accounts.get(0).getAccountType())) {
                currentLoginIcon.setImageResource(phoneIconRes);
            } else if ("email_acc_type".equals(accounts.get(0).getAccountType())) {
                currentLoginIcon.setImageResource(emailIconRes);
            } else {
                currentLoginIcon.setImageResource(guestIconRes);
            }
        } else {
            currentLoginIcon.setImageResource(guestIconRes);
        }
    }

    /**
     * Same mapping as refreshFirstAccountIcon but for the selected record, so selectedIndex must
     * be valid before it is called.
     */
    private void refreshSelectedAccountIcon() {
        if (accounts.get(selectedIndex).getAccountType() != null) {
            if ("qq_acc_type".equals(accounts.get(selectedIndex).getAccountType())) {
                currentLoginIcon.setImageResource(qqIconRes);
            } else if ("wx_acc_type".equals(accounts.get(selectedIndex).getAccountType())) {
                currentLoginIcon.setImageResource(wxIconRes);
            } else if ("sina_acc_type".equals(accounts.get(selectedIndex).getAccountType())) {
                currentLoginIcon.setImageResource(weiboIconRes);
            } else if ("phone_acc_type".equals(accounts.get(selectedIndex).getAccountType())) {
                currentLoginIcon.setImageResource(phoneIconRes);
            } else if ("email_acc_type".equals(accounts.get(selectedIndex).getAccountType())) {
                currentLoginIcon.setImageResource(emailIconRes);
            } else {
                currentLoginIcon.setImageResource(guestIconRes);
            }
        } else {
            currentLoginIcon.setImageResource(guestIconRes);
        }
    }

    /**
     * A failing store read falls back to an empty list, so the size check below still works. With
     * no accounts, no adapter or item listener is attached and the views stay blank.
     */
    protected void loadAccounts() {
        arguments = getArguments();
        try {
            accounts = AccountManager.getInstance().getAccountDao().getRecentAccounts(5);
        } catch (Exception e) {
            PDLog.e(e);
            accounts = new ArrayList<>();
        }
        if (accounts.size() != 0) {
            setCurrentAccountName(accounts.get(selectedIndex).getAccountType(), accounts.get(selectedIndex).getAccountName());
            lastLoginTimeText.setText("上次登录 " + TimeUtils.formatLoginTime(lastLoginDate, accounts.get(selectedIndex).getLoginTime()));
            refreshSelectedAccountIcon();
            accountAdapter = new AccountListAdapter(activity, accounts, this);
            spinnerList.setAdapter(accountAdapter);
            // Selecting a row updates the selected index, name, time and icon, and also toggles
            // the list. A tap on a row while the list is open therefore closes it.
            spinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex = position;
                    if (!accounts.isEmpty()) {
                        setCurrentAccountName(accounts.get(selectedIndex).getAccountType(), accounts.get(selectedIndex).getAccountName());
                        lastLoginDate = new Date();
                        lastLoginTimeText.setText("上次登录 " + TimeUtils.formatLoginTime(lastLoginDate, accounts.get(selectedIndex).getLoginTime()));
                        if (spinnerList.getVisibility() == View.VISIBLE) {
                            spinnerList.setVisibility(View.GONE);
                            spinnerArrow.setImageResource(ResourceUtils.getDrawableId("pd_sdk_menu_list_down"));
                        } else {
                            spinnerList.setVisibility(View.VISIBLE);
                            spinnerArrow.setImageResource(ResourceUtils.getDrawableId("pd_sdk_menu_list_up"));
                        }
                        refreshSelectedAccountIcon();
                    }
                }
            });
        }
    }

    /**
     * Must run before loadAccounts and bindListeners, which use the views and icon ids set here;
     * every id is looked up by resource name.
     */
    protected void bindViews(View view) {
        accountStore = AccountManager.getInstance().getAccountDao();
        titleImage = view.findViewById(ResourceUtils.getId("pd_sdk_main_title_image"));
        titleText = view.findViewById(ResourceUtils.getId("pd_sdk_main_title_text"));
        if (titleImage != null) {
            Bitmap bitmap = ResourceUtils.getBitmap(activity, ResourceUtils.getDrawableId("pd_sdk_logo_head"));
            titleImage.setImageBitmap(bitmap);
        }
        loginButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_spinner_login"));
        spinnerList = view.findViewById(ResourceUtils.getId("pd_sdk_spinner_contents"));
        accountNameText = view.findViewById(ResourceUtils.getId("pd_sdk_user_spinner_account"));
        spinnerArrow = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_spinner_arrow"));
        currentLoginIcon = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_current_login_icon"));
        phoneLoginButton = view.findViewById(ResourceUtils.getId("pd_login_phone_button"));
        qqLoginButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_login_qq"));
        wxLoginButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_login_wx"));
        sinaLoginButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_login_sina"));
        otherLoginButton = view.findViewById(ResourceUtils.getId("pd_sdk_dialog_spinner_other"));
        lastLoginTimeText = view.findViewById(ResourceUtils.getId("pd_sdk_user_spinner_account_time"));
        spinnerRoot = view.findViewById(ResourceUtils.getId("pd_sdk_user_spinner_root"));
        guestIconRes = ResourceUtils.getDrawableId("pd_sdk_menu_small_guest_nor");// 游客图标
        phoneIconRes = ResourceUtils.getDrawableId("pd_sdk_menu_small_phone_nor");// 手机图标
        qqIconRes = ResourceUtils.getDrawableId("pd_sdk_menu_small_qq_nor");// QQ 图标
        wxIconRes = ResourceUtils.getDrawableId("pd_sdk_menu_small_wechat_nor");// 微信图标
        weiboIconRes = ResourceUtils.getDrawableId("pd_sdk_menu_small_weibo_nor");// 微博图标
        emailIconRes = ResourceUtils.getDrawableId("pd_sdk_menu_small_email_nor");// 邮箱图标


    }

    /**
     * Exactly one of the text or image title becomes visible, chosen by the isBshowTextTitle flag.
     */
    protected void bindListeners() {
        loginButton.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        wxLoginButton.setOnClickListener(this);
        sinaLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        spinnerArrow.setOnClickListener(this);
        spinnerRoot.setOnClickListener(this);
        titleImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        if (PDManager.getInstance().getPdInfo().isBshowTextTitle()) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleImage.setVisibility(View.VISIBLE);
        }
        // Returning true for KEYCODE_BACK consumes both key-down and key-up, so the back key never
        // closes this dialog; other keys go on to default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the superclass.
        super.onDestroy();
    }

    @Override
    public void onAccountDeleteClick(View view, final int position) {
        // Only the delete icon of a row acts; other views routed here are ignored. The record is
        // removed only after the user confirms.
        if (view.getId() == ResourceUtils.getId("pd_sdk_user_spinner_delete")) {
            try {
                NewConfirmDialog confirmDialog = new NewConfirmDialog(activity);
                confirmDialog.setMessage("是否确认删除该账号的登录记录?");
                confirmDialog.setCancelAction("取消", new NewConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel(NewConfirmDialog dialog) {

                    }
                });
                confirmDialog.setOkAction("确认删除", new NewConfirmDialog.OnOkListener() {
                    @Override
                    public void onOk(NewConfirmDialog dialog) {
                        accountStore.deleteAccount(accounts.get(position));
                        // The list is reloaded so the adapter and selectedIndex match the store
                        // after the removal.
                        accounts = AccountManager.getInstance().getAccountDao().getRecentAccounts(5);
                        if (accounts.size() == 0) {
                            accountNameText.setText(null);
                            lastLoginTimeText.setText(null);
                            // With no accounts left, the main fragment opens with show_back_button
                            // set to -1.
                            arguments.putInt("content_type", 1011);
                            arguments.putInt("show_back_button", -1);
                            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
                        } else {
                            // Keeps the selection on the same record. If the selected row was
                            // deleted, the selection moves to row 0. If an earlier row was
                            // deleted, the index drops by one: selected 3, delete 1, selected
                            // becomes 2. Deleting a later row leaves it unchanged. This assumes
                            // the reloaded order matches the old order minus the removed row.
                            if (selectedIndex == position) {
                                // 删除的是当前选中的帐号，改为选中第一个
                                selectedIndex = 0;
                                setCurrentAccountName(accounts.get(0).getAccountType(), accounts.get(0).getAccountName());
                                lastLoginDate = new Date();
                                lastLoginTimeText.setText("上次登录 " + TimeUtils.formatLoginTime(lastLoginDate, accounts.get(selectedIndex).getLoginTime()));
                                refreshSelectedAccountIcon();
                            } else if (position < selectedIndex) {
                                selectedIndex--;
                            }
                            accountAdapter.setAccounts(accounts); // 更新帐号列表
                        }
                    }
                });
                confirmDialog.show();
            } catch (Exception e) {
                PDLog.e("删除登录账号失败");
                PDLog.e(e);
            }
        }

    }

    /**
     * Handles only requestCode 10861 together with resultCode 10862; any other pair is passed to
     * the superclass only.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10861 && resultCode == 10862) {
            try {
                // A null data intent throws here and is caught below, leaving the earlier ticket
                // and rand in place.
                vertifyTicket = data.getStringExtra("vertify_ticket");
                vertifyRand = data.getStringExtra("vertify_rand");
                // The ticket is stored as the WeixinLogin user id and the rand as its token. For
                // pending types 5 and 0 this storing is all that happens, and the values are used
                // on the next loginSelectedAccount call.
                WeixinLogin.getInstance().setUserId(vertifyTicket);
                WeixinLogin.getInstance().setToken(vertifyRand);
                // 5是已保存账号登录，0是一键登录，不需要继续处理
                if (pendingLoginType == 5 || pendingLoginType == 0) {
                    return;
                }
                // 分别继续对应账号类型的登录
                if (pendingLoginType == 1) {
                    // QQ登录
                    PDSDKMainActivity.doQqComplete();
                } else if (pendingLoginType == 2) {
                    // 微信登录
                    WeixinLogin.getInstance().loginWithWeixin(activity);
                } else if (pendingLoginType == 3) {
                    // 微博登录
                    PDSDKMainActivity.doWeiboLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * pendingLoginType is reset first so a type from an earlier click cannot leak into
     * onActivityResult. The login button is matched by resource id, and all other views by
     * reference.
     */
    @Override
    public void onClick(View v) {
        pendingLoginType = -1;// 默认标记
        // 历史账号登录
        if (v.getId() == ResourceUtils.getId("pd_sdk_dialog_spinner_login")) {
            pendingLoginType = 5;
            loginSelectedAccount();
        } else if (v == spinnerArrow || v == spinnerRoot) {// 选择账号
            if (spinnerList.getVisibility() == View.VISIBLE) {
                spinnerList.setVisibility(View.GONE);
                spinnerArrow.setImageResource(ResourceUtils.getDrawableId("pd_sdk_menu_list_down"));
            } else {
                spinnerList.setVisibility(View.VISIBLE);
                spinnerArrow.setImageResource(ResourceUtils.getDrawableId("pd_sdk_menu_list_up"));
            }
        } else if (v == phoneLoginButton) {
            // 一键登录
            pendingLoginType = 0;
            startOneKeyLogin();
        } else if (v == qqLoginButton) {
            // QQ登录
            pendingLoginType = 1;
            startQqLogin();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"QQ\"}");
        } else if (v == wxLoginButton) {
            // 微信登录
            pendingLoginType = 2;
            startWeChatLogin();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"weixin\"}");
        } else if (v == sinaLoginButton) {
            // 微博登录
            pendingLoginType = 3;
            startWeiboLogin();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_click", "{\"Method\":\"weibo\"}");
        } else if (v == otherLoginButton) {
            // 其他登录
            arguments.putInt("show_back_button", 1);
            arguments.putString("login_name", "");
            ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
        }
    }

    /**
     * Sets the dialog window to the fixed width and height from dimension resources each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * The order matters: bindViews sets fields that loadAccounts uses, and bindListeners needs the
     * views and the dialog.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_login_spinner", activity), container, false);
        bindViews(view);
        loadAccounts();
        bindListeners();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_chargelogin", "");
        return view;
    }

    /**
     * 附着到Activity上的时候回调
     */
    @Override
    public void onAttach(Activity activity) {
        // Stores the activity before any other callback uses it. When the store holds no saved
        // accounts, it switches straight to the main login fragment with the arguments field as it
        // is at that moment.
        super.onAttach(activity);
        this.activity = activity;
        // 如果没有帐号就跳到登录界面
        if (AccountManager.getInstance().getAccountDao().getRecentAccounts(5).size() <= 0) {
            ((PDSDKMainActivity) this.activity)
                    .changeDialogFragment("PDSDKMainFragment", arguments);
        }
    }
}
