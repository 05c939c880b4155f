/*
 * Drives phone-number one-click login through PhoneNumberAuthHelper and reports the outcome to a
 * LoginCallback. init must run first: it skips x86 devices and a disabled switch, and otherwise
 * creates the helper with a listener that sets the shared static envAvailable flag only when the
 * asynchronous environment check returns 600024, then prefetches a number. startOneClickLogin
 * later reads that flag, styles the authorization page and requests a token. A 600000 result with
 * a non-empty token is sent to AccountApi for server verification before the page is closed and
 * the callback is told.
 */
package auth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

import api.account.AccountApi;
import api.account.ApiClient;
import model.ApiResponse;
import login.UrlConfig;

/**
 * One eager instance holds the helper, the context from init, the current callback and the
 * listeners, so a second startOneClickLogin replaces the callback that a pending listener reports
 * to.
 */
public class OneClickLoginManager {

    private PhoneNumberAuthHelper authHelper;
    private static final OneClickLoginManager INSTANCE = new OneClickLoginManager();
    /**
     * Static and true by default; it becomes false through setOneClickEnabled or when init throws,
     * after which startOneClickLogin reports -2 until it is set true again.
     */
    private static boolean oneClickEnabled = true;
    /**
     * False until the environment check listener sees 600024; it is set back to false by an x86
     * CPU, a disabled switch or a failed check.
     */
    private static boolean envAvailable = false;
    private Context context;
    private LoginCallback callback;
    private String token;
    private TokenResultListener loginListener;

    /**
     * Holds the listener given to getInstance in init, which only updates envAvailable and starts
     * the prefetch.
     */
    private TokenResultListener checkListener;
    private OneClickLoginManager() {
    }

