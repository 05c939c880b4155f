/*
 * Singleton entry point that a game calls into for SDK work: `init` stores the context, config,
 * sharing helper and a fresh role-info object, then starts the login modules. Most other public
 * methods start `PDSDKMainActivity` with a numeric "content" code placed in the caller's bundle,
 * or hand off to float-window, share, QR and review helpers. Results such as init, login and
 * logout go back to the game through the static `PDReflectResult` callbacks, not through return
 * values. The fields set by `init` are shared by all later calls, so `init` must run first; the
 * role-info update methods and the welcome toast depend on it.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import model.ApiResponse;

import com.taptap.sdk.review.TapTapReview;
import com.obvanix.pd.Callback.LoginCallBack;
import com.obvanix.pd.Callback.OnPDHandleCallback;
import com.obvanix.pd.Callback.PDPolicyCallback;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.PDBaseWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.api.CertificationWebviewBaseImpl;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.qrcode.PdQrcode;
import com.obvanix.pd.share.PDShare;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.share.PDShareInfo;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import account.LoginManager;

import auth.DeviceUtil;
import auth.InputValidator;
import auth.OneClickLoginManager;
import auth.PolicyDialog;
import auth.ResourcesUtil;
import common.ThirdPartyLogin;
import auth.UserInfo;

import com.obvanix.pd.UI.xToast.XToastBuilder;

import ui.adapter.PayItem;

import api.account.ApiClient;
import api.account.PayRequests;

import login.UrlConfig;

import appkey.AppKeyManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDManager {
    /**
     * Config passed to `init`; its debug flag and app key are read there, and `getPdInfo` returns
     * it unchanged.
     */
    private PDInfo pdInfo;
    /**
     * Current role and server info. It is replaced by a fresh object on `init` and on `logout`,
     * and filled in by the `Update*` methods, which throw if `init` has not run yet.
     */
    private PDGanmeInfo pdGameInfo;
    /**
     * Context saved by `init`. It is read by `setPdGameInfo` (network type), `showWelcomeToast`,
     * `share` and `openChangeCertification`.
     */
    private Context context;
    /**
     * Share helper built in `init`; `share` and `onActivityResult` do nothing while it is null.
     */
    private PDShare pdShare;

    /**
     * Holder idiom: the class loader creates the single `PDManager` instance the first time
     * `SingletonHolder` is touched, so every caller gets that same object.
     */
    public static PDManager getInstance() {
        return PDManager.SingletonHolder.instance;
    }

    /**
     * 初始化SDK
     * @param context
     */
    public void init(Context context, PDInfo info,OnPDHandleCallback callback) {
        // Order matters here: the debug flag is set first so later logging obeys it, and the game
        // callback is registered before any `callBackInit`. The context is stored before
        // `setPdGameInfo`, which reads it to get the network type.
        try {
            PDLog.setIsDebug(info.getDebugMoudle());
            PDReflectResult.setHandleCallback(callback); // 设置反射回调接口实现
            this.setContext(context); //设置全局Context
            this.setPdInfo(info); //保存游戏配置数据
            // Placeholder role info, filled in later by `updateUserInfo` or `UpdatePdGanmeInfo`.
            // It is also needed so the `Update*` methods have an object to write into.
            this.setPdGameInfo(new PDGanmeInfo()); //创建一个存储游戏信息的过渡对象，在后台得到游戏信息后会更新这个对象
            ResourcesUtil.init(context);
            AppKeyManager.getInstance().setAppKey(info.getAppKey());
            //初始化分享功能
            PDShare pdShare = new PDShare();
            pdShare.initshare(context);
            this.setPdShare(pdShare); //保存分享对象
            // Sets up the SharedPreferences helper that `getaasinfo` later reads through.
            SPUtils.initSPUtils(context);
            //初始化登录模块
            boolean initLoginMoudleSuccess = LoginManager.getInstance().init(context, info.getAppKey());
            // A false result reports failure and returns at once, so `UrlConfig.init` and the
            // one-click login init below are both skipped. On success the success callback is sent
            // before `UrlConfig.init` runs.
            if(!initLoginMoudleSuccess){
                PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);
                return;
            }else {
                PDReflectResult.callBackInit(ResultCode.RESULT_CODE_SUCCESS);
            }
            UrlConfig.init(context);
        }catch (Exception e){
            PDLog.e(e);
            PDReflectResult.callBackInit(ResultCode.RESULT_CODE_FAIL);
        }
        // Reached after success or after a caught exception, but not after the early return on
        // login-module failure.
        OneClickLoginManager.getInstance().init(context);
    }

    public void setActivityIP(String url) {
        // Writes a static `UrlConfig` field, so the value applies to every later user of
        // `UrlConfig` in the process until it is set again.
        UrlConfig.serverUrl = url;
    }

    public void setLogincenter(String logincenter) {
        // Static override; like `setActivityIP`, it lasts for the life of the process.
        UrlConfig.passportUrlOverride = logincenter;
    }

    public void setLoginDomain(String domain) {
        // Static override of the account domain, shared process-wide.
        UrlConfig.accountUrlOverride = domain;
    }

    @Deprecated
    public void usercenter(Context context, Bundle param) {
        try {
            Intent intent = new Intent(context, PDSDKMainActivity.class);
            param.putInt("content",1003);
            intent.putExtras(param);
            context.startActivity(intent);
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    public void usercenter(Activity context) {
        // Opens the float web page, then clears the tips dot. The dot stays if `startActivity`
        // throws, because the exception jumps to the catch first.
        try {
            Intent intent = new Intent(context, PDFloatWebActivity.class);
            context.startActivity(intent);
            PDFloatWindowsManger.hideTipsPoint();
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    /**
     * 登录窗口
     * @param context
     * @param param
     */
    public void login(Context context, Bundle param) {
        // Adds content=1001 to the caller's bundle. Failures such as a null bundle are only
        // logged, and no login callback is sent.
        try {
            Intent intent = new Intent(context, PDSDKMainActivity.class);
            param.putInt("content", 1001);
            intent.putExtras(param);
            context.startActivity(intent);
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    /**
     * 同意协议后按指定登录方式登录
     * @param context
     * @param param
     * @param type
     */
    public void login(Context context,Bundle param,int type) {
        // The context must be an `Activity`; any other type fails the cast, which is caught and
        // logged. Only an accepted policy leads on to `loginTypeNew`. A refusal or cancel just
        // logs and sends no result to the game.
        try {
            PDLog.d("login with tpye:" + type);
            Activity activity = (Activity) context;
            PolicyDialog.getInstance().checkPolicy(activity, new PDPolicyCallback() {
                @Override
                public void onSuccess(String message, String code) {
                    loginTypeNew(context, param, type);
                }

                @Override
                public void onFailed(String message, String code) {
                    PDLog.d("没有同意");
                }

                @Override
                public void onCancel(String message, String code) {
                    PDLog.d("没有同意");
                }
            });
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    private void loginTypeNew(Context context,Bundle param,int type) {
        // Same launch pattern with content=1019, plus the requested login type under
        // "international_login".
        Intent intent = new Intent(context, PDSDKMainActivity.class);
        param.putInt("content", 1019);
        param.putInt("international_login", type);
        intent.putExtras(param);
        context.startActivity(intent);
    }

    /**
     * 使用三方Token登录
     * @param context
     * @param param
     */
    public void loginwithToken(Context context,Bundle param){
        // A missing or empty "third_token" fails at once with an empty bundle and makes no
        // request. A missing "third_login_type" is passed on as "".
        String third_token = param.getString("third_token","");
        if(TextUtils.isEmpty(third_token)){
            Bundle result = new Bundle();
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
        }else{
            String third_type = param.getString("third_login_type","");
            ThirdPartyLogin.getInstance().login(context, third_type, third_token, new LoginCallBack() {
                @Override
                public void onSuccess(int statusCode, String msg,String result) {
                    try {
                        // `getString` throws if any of these keys is absent: token, userid,
                        // mobile, idcard, isRealName, create, isAdUser, certificate, aas and
                        // id_token. Any one missing sends control to the catch. `UserInfo` fields
                        // assigned before the missing key keep their new values; only "millsec" is
                        // optional.
                        JSONObject json = new JSONObject(result);
                        PDLog.d("loginwithToken:" + result);
                        // This bundle hides the outer method's `param`; it becomes the success
                        // result.
                        Bundle param = new Bundle();
                        param.putString("token", json.getString("token"));
                        param.putString("userid", json.getString("userid"));
                        String mobile = json.getString("mobile");
                        // The mobile number is used as both account id and nickname, and the
                        // account type is fixed to phone.
                        param.putString("account_id", mobile);
                        param.putString("nickname", mobile);
                        param.putString("account_type", "phone_acc_type");
                        UserInfo.idCard = json.getString("idcard");
                        UserInfo.isRealName = json.getString("isRealName");
                        UserInfo.create = json.getString("create");
                        UserInfo.isAdUser = json.getString("isAdUser");
                        UserInfo.certificate = json.getString("certificate");
                        UserInfo.aas = json.getString("aas");
                        UserInfo.idToken = json.getString("id_token");
                        if(json.has("millsec")){
                            UserInfo.millsec = json.getString("millsec");
                        }
                        //根据服务器返回信息保存用户相关信息保存到SP
                        LoginManager.getInstance().saveLogin(mobile,json.getString("token"),json.getString("userid"),"ACCOUNT","phone_acc_type");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS,param);
                    }catch (Exception e){
                        PDLog.e("登录失败，解析json异常");
                        PDLog.e(e);
                        // Parse failures report FAIL with token "errorToken" rather than an empty
                        // bundle, unlike the `onFailed` path.
                        Bundle param = new Bundle();
                        param.putString("token","errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,param);
                    }
                }

                @Override
                public void onFailed(int statusCode, String msg) {
                    PDLog.e("loginwithToken: msg:" + msg);
                    // The server failure message is only logged; the game gets FAIL with an empty
                    // bundle.
                    Bundle param = new Bundle();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL,param);
                }

                @Override
                public void onCancel(int statusCode, String msg) {
                    Bundle param = new Bundle();
                    // Cancel is passed on as its own result code so the game can tell it apart
                    // from failure.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_CANCEL,param);
                }
            });
        }
    }

    public Bundle getaasinfo(){
        // `isRealName`, `regDateTime` and `isAdUser` are parsed from stored strings. A value that
        // is not a number makes `parseInt`/`parseLong` throw, and nothing here catches it, so the
        // exception reaches the caller.
        int isRealName = Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_isRealName"));
        String userid = SPUtils.getLoginInfoSP("pdsdk_logininfo_userid");
        String idcard = SPUtils.getLoginInfoSP("pdsdk_logininfo_idcard");
        Long regDateTime = Long.parseLong(SPUtils.getLoginInfoSP("pdsdk_logininfo_regDateTime"));
        int isAdUser = Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_isAdUser"));
        String loginType = SPUtils.getLoginInfoSP("pdsdk_logininfo_AssLoginType");
        String certificate = SPUtils.getLoginInfoSP("pdsdk_logininfo_certificate");
        String id_token = SPUtils.getLoginInfoSP("pdsdk_logininfo_id_token");
        Bundle returnbundle = new Bundle();
        returnbundle.putInt("isRealName",isRealName);
        returnbundle.putString("userid",userid);
        returnbundle.putString("idcard",idcard);
        returnbundle.putLong("regDateTime",regDateTime);
        returnbundle.putInt("isAdUser",isAdUser);
        returnbundle.putString("loginType",loginType);
        returnbundle.putString("certificate",certificate);
        returnbundle.putString("id_token",id_token);

       return returnbundle;

    }

    /**
     * 按类型更新本地保存的角色信息
     * @param gameInfo
     * @param type
     */
    public void updateUserInfo(PDGanmeInfo gameInfo, int type) {
        // Type 0 copies the full set of fields and refreshes the network state. Types 1 and 2 copy
        // only server and role id/name/level. Any other type is silently ignored.
        switch (type) {

            case 0://更新角色信息 选角登录
                UpdateBasePdGanmeInfo(gameInfo);
                break;
            case 1://更新角色信息 升级
                UpdateLevelUpPdGanmeInfo(gameInfo);
                break;
            case 2://更新角色信息 创角
                UpdateCreateRolePdGanmeInfo(gameInfo);
                break;
            default:
                break;
        }
    }

    public void setPdInfo(PDInfo pdInfo) {
        this.pdInfo = pdInfo;
    }

    public void setPdGameInfo(PDGanmeInfo pdGameInfo) {
        this.pdGameInfo = pdGameInfo;
        // Refreshes the network state using the stored context, so the context must already be
        // set; `init` does this in that order.
        this.pdGameInfo.setNetState(DeviceUtil.getNetworkType(this.context));
    }

    public  void setPdShare(PDShare pdShare) {
        this.pdShare = pdShare;
    }

    public PDShare getPdShare() {return pdShare;}

    public PDInfo getPdInfo() {
        return this.pdInfo;
    }

    public PDGanmeInfo getPdGameInfo() {return this.pdGameInfo;}

    public String getDouyinCloudMessageUrl() {
        // Joins the account base URL with the Douyin bind path; this is affected by
        // `setLoginDomain` if that was called.
        return UrlConfig.buildAccountUrl(UrlConfig.douyinBindPath);
    }

    public Context getContext() {
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void callStoreReview(Activity context) {
        try {
            // `Throwable` is caught so that Errors, such as a missing TapTap class at runtime, are
            // logged instead of crashing the game.
            TapTapReview.openReview();
        } catch (Throwable e) {
            PDLog.e("taptap评价出错:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void doStartQRLogin(Context context,Bundle param) {
        // Delegates directly; no exception handling here, unlike most launchers.
        PdQrcode.PdhandleqrcodeConfirm(context,param);
    }

    public void logout(Activity context){
        // Failures while logging out of `LoginManager` are swallowed. The steps below still run,
        // so the game always receives a SUCCESS logout.
        try{
            if(LoginManager.getInstance() != null){
                LoginManager.getInstance().logout();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Bundle param = new Bundle();
        // Fresh role info, so data from the old session is not sent with the next login.
        PDManager.getInstance().setPdGameInfo(new PDGanmeInfo());
        PDReflectResult.callBackLogout(ResultCode.RESULT_CODE_SUCCESS,param);
        try{
            // Runs after the logout callback; an error hiding the float window is only logged.
            PDManager.getInstance().hideFloatWindow(context);
        }catch (Exception e){
            PDLog.e(e.toString());
        }
    }

    public void dopay(Context context,Bundle param){
        // Created outside the callback so both the success and failure paths hand the same list to
        // `doNewPay`. On failure, the cashier opens with an empty list.
        List<PayItem> newDatas = new ArrayList<>();
        PayRequests.requestChannelInfo(context, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, ApiResponse result) {
                PDLog.i("RequestPayCashier success");
                try{
                    String messg = result.getData().toString();
                    JSONArray jsonArray = new JSONArray(messg);
                    // Each array element becomes one `PayItem`; for example, three channels give
                    // items 0, 1 and 2. Only item 0 starts selected as the default channel.
                    // Missing keys fall back to `optString`/`optInt` defaults instead of throwing.
                    if(jsonArray.length()>0){
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            PayItem data = new PayItem();
                            data.setType(obj.optString("paymentId"));
                            data.setRecommended(obj.optInt("recommend"));
                            data.setTip(obj.optString("activityTip"));
                            data.setBadge(obj.optInt("sort"));
                            data.setName(obj.optString("h5Url"));
                            //0是默认渠道
                            if(i == 0){
                                data.setSelected(true);
                            }
                            newDatas.add(data);
                        }
                    }
                }catch (Exception e){
                    PDLog.e("RequestPayCashier，解析json异常");
                    PDLog.e(e);
                }
                doNewPay(context,param,newDatas);
            }

            @Override
            public void onFailed(int code, String errorMsg, Object o) {
                PDLog.e("RequestPayCashier failed " + code + " " + errorMsg);
                doNewPay(context,param,newDatas);
            }
        });

    }

    /**
     * Launches with content=1010 and puts the list into the caller's bundle. The cast works
     * because the list passed in is an `ArrayList`, which is `Serializable`.
     */
    private void doNewPay(Context context,Bundle param,List<PayItem> mPayItems){
        try {
            Intent intent = new Intent(context, PDSDKMainActivity.class);
            param.putInt("content", 1010);
            param.putSerializable("datas", (Serializable) mPayItems);
            intent.putExtras(param);
            context.startActivity(intent);
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    /**
     * 以下为游戏信息回调
     * @param gameInfo
     */
    public void UpdateBasePdGanmeInfo(PDGanmeInfo gameInfo) {
        // Copies ten fields plus the live network type, but not the channel id;
        // `UpdatePdGanmeInfo` is the variant that also copies that.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
        pdGameInfo.setBalance(gameInfo.getBalance());
        pdGameInfo.setVipLevel(gameInfo.getVipLevel());
        pdGameInfo.setPartyName(gameInfo.getPartyName());
        pdGameInfo.setPushInfo(gameInfo.getPushInfo());
        pdGameInfo.setChannelOid(gameInfo.getChannelOid());
        pdGameInfo.setNetState(DeviceUtil.getNetworkType(context));
    }

    // 创角时传入
    public void UpdateCreateRolePdGanmeInfo(PDGanmeInfo gameInfo) {
        // Copies only server and role identity and level; balance, VIP, party, push and channel
        // fields keep their earlier values.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
    }

    // 升级时传入
    public void UpdateLevelUpPdGanmeInfo(PDGanmeInfo gameInfo) {
        // Same five fields as the create-role update.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
    }

    public void UpdatePdGanmeInfo(PDGanmeInfo gameInfo) {
        // The fullest update, and the only one that copies the channel id; `updateUserInfo` never
        // calls it.
        pdGameInfo.setServerId(gameInfo.getServerId());
        pdGameInfo.setServerName(gameInfo.getServerName());
        pdGameInfo.setRoleId(gameInfo.getRoleId());
        pdGameInfo.setRoleLevel(gameInfo.getRoleLevel());
        pdGameInfo.setRolename(gameInfo.getRolename());
        pdGameInfo.setBalance(gameInfo.getBalance());
        pdGameInfo.setVipLevel(gameInfo.getVipLevel());
        pdGameInfo.setPartyName(gameInfo.getPartyName());
        pdGameInfo.setPushInfo(gameInfo.getPushInfo());
        pdGameInfo.setChannelOid(gameInfo.getChannelOid());
        pdGameInfo.setChannelId(gameInfo.getChannelId());
        pdGameInfo.setNetState(DeviceUtil.getNetworkType(context));
    }

    /*其他sdk接口*/
    public void share(Activity context, PDShareInfo shareinfo, PDShareCallback callback) {
        // Shares only after `init` has stored a context and a share helper, and only for non-null
        // share info. Otherwise it returns without calling the callback.
        if (null != this.context && null != shareinfo && null != this.pdShare) {
            this.pdShare.doshare(context, shareinfo, callback);
        }
    }

    public void showFloatWindow(Activity context) {
        // Thin pass-through to the float-window manager, with no exception handling.
        PDFloatWindowsManger.showFloatWindow(context);
    }

    public void showFloatWindow(Activity context,int click) {
        // Variant that forwards the click argument unchanged.
        PDFloatWindowsManger.showFloatWindow(context,click);
    }

    public void hideFloatWindow(Activity context) {
        // Also called from `logout`, which wraps it in its own try.
        PDFloatWindowsManger.hideFloatWindow(context);
    }

    public void callTipsPoint() {
        try{
            // Errors from the tips dot are logged so they never reach the game.
            PDFloatWindowsManger.callTipsPoint();
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    public void hideTipsPoint() {
        // Same guarded pattern as `callTipsPoint`.
        try{
            PDFloatWindowsManger.hideTipsPoint();
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    public void openCertification(Context context) {
        // Uses a new bundle with content=1017 and the caller's context.
        try{
            Bundle param = new Bundle();
            Intent intent = new Intent(context, PDSDKMainActivity.class);
            param.putInt("content",1017);
            intent.putExtras(param);
            context.startActivity(intent);
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    public void openChangeCertification(Activity context) {
        try{
            Bundle param = new Bundle();
            // Unlike `openCertification`, this starts from the stored context, not the argument,
            // and uses content=1018.
            Intent intent = new Intent(this.context, PDSDKMainActivity.class);
            param.putInt("content",1018);
            intent.putExtras(param);
            this.context.startActivity(intent);
        }catch (Exception e){
            PDLog.e(e);
        }
    }

    /**
     * 显示欢迎toast
     * @param accountType
     * @param accountName
     */
    public  void showWelcomeToast(String accountType,String accountName){
        try {
            PDLog.d("showWelcomeToast===accountType-"+accountType+",accountName-"+accountName);
            // The icon name defaults to the guest image. A null or unrecognised type keeps it; for
            // example, "wx_acc_type" picks the wechat image.
            String pd_sdk_image = "pd_sdk_menu_small_guest_nor";
            if(accountType != null){
                if ("qq_acc_type".equals(accountType)) {
                    pd_sdk_image = "pd_sdk_menu_small_qq_nor";
                } else if ("wx_acc_type".equals(accountType)) {
                    pd_sdk_image = "pd_sdk_menu_small_wechat_nor";
                } else if ("sina_acc_type".equals(accountType)) {
                    pd_sdk_image = "pd_sdk_menu_small_weibo_nor";
                } else if ("phone_acc_type".equals(accountType)) {
                    pd_sdk_image = "pd_sdk_menu_small_phone_nor";
                } else if ("email_acc_type".equals(accountType)) {
                    pd_sdk_image = "pd_sdk_menu_small_email_nor";
                } else if ("taptap_acc_type".equals(accountType)) {
                    pd_sdk_image = "pd_sdk_menu_small_taptap_nor";
                } else if ("emulator_acc_type".equals(accountType)) {
                    pd_sdk_image = "pd_sdk_menu_small_emulator_nor";
                }
            }
            int account_image = ResourcesUtil.getDrawableId(pd_sdk_image);
            // The toast is shown only for a non-empty name and after `init` has stored a context.
            // It shows the masked account for 3000 ms at the top of the screen.
            if(!TextUtils.isEmpty(accountName) && context != null){
                new XToastBuilder(context)
                        .setDuration(3000).setViewLayout(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_welcom_hint",context))
                        .setAnimations(ResourcesUtil.getStyleId("TopAnimStyle"))
                        .setImage(android.R.id.icon, account_image)
                        .setText2(android.R.id.message, InputValidator.maskAccount(accountName) + "，欢迎进入游戏")
                        .setGravity(Gravity.TOP).show();


            }
        }catch (Exception e){
            e.printStackTrace();
            PDLog.e("showWelcomeToast e:"+e.getMessage());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        PDLog.d(" pd handler onActivityResult requestCode :" + requestCode +
                " resultCode :" + resultCode);

        try {
            // Forwards activity results to the share helper, which needs them to finish a share;
            // errors are logged only.
            if(getPdShare() != null) {
                getPdShare().onActivityResult(requestCode,resultCode,data);
            }
        } catch (Exception ex) {
            PDLog.e( " pd handler onActivityResult error");
            PDLog.e(ex);
        }
    }

    public void callwebview(Activity context,String url) {
        // Opens the base web activity with the given URL wrapped in a certification webview
        // implementation.
        PDBaseWebActivity.start(context, new CertificationWebviewBaseImpl(url));
    }

    /**
     * Loaded only when `getInstance` first touches it, which is when the single instance is
     * created.
     */
    private static class SingletonHolder {
        private static PDManager instance = new PDManager();
    }

}
