package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.obvanix.pd.PDManager;
import com.taptap.sdk.login.TapTapAuthActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.AccountInfo;
import account.LoginManager;
import auth.OneClickLoginManager;
import auth.ResourcesUtil;
import kr.ixralio.epic7.AndroidUrls;
import kr.ixralio.epic7.AppActivity;
import kr.ixralio.epic7.ProcessStart;
import kr.ixralio.epic7dev.wxapi.FromWeChat;
import kr.ixralio.zlongsdk.SuperZlong;
import login.UrlConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AccountServer;
import server.OpenPlatformServer;

/**
 * Logging in through another platform as the game does it: the game started, ZlongLogin opens the
 * SDK's login (PDSDKMainActivity, content 1001, MainLoginDialog), the player picks the platform,
 * the platform's app (played here through its SDK or stand-in) answers, and the account server and
 * the platform's user-info service (stand-ins on loopback) sign the player in. What the game's Lua
 * side receives is what its stand-in prints to System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private String channelAccountUrl;
    private Application app;
    private AppActivity game;
    private PDSDKMainActivity login;

    @Before
    public void startGame() throws Exception {
        stdout = System.out;
        // the platforms' user-info services, named by their https hosts in AccountApi
        AndroidUrls.pointAt(OpenPlatformServer.start(), "api.weixin.qq.com", "graph.qq.com");
        app = RuntimeEnvironment.getApplication();
        ProcessStart.createProviders(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        game = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        for (int i = 0; i < 100 && SuperZlong.getInitializeState() == 0; i++) {
            idle();
        }
        // the channel's debug_account_url names a fixed port; any free one serves as well
        channelAccountUrl = UrlConfig.accountUrlOverride;
        UrlConfig.accountUrlOverride = "http://127.0.0.1:" + AccountServer.start(0);
        System.setOut(new PrintStream(printed, true, "UTF-8"));
    }

    @After
    public void stop() {
        System.setOut(stdout);
        UrlConfig.accountUrlOverride = channelAccountUrl;
        AccountServer.stop();
        OpenPlatformServer.stop();
    }

    @Test
    public void weChatLogin() throws Exception {
        install("com.tencent.mm");
        openLogin();
        choose("pd_sdk_dialog_login_wx");

        weChatAnswers();

        JSONObject event = loginEvent();
        AccountInfo saved = LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0);
        assertEquals("wx_acc_type", saved.getAccountType());
        assertEquals("weixin_" + saved.getUserId(), saved.getAcc());
        assertEquals(300, event.getInt("state_code"));
        assertEquals(saved.getUserId(), event.getString("oid"));
        assertTrue(login.isFinishing());
    }

    /** An account without a real name, when the server asks for one, is certified on the way in. */
    @Test
    public void weChatLoginThatNeedsARealNameCompletesOnTheCertificationScreen() throws Exception {
        AccountServer.setRealNameRequired(true);
        install("com.tencent.mm");
        openLogin();
        choose("pd_sdk_dialog_login_wx");
        weChatAnswers();

        for (int i = 0; i < 250 && fragment("PDSDKCertificationFragment") == null; i++) {
            idle();
        }
        View screen = fragment("PDSDKCertificationFragment").requireView();
        ((EditText) screen.findViewById(ResourcesUtil.getViewId("pd_sdk_certification_name_editText"))).setText("Li Lei");
        ((EditText) screen.findViewById(ResourcesUtil.getViewId("pd_sdk_certification_cid_edit"))).setText("11010519491231002X");
        screen.findViewById(ResourcesUtil.getViewId("pd_sdk_certification_submit_button")).performClick();

        JSONObject event = loginEvent();
        assertEquals(300, event.getInt("state_code"));
        assertEquals(LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getUserId(), event.getString("oid"));
    }

    @Test
    public void qqLogin() throws Exception {
        install("com.tencent.mobileqq");
        openLogin();
        choose("pd_sdk_dialog_login_qq");

        qqAnswers();

        JSONObject event = loginEvent();
        AccountInfo saved = LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0);
        assertEquals("qq_acc_type", saved.getAccountType());
        assertEquals("qq_" + saved.getUserId(), saved.getAcc());
        assertEquals(300, event.getInt("state_code"));
        assertEquals(saved.getUserId(), event.getString("oid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void withoutQqItsLoginGoesToTheQrCode() throws Exception {
        openLogin();
        choose("pd_sdk_dialog_login_qq");

        assertEquals("qq", fragment("PDSDKThirdLoginByQrCodeFragment").requireArguments().getString("login_way"));
    }

    /**
     * Weibo's served SDK starts only a Weibo app signed with Weibo's own certificate, which no
     * stand-in can present; without one it reports an error, which the login screen answers so.
     */
    @Test
    public void withoutWeiboItsLoginAsksToInstallIt() throws Exception {
        openLogin();
        choose("pd_sdk_dialog_login_sina");

        assertEquals("请安装微博客户端进行登录", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void tapTapLoginFromTheMainScreen() throws Exception {
        openLogin();
        assertEquals(View.VISIBLE, view("pd_sdk_dialog_login_taptap").getVisibility());
        choose("pd_sdk_dialog_login_taptap");

        authorizeOnTapTap();

        JSONObject event = loginEvent();
        assertEquals(300, event.getInt("state_code"));
        assertEquals("taptap_acc_type", LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getAccountType());
    }

    /** A TapTap login whose token the server no longer knows is offered again, on the re-login screen. */
    @Test
    public void expiredTapTapLoginSignsInAgainWithTapTap() throws Exception {
        LoginManager.getInstance().saveLogin("taptap_player", "expired-token", "100001", "ACCOUNT", "taptap_acc_type");
        openLogin();
        for (int i = 0; i < 250 && fragment("PDSDKWechatReLoginFragment") == null; i++) {
            idle();
        }
        fragment("PDSDKWechatReLoginFragment").requireView()
                .findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_login_taptap")).performClick();
        idle();

        authorizeOnTapTap();

        JSONObject event = loginEvent();
        AccountInfo saved = LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0);
        assertEquals("taptap_acc_type", saved.getAccountType());
        assertEquals(300, event.getInt("state_code"));
        assertEquals(saved.getUserId(), event.getString("oid"));
    }

    /** PDManager.login(activity, bundle, type): as a guest, then with TapTap (screens that read a reply's field under a key the code hides), then by the saved token. */
    @Test
    public void loginByTypeAsGuestThenWithTapTap() throws Exception {
        PDManager.getInstance().login(game, new Bundle(), 1);
        // the player consents to the privacy policy first
        ((Button) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getViewId("pd_sdk_btn_commit"))).performClick();
        // each screen is destroyed once it finished, as Android does (the screen keeps a static flag until then)
        ActivityController<PDSDKMainActivity> screen = loginByTypeScreen();
        JSONObject guest = loginEvent();
        screen.destroy();
        assertEquals(300, guest.getInt("state_code"));
        assertEquals("guest_acc_type", LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getAccountType());

        printed.reset();
        PDManager.getInstance().login(game, new Bundle(), 6);
        screen = loginByTypeScreen();
        authorizeOnTapTap();
        JSONObject taptap = loginEvent();
        screen.destroy();
        AccountInfo saved = LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0);
        assertEquals("taptap_acc_type", saved.getAccountType());
        assertEquals(saved.getUserId(), taptap.getString("oid"));

        // type 0 signs the newest saved account in again by its token, and no guest besides
        printed.reset();
        PDManager.getInstance().login(game, new Bundle(), 0);
        screen = loginByTypeScreen();
        JSONObject auto = loginEvent();
        for (int i = 0; i < 25; i++) {
            idle();
        }
        screen.destroy();
        assertEquals(saved.getUserId(), auto.getString("oid"));
        assertEquals(1, printed.toString(StandardCharsets.UTF_8).split("\\[lua\\] onZlongLogin ").length - 1);
        assertEquals("taptap_acc_type", LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getAccountType());
    }

    /** The login by type reports a TapTap sign-in the player cancels and a guest login the server can't answer, and closes. */
    @Test
    public void loginByTypeReportsACancelledTapTapAndAFailedGuestLogin() throws Exception {
        PDManager.getInstance().login(game, new Bundle(), 6);
        ((Button) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getViewId("pd_sdk_btn_commit"))).performClick();
        ActivityController<PDSDKMainActivity> screen = loginByTypeScreen();
        TapTapAuthActivity taptap = Robolectric.buildActivity(TapTapAuthActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        findButton(taptap, "Cancel").performClick();
        assertEquals(301, loginEvent().getInt("state_code"));
        assertTrue(login.isFinishing());
        screen.destroy();

        printed.reset();
        AccountServer.stop();
        PDManager.getInstance().login(game, new Bundle(), 1);
        screen = loginByTypeScreen();
        assertEquals(301, loginEvent().getInt("state_code"));
        assertTrue(login.isFinishing());
        screen.destroy();
    }

    /** The SIM's number signs in with one click when the main login screen opens. */
    @Test
    public void oneClickPhoneLogin() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800001234");
        OneClickLoginManager.getInstance().init(app);
        idle();
        openLogin();
        Intent page = null;
        for (int i = 0; i < 50 && page == null; i++) {
            idle();
            page = shadowOf(login).getNextStartedActivity();
        }
        LoginAuthActivity onePage = Robolectric.buildActivity(LoginAuthActivity.class, page).setup().get();
        tapOnPage(onePage.getWindow().getDecorView(), "Login");

        JSONObject event = loginEvent();
        AccountInfo saved = LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0);
        assertEquals("phone_acc_type", saved.getAccountType());
        assertEquals("13800001234", saved.getAcc());
        assertEquals(300, event.getInt("state_code"));
        assertEquals(saved.getUserId(), event.getString("oid"));
    }

    // ---- the platforms' apps ----

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat gets the SDK's auth request and answers the app's wxapi activity with a code. */
    private void weChatAnswers() throws Exception {
        Intent toWeChat = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        resp.state = req.state;
        Intent answer = FromWeChat.answer(game, "WXEntryActivity", resp);
        Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).setup();
    }

    /** The player authorises the game on TapTap's page. */
    private void authorizeOnTapTap() {
        Intent page = shadowOf(login).getNextStartedActivity();
        TapTapAuthActivity taptap = Robolectric.buildActivity(TapTapAuthActivity.class, page).setup().get();
        findButton(taptap, "Authorize").performClick();
    }

    /** The QQ app, started for its login, signs the player in and hands back QQ's response. */
    private void qqAnswers() throws Exception {
        ShadowActivity.IntentForResult toQq = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());
        JSONObject response = new JSONObject().put("ret", 0).put("openid", "qq-openid-1")
                .put("access_token", "qq-token-1").put("expires_in", "7776000");
        shadowOf(login).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", response.toString()));
    }

    // ---- the game and the login screens ----

    private void openLogin() throws Exception {
        SuperZlong.asyncCallZlongAPI("ZlongLogin", "{}");
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            idle();
            started = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(1001, started.getIntExtra("content", 0));
        login = Robolectric.buildActivity(PDSDKMainActivity.class, started).setup().get();
        idle();
    }

    /** The login screen that the game's login by type opened, once the type's login ran. */
    private ActivityController<PDSDKMainActivity> loginByTypeScreen() {
        ActivityController<PDSDKMainActivity> screen = Robolectric.buildActivity(PDSDKMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        login = screen.get();
        // the screen starts the type's login 50 ms after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    /** The player ticks the agreement and taps the platform on the main login screen. */
    private void choose(String id) {
        ((CheckBox) view("pd_sdk_user_ConfirmAgreement")).setChecked(true);
        view(id).performClick();
        idle();
    }

    private static Button findButton(Activity page, String text) {
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button && text.equals(((Button) root.getChildAt(i)).getText().toString())) {
                return (Button) root.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    private android.view.View view(String id) {
        Fragment main = fragment("PDSDKMainFragment");
        assertNotNull("no main login screen", main);
        return main.requireView().findViewById(ResourcesUtil.getViewId(id));
    }

    private Fragment fragment(String tag) {
        return login.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the Lua side has received onZlongLogin; returns its JSON. */
    private JSONObject loginEvent() throws Exception {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            idle();
            for (String line : printed.toString(StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("[lua] onZlongLogin ")) {
                    events.add(line.substring("[lua] onZlongLogin ".length()));
                }
            }
        }
        assertEquals(printed.toString(StandardCharsets.UTF_8), 1, events.size());
        return new JSONObject(events.get(0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Ticks the page's agreement and taps the button with the text. */
    private static boolean tapOnPage(View view, String text) {
        if (view instanceof CheckBox && !((CheckBox) view).isChecked()) {
            view.performClick();
        }
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapOnPage(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