    /**
     * Asks the SDK to prefetch the number with the given timeout; both outcomes are only logged
     * and do not change envAvailable.
     */
    private void preFetchLoginToken(int timeout) {
        authHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenFailed(final String vendor, final String ret) {
                PDLog.d("一键登录预取号失败：, " + ret);
            }

            @Override
            public void onTokenSuccess(final String vendor) {
                PDLog.d("一键登录预取号成功: " + vendor);
            }
        });

    }

    public static OneClickLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Enable/disable one click login feature
     *
     * @param enabled enabled
     */
    public static void setOneClickEnabled(boolean enabled) {
        oneClickEnabled = enabled;
    }

    //configure auth result login page ui
    private void configureAuthUi() {
        // Page click codes: 700001 and 700002 only log analytics events, while 700003 carries the
        // checkbox state as JSON. That state is saved through SPUtils, the same preference
        // PolicyDialog reads, so ticking the box counts as accepting the policy there.
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {
                if (code.equals("700001")) {
                    PDLog.d("点击其他手机号登录");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_otherclicklogin", "");
                } else if (code.equals("700002")) {
                    PDLog.d("点击一键登录");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_start", "");

                } else if (code.equals("700003")) {
                    PDLog.d("点击check box");
                    try {
                        JSONObject obj = new JSONObject(jsonObj);
                        SPUtils.setPolicyCheckedSP(obj.getBoolean("isChecked"));
                    } catch (Exception e) {
                        PDLog.e("check box 解析失败");
                        PDLog.e(e);
                    }
                }
            }
        });
        // Clears any configuration registered earlier, because this method runs on every
        // startOneClickLogin; each run then starts from a fresh layout registration.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        int screenOri = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // On API 26 only, the page takes the orientation of the activity behind it instead of
        // forcing sensor landscape.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOri = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourcesUtil.getLayoutId("phont_auto_login_custom", context), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {

                    }
                }).build());
        int titleTextColor = context.getResources().getColor(ResourcesUtil.getColorId("pd_sdk_color_c9"));
        int normalColor = context.getResources().getColor(ResourcesUtil.getColorId("pd_sdk_nor_color"));


        String userAgreeMentUrl = UrlConfig.userAgreementUrl;
        String privacyPolicyUrl = UrlConfig.privacyPolicyUrl;


       // getStringId returns 0 when the app defines no such string; in that case an error is
       // logged and the UrlConfig default URL is kept.
       if(ResourcesUtil.getStringId( "pd_sdk_phone_autologin_agreement_url") == 0){
           PDLog.e("没有发现一键登录的用户协议，使用青岚默认");
       }else {
           userAgreeMentUrl = context.getString(ResourcesUtil.getStringId("pd_sdk_phone_autologin_agreement_url"));
       }

        if(ResourcesUtil.getStringId( "pd_sdk_phone_autologin_privacy_url") == 0){
            PDLog.e("没有发现一键登录的隐私政策，使用青岚默认");
        }else {
            privacyPolicyUrl = context.getString(ResourcesUtil.getStringId("pd_sdk_phone_autologin_privacy_url"));
        }


        // Page styling: the checkbox starts in the state of the SDK info policy flag, and the
        // dialog size, offsets and text sizes are fixed numbers.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《用户协议》", userAgreeMentUrl)
                .setAppPrivacyTwo("《隐私政策》", privacyPolicyUrl)

                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#47507e"))


                .setWebNavColor(Color.BLACK)

                .setPrivacyOffsetY_B(10)


                .setPrivacyBefore("已阅读并同意")
                //默认隐私条款的选中状态和协议弹框中的选中状态一致（true/false）
                .setPrivacyState(PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked())
                .setNavHidden(true)

                .setCheckboxHidden(false)
                .setUncheckedImgPath("pd_sdk_menu_button_pv_no_selecet")
                .setCheckedImgPath("pd_sdk_menu_button_pv_seleceted")


                .setLogoHidden(true)

                .setSloganHidden(true)

                .setSwitchAccHidden(false)
                .setSwitchAccText("其他账号登录")
                .setSwitchAccTextColor(normalColor)
                .setSwitchAccTextSize(18)
                .setSwitchOffsetY(139)

                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setNumberSize(24)
                .setNumFieldOffsetY(15)
                .setLogBtnTextSize(20)
                .setLogBtnOffsetY(65)
                .setLogBtnMarginLeftAndRight(40)
                .setLogBtnBackgroundPath("pd_sdk_btn_login_color_default_new_ui")
                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                .setLogBtnHeight(51)
                .setDialogWidth(480)
                .setDialogHeight(280)
                .setDialogBottom(false)

                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")

                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setProtocolGravity(Gravity.CENTER_VERTICAL)

                .setScreenOrientation(0)
                .setLightColor(true)

                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setWebNavTextSizeDp(20)
                .setNumberColor(Color.BLACK)

                .setScreenOrientation(screenOri)

                .create()
        );
    }

    //start one click login
    public void startOneClickLogin(final Activity activity, LoginCallback cb) {
        // Stored in the shared field the listeners read, so it must be set before the delayed task
        // runs.
        callback = cb;
        // Runs on the main thread after 50 ms, and only then reads envAvailable and
        // oneClickEnabled, so an environment check that finishes within that window still counts.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!envAvailable || !oneClickEnabled) {
                    callback.onFailed(-2, "终端网络环境不支持一键登录或者号码认证");
                    return;
                }
                // When init created no helper, the task ends without calling the callback.
                if(authHelper != null){
                    configureAuthUi();
                    loginListener = new TokenResultListener() {
                        @Override
                        public void onTokenFailed(final String s) {
                            try {
                                // Hides the loading indicator first, so it is cleared whatever the
                                // failure turns out to be.
                                authHelper.hideLoginLoading();
                                TokenRet tokenRet = TokenRet.fromJson(s);
                                if (tokenRet != null) {
                                    // 700001 is the switch-account code here. It reports
                                    // onCancel(-5) and returns early, leaving the page
                                    // open and the listener attached.
                                    if ("700001".equals(tokenRet.getCode())) {
                                        if(callback != null){
                                            callback.onCancel(-5, "一键登录取消,使用默认的登陆方式");
                                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"0\",\"reason\":\"一键登录取消,使用默认的登陆方式\"}");
                                            return;
                                        }
                                    }
                                }
                            }catch (Exception e){
                                PDLog.e("一键登录 解析token失败");
                                PDLog.e(e);
                                if(callback != null){
                                    callback.onFailed(-2, "一键登录失败，解析token失败");
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"0\",\"reason\":\"一键登录失败，解析token失败\"}");
                                }
                                return;
                            }


                            // Reached when the code is not 700001 (user cancel 700000 or a
                            // token failure), the parsed result is null, or
                            // callback is null. This path reports -1 and tears down the page.
                            if(callback != null){
                                PDLog.d("一键登录获取token失败：" + s);
                                callback.onFailed(-1, "一键登录失败");
                            }
                            // Closes the page and detaches the listener so later SDK events no
                            // longer reach this callback.
                            authHelper.quitLoginPage();
                            authHelper.setAuthListener(null);
                        }

                        @Override
                        public void onTokenSuccess(final String s) {
                            PDLog.d("一键登录 onTokenSuccess ："+s);

                            TokenRet tokenRet = null;
                            // A parse failure here reports -2 but, unlike the other failure paths,
                            // leaves the page open and the listener attached.
                            try{
                               tokenRet = TokenRet.fromJson(s);
                            }catch (Exception e){
                                PDLog.e("一键登录 解析token失败");
                                PDLog.e(e);
                                if(callback != null){
                                    callback.onFailed(-2, "一键登录失败，解析token失败");
                                }
                                return;
                            }
                            // Only 600000 carries a usable token; any other success code falls
                            // through with no callback and leaves the page open for the next
                            // event.
                            if (tokenRet != null && "600000".equals(tokenRet.getCode())) {
                                //获得token，与调用方配合，进行一键登录验证操作。
                                token = tokenRet.getToken();
                                PDLog.d("一键登录获取token成功，验证...：" + token);
                                if (!TextUtils.isEmpty(token)) {
                                    // The server checks the token. The page stays open until it
                                    // answers, and both answers close the page and detach the
                                    // listener before the callback runs.
                                    AccountApi.loginByAliyunToken(context, token, new ApiClient.Callback<ApiResponse>() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        public void onSuccess(int code, ApiResponse result) {
                                            authHelper.quitLoginPage();
                                            authHelper.setAuthListener(null);
                                            if (callback != null) {
                                                PDLog.d("回调登陆成功");
                                                // Reports code 0 with the response data's string
                                                // form, so result.getData() must be non-null here.
                                                callback.onSuccess(0, "一键登录成功", result.getData().toString());
                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"1\"}");
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String msg, Object data) {
                                            authHelper.quitLoginPage();
                                            authHelper.setAuthListener(null);

                                            if (callback != null) {
                                                PDLog.d("回调失败");
                                                // Server errors are reported with the fixed code -2
                                                // and a fixed message, not with the server's own
                                                // code or message.
                                                callback.onFailed(-2, "一键登录请求billing失败");
                                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_oneclicklogin_result", "{\"result\":\"0\",\"reason\":\"一键登录请求billing失败\"}");
                                            }

                                        }

                                    });
                                } else {
                                    // A 600000 result without a token is reported as -3 after the
                                    // page is closed.
                                    PDLog.e("获取的一键登录Token为空");
                                    authHelper.quitLoginPage();
                                    authHelper.setAuthListener(null);
                                    if (callback != null) {
                                        PDLog.d("回调失败");
                                        callback.onFailed(-3, "一键登录请求token 为空");
                                    }
                                }
                            }
                        }
                    };
                    authHelper.setAuthListener(loginListener);
                    // Requests the token with a 5000 ms timeout; the result arrives through
                    // loginListener.
                    authHelper.getLoginToken(activity, 5000);
                }
            }
        }, 50);
    }

    //initialize
    public void init(Context context) {
        // Stored for configureAuthUi and the server request, so init must run before
        // startOneClickLogin.
        this.context = context;
        try{
            //过滤x86 cpu
            String cpu_abi = DeviceUtil.getCpuAbi();
            // An empty ABI, or an x86 or x86_64 one, turns one-click login off for this run:
            // envAvailable stays false and no helper is created.
            if(TextUtils.isEmpty(cpu_abi) || (cpu_abi.equalsIgnoreCase("x86")|| cpu_abi.equalsIgnoreCase("x86_64"))){
                PDLog.e("当前设备不支持一键登录,跳过一键登录！！");
                PDLog.e("cpu abifiter :"+cpu_abi);
                //过滤x86架构cpu 不初始化一键登录
                envAvailable = false;
                return;
            }

            // Without SDK info the method returns with envAvailable unchanged and no helper.
            if(PDManager.getInstance().getPdInfo() == null) return;

            if(!PDManager.getInstance().getPdInfo().isPhoneNumberAutoLogin()){
                //没有打开一键登录的功能
                PDLog.e("一键登录开关未开启");
                envAvailable = false;
            }else {
                //step 1.获取实例
                authHelper = PhoneNumberAuthHelper.getInstance(context, checkListener = new TokenResultListener() {
                    @Override
                    public void onTokenFailed(String s) {
                        envAvailable = false;
                        PDLog.d("一键登录onTokenFailed checkEnvAvailable："+s);
                    }

                    @Override
                    public void onTokenSuccess(String s) {
                        try {
                            PDLog.d("一键登录onTokenSuccess checkEnvAvailable："+s);
                            TokenRet ret = TokenRet.fromJson(s);
                            // Only 600024 marks the environment as usable and starts the prefetch;
                            // other success codes leave envAvailable as it was.
                            if ("600024".equals(ret.getCode())) {
                                //检测成功，设置envAvailable为true，并预取号
                                envAvailable = true;
                                preFetchLoginToken(5000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                //step 2.开启sdk调试日志，建议在debug阶段进行开启，帮助排错。
                if(PDManager.getInstance().getPdInfo().getDebugMoudle()){
                    PhoneNumberAuthHelper  helper = authHelper;
                    if(helper != null){
                        // Turns on the SDK's own logging only when the debug switch in the SDK
                        // info is on.
                        helper.getReporter().setLoggerEnable(true);
                    }
                }
                //step 3.设置秘钥信息
                String DEV_SECRET = PDManager.getInstance().getPdInfo().getPhoneAutoLogin_secret();
                // Without a secret the environment check never runs, so envAvailable stays false
                // and startOneClickLogin reports -2.
                if(TextUtils.isEmpty(DEV_SECRET)){
                    PDLog.e("获取一键登录参数失败");
                }else{
                    authHelper.setAuthSDKInfo(DEV_SECRET);
                    //step 4.检查当前网络环境是否可以执行一键登录，结果在回调中记录
                    authHelper.checkEnvAvailable(2);
                }
            }
        }catch (Exception e){
            PDLog.e("一键登录初始化异常，不再调用相关sdk");
            PDLog.e(e);
            // Any exception during setup turns the feature off through the static flag until
            // setOneClickEnabled(true) is called.
            setOneClickEnabled(false);
        }


    }

    /**
     * Codes used: 0 for success with server data; -1 for a token failure or user cancel; -2 for an
     * unsupported environment, an unparseable token or a server rejection; -3 for an empty token;
     * -5 for switching to another login method.
     */
    public interface LoginCallback {
        void onSuccess(int code, String msg, String data);

        void onFailed(int code, String msg);

        void onCancel(int code, String msg);
    }
}
