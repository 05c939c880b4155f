package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.UI.FloatWindows.PDTencentCaptchaActivity;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.utils.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import account.AccountInfo;
import account.LoginManager;
import api.account.ApiClient;
import api.account.UserAuthApi;
import auth.EncryptUtils;
import auth.ResourcesUtil;
import kr.ixralio.epic7dev.wxapi.FromWeChat;
import kr.ixralio.epic7dev.wxapi.WXEntryActivity;
import login.UrlConfig;
import model.ApiResponse;
import request.CaptchaParams;
import server.AccountServer;

/**
 * The login screens as PDManager.login opens them (PDSDKMainActivity, content 1001), driven like a
 * player against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private static final String KEY = "test-protocol-key";

    private final List<JSONObject> results = new CopyOnWriteArrayList<>();
    private Context context;
    private PDSDKMainActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int port = AccountServer.start(0, KEY);
        PDInfo info = new PDInfo();
        info.setAppKey("epic7dev");
        info.setChannelId("1000000001");
        info.setVerifyCodePublicKey(KEY);
        PDManager.getInstance().setPdInfo(info);
        PDManager.getInstance().setContext(context);
        ResourcesUtil.init(context);
        SPUtils.initSPUtils(context);
        LoginManager.getInstance().init(context, "epic7dev");
        UrlConfig.accountUrlOverride = "http://127.0.0.1:" + port;
        PDReflectResult.setHandleCallback(result -> {
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(result, e);
            }
        });
    }

    @After
    public void tearDown() {
        AccountServer.stop();
        UrlConfig.accountUrlOverride = "";
    }

    @Test
    public void accountAndPasswordLoginIsSavedAndReported() throws Exception {
        AccountServer.addAccount("player@example.com", EncryptUtils.encrypt("right-pass-1"));
        openLogin();
        click("PDSDKMainFragment", "pd_sdk_dialog_login_pwd");

        loginWithPassword("Player@example.com ", "right-pass-1");
        await(() -> activity.isFinishing());

        assertEquals(1, results.size());
        assertTrue(results.get(0).getString("token").length() > 0);
        AccountInfo saved = LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0);
        assertEquals("player@example.com", saved.getAcc());
        assertEquals("email_acc_type", saved.getAccountType());
    }

    @Test
    public void phoneAndSmsCodeLogin() throws Exception {
        loginWithSmsCode("13812345678");
        await(() -> activity.isFinishing());

        assertTrue(results.get(0).getString("token").length() > 0);
        assertEquals("phone_acc_type", LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getAccountType());
    }

    /** Password (e-mail) and SMS-code (phone) logins of accounts without a real name go on through certification. */
    @Test
    public void passwordAndSmsCodeLoginsThatNeedARealNameCompleteOnTheCertificationScreen() throws Exception {
        AccountServer.setRealNameRequired(true);
        AccountServer.addAccount("player@example.com", EncryptUtils.encrypt("right-pass-1"));
        openLogin();
        click("PDSDKMainFragment", "pd_sdk_dialog_login_pwd");
        loginWithPassword("player@example.com", "right-pass-1");
        certifyAnAdult();
        AccountInfo saved = LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0);
        assertEquals("player@example.com", saved.getAcc());

        LoginManager.getInstance().getAccountManager().removeAccount(saved);
        loginWithSmsCode("13812345678");
        certifyAnAdult();
        assertEquals("13812345678", LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getAcc());
    }

    /** Opens the login, asks for a code for the phone and types the code the phone received. */
    private void loginWithSmsCode(String phone) throws Exception {
        openLogin();
        text("PDSDKMainFragment", "pd_sdk_dialog_user_login_phonenumber", phone);
        check("PDSDKMainFragment", "pd_sdk_user_ConfirmAgreement");
        click("PDSDKMainFragment", "pd_login_phone_button");
        await(() -> AccountServer.lastSmsCode(phone, "login") != null);
        text("PDSDKSmsCodeVerifyFragment", "pd_sdk_sms_code_verify_etcode", AccountServer.lastSmsCode(phone, "login"));
    }

    private void certifyAnAdult() throws Exception {
        await(() -> fragment("PDSDKCertificationFragment") != null);
        text("PDSDKCertificationFragment", "pd_sdk_certification_name_editText", "Li Lei");
        text("PDSDKCertificationFragment", "pd_sdk_certification_cid_edit", "11010519491231002X");
        click("PDSDKCertificationFragment", "pd_sdk_certification_submit_button");
        await(() -> activity.isFinishing());
        assertTrue(results.get(results.size() - 1).getString("token").length() > 0);
    }

    @Test
    public void savedTokenLogsInAutomatically() throws Exception {
        String userId = signInAsPlayer();

        openLogin();
        assertNotNull(fragment("PDSDKAutoLoginFragment"));
        await(() -> activity.isFinishing());

        assertEquals(2, results.size());
        assertEquals(results.get(0).getInt("state_code"), results.get(1).getInt("state_code"));
        assertEquals(userId, results.get(1).getString("userid"));
    }

    @Test
    public void expiredWeChatLoginIsForgottenAndAskedAgain() throws Exception {
        LoginManager.getInstance().saveLogin("wx-player", "stale-token", "u9", "ACCOUNT", "wx_acc_type");

        openLogin();
        await(() -> fragment("PDSDKWechatReLoginFragment") != null);

        assertTrue(results.isEmpty());
        assertTrue(LoginManager.getInstance().getAccountManager().queryAccounts(5).isEmpty());
    }

    @Test
    public void loggedOutAccountIsOfferedInTheList() throws Exception {
        LoginManager.getInstance().saveLogin("13812345678", "token-a", "u1", "ACCOUNT", "phone_acc_type");
        LoginManager.getInstance().logout();

        openLogin();

        assertNull(fragment("PDSDKMainFragment"));
        assertNotNull(fragment("PDSDKLoginFragmentSpinner"));
    }

    @Test
    public void deletingAnAccountListedAboveTheChosenOneKeepsItChosen() throws Exception {
        String userId = signInAsPlayer();
        AccountInfo newer = new AccountInfo();
        newer.setAcc("13812345678");
        newer.setToken("token-b");
        newer.setUserId("u2");
        newer.setType("ACCOUNT");
        newer.setAccountType("phone_acc_type");
        LoginManager.getInstance().getAccountManager().saveAccount(newer);
        LoginManager.getInstance().logout();

        openLogin();
        ListView list = (ListView) view("PDSDKLoginFragmentSpinner", "pd_sdk_spinner_contents");
        list.performItemClick(null, 1, 1);
        list.getAdapter().getView(0, null, list).findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_delete")).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getViewId("pd_sdk_alert_btn_ok")).performClick();
        click("PDSDKLoginFragmentSpinner", "pd_sdk_dialog_spinner_login");
        await(() -> activity.isFinishing());

        assertEquals(userId, results.get(results.size() - 1).getString("userid"));
    }

    @Test
    public void guestLogin() throws Exception {
        openLogin();
        check("PDSDKMainFragment", "pd_sdk_user_ConfirmAgreement");
        click("PDSDKMainFragment", "pd_sdk_dialog_quick");
        click("PDSDKGuestConfirmFragment", "pd_sdk_guest_save");
        await(() -> !results.isEmpty());

        assertTrue(results.get(0).getString("token").length() > 0);
        assertEquals("guest_acc_type", LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getAccountType());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsSaved() throws Exception {
        AccountServer.addAccount("player@example.com", EncryptUtils.encrypt("right-pass-1"));
        openLogin();
        click("PDSDKMainFragment", "pd_sdk_dialog_login_pwd");

        loginWithPassword("player@example.com", "wrong-pass-1");
        await(() -> view("PDSDKLoginFragment", "pd_sdk_user_login").isEnabled());

        assertTrue(results.isEmpty());
        assertTrue(LoginManager.getInstance().getAccountManager().queryAccounts(5).isEmpty());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void accountThatIsNeitherPhoneNorEmailIsNotSent() throws Exception {
        openLogin();
        click("PDSDKMainFragment", "pd_sdk_dialog_login_pwd");

        loginWithPassword("not-an-account", "right-pass-1");

        assertNull(fragment("PDLoadingDialogFragment"));
        assertEquals(context.getString(ResourcesUtil.getStringId("pd_sdk_error_account")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedPhoneStaysOnTheMainScreen() {
        openLogin();
        text("PDSDKMainFragment", "pd_sdk_dialog_user_login_phonenumber", "2381234567");
        check("PDSDKMainFragment", "pd_sdk_user_ConfirmAgreement");
        click("PDSDKMainFragment", "pd_login_phone_button");

        assertNull(fragment("PDSDKSmsCodeVerifyFragment"));
        assertEquals(context.getString(ResourcesUtil.getStringId("pd_sdk_error_phone_str")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        openLogin();
        text("PDSDKMainFragment", "pd_sdk_dialog_user_login_phonenumber", "13812345678");
        check("PDSDKMainFragment", "pd_sdk_user_ConfirmAgreement");
        click("PDSDKMainFragment", "pd_login_phone_button");
        await(() -> AccountServer.lastSmsCode("13812345678", "login") != null);
        String wrong = AccountServer.lastSmsCode("13812345678", "login").equals("000000") ? "111111" : "000000";

        text("PDSDKSmsCodeVerifyFragment", "pd_sdk_sms_code_verify_etcode", wrong);
        await(() -> loadingGone());

        assertTrue(results.isEmpty());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void guestLookupNeedsANumericId() {
        openLogin();
        click("PDSDKMainFragment", "pd_sdk_dialog_login_pwd");
        click("PDSDKLoginFragment", "pd_sdk_user_forget_guest");
        text("PDSDKLookTemporaryAccount", "pd_sdk_dialog_guest_uid", "player-1");
        text("PDSDKLookTemporaryAccount", "pd_sdk_dialog_guest_recode", "abc123");
        click("PDSDKLookTemporaryAccount", "pd_sdk_dialog_user_retrieve");

        assertNull(fragment("PDLoadingDialogFragment"));
        assertEquals(context.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_look_account_error_tips_uid")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginNeedsTheAgreement() {
        openLogin();
        ((CheckBox) view("PDSDKMainFragment", "pd_sdk_user_ConfirmAgreement")).setChecked(false);
        click("PDSDKMainFragment", "pd_sdk_dialog_quick");

        assertNull(fragment("PDSDKGuestConfirmFragment"));
        assertEquals(context.getString(ResourcesUtil.getStringId("pd_sdk_toast_please_confirm_agreement")), ShadowToast.getTextOfLatestToast());
    }

    /** A guest found again by its id and recovery code (the screen reads a reply's field under a key the code hides). */
    @Test
    public void guestLookupSignsTheGuestIn() throws Exception {
        final ApiResponse[] guest = new ApiResponse[1];
        UserAuthApi.registerGuest(context, new CaptchaParams(), new ApiClient.Callback<ApiResponse>() {
            public void onStart() { }
            public void onSuccess(int code, ApiResponse response) { guest[0] = response; }
            public void onFailed(int code, String msg, Object data) { throw new AssertionError(msg); }
        });
        await(() -> guest[0] != null);
        JSONObject lost = new JSONObject(guest[0].getData().toString());
        openLogin();
        click("PDSDKMainFragment", "pd_sdk_dialog_login_pwd");
        click("PDSDKLoginFragment", "pd_sdk_user_forget_guest");
        text("PDSDKLookTemporaryAccount", "pd_sdk_dialog_guest_uid", lost.getString("id"));
        text("PDSDKLookTemporaryAccount", "pd_sdk_dialog_guest_recode", lost.getString("recode"));
        click("PDSDKLookTemporaryAccount", "pd_sdk_dialog_user_retrieve");
        await(() -> activity.isFinishing());

        assertEquals(102, results.get(0).getInt("state_code"));
        assertEquals(lost.getString("userid"), LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getUserId());
    }

    @Test
    public void loginByTypeOpensWeChatWhichIsNotInstalled() {
        Intent intent = new Intent(context, PDSDKMainActivity.class);
        intent.putExtra("content", 1019);
        intent.putExtra("international_login", 3);
        activity = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNotNull(fragment("PDSDKLoginWithTypeFragment"));
        assertEquals(context.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_wechat")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAnswersAtTheAppsWxapiActivityAndACancelIsReported() throws Exception {
        openLogin();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Intent answer = FromWeChat.answer(activity, "WXEntryActivity", resp);
        ActivityInfo declared = context.getPackageManager().getActivityInfo(answer.getComponent(), 0);
        assertEquals(WXEntryActivity.class.getName(), declared.name);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        idle();

        assertEquals(1, results.size());
        assertTrue(!results.get(0).has("userid"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void captchaReturnsWhatItsPageReturns() throws Exception {
        Intent intent = new Intent(context, PDTencentCaptchaActivity.class);
        intent.putExtra("extraData", "scene=login");
        PDTencentCaptchaActivity captcha = Robolectric.buildActivity(PDTencentCaptchaActivity.class, intent).setup().get();
        WebView page = captcha.findViewById(ResourcesUtil.getViewId("pd_sdk_captcha_webview"));
        assertEquals(UrlConfig.getCaptchaUrl() + "?scene=login", shadowOf(page).getLastLoadedUrl());

        ((PDTencentCaptchaActivity.CaptchaJsBridge) shadowOf(page).getJavascriptInterface("pdActv"))
                .catpchaResult("{\"status\":\"verify\",\"code\":0,\"ticket\":\"t-1\",\"rand\":\"r-1\"}");

        assertTrue(captcha.isFinishing());
        assertEquals(10862, shadowOf(captcha).getResultCode());
        assertEquals("t-1", shadowOf(captcha).getResultIntent().getStringExtra("vertify_ticket"));
        assertEquals("r-1", shadowOf(captcha).getResultIntent().getStringExtra("vertify_rand"));
    }

    @Test
    public void certificationWithoutALoggedInUserClosesAtOnce() {
        Intent intent = new Intent(context, PDSDKMainActivity.class);
        intent.putExtra("content", 1017);
        activity = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        idle();

        assertTrue(activity.isFinishing());
        assertNull(fragment("PDSDKAASCertificationFragment"));
    }

    // ---- driving the screens ----

    private void openLogin() {
        Intent intent = new Intent(context, PDSDKMainActivity.class);
        intent.putExtra("content", 1001);
        activity = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        idle();
    }

    /** The player signs in with an e-mail account and its password; gives the reported user id. */
    private String signInAsPlayer() throws Exception {
        AccountServer.addAccount("player@example.com", EncryptUtils.encrypt("right-pass-1"));
        openLogin();
        click("PDSDKMainFragment", "pd_sdk_dialog_login_pwd");
        loginWithPassword("player@example.com", "right-pass-1");
        await(() -> activity.isFinishing());
        return results.get(0).getString("userid");
    }

    private void loginWithPassword(String account, String password) {
        text("PDSDKLoginFragment", "pd_sdk_edit_username", account);
        text("PDSDKLoginFragment", "pd_sdk_edit_password", password);
        check("PDSDKLoginFragment", "pd_sdk_user_ConfirmAgreement");
        click("PDSDKLoginFragment", "pd_sdk_user_login");
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private android.view.View view(String tag, String id) {
        Fragment f = fragment(tag);
        assertNotNull(tag + " not shown", f);
        return f.requireView().findViewById(ResourcesUtil.getViewId(id));
    }

    private void click(String tag, String id) {
        view(tag, id).performClick();
        idle();
    }

    private void text(String tag, String id, String text) {
        ((EditText) view(tag, id)).setText(text);
        idle();
    }

    private void check(String tag, String id) {
        ((CheckBox) view(tag, id)).setChecked(true);
    }

    private boolean loadingGone() {
        Fragment loading = fragment("PDLoadingDialogFragment");
        return loading == null || !loading.isAdded();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Volley and the screens' timers deliver, until done (15 s at most). */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
