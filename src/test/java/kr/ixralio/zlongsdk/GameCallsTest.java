package kr.ixralio.zlongsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Base.PDBaseWebActivity;
import com.obvanix.pd.UI.FloatWindows.FloatWindowConfig;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.share.PDShareInfo;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PolicyUtil;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import account.LoginManager;
import auth.ResourcesUtil;
import kr.ixralio.epic7.AppActivity;
import kr.ixralio.epic7.ProcessStart;
import kr.ixralio.epic7dev.wxapi.FromWeChat;
import kr.ixralio.epic7dev.wxapi.WXEntryActivity;
import kr.ixralio.epic7dev.wxapi.WXPayEntryActivity;
import login.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.AccountServer;

/**
 * The game's calls into the SDK as the game makes them: the launcher starts, the SDK reports init
 * (400), then the scripts call SuperZlong.asyncCallZlongAPI(name, json). What the game's Lua side
 * receives is what its stand-in (stubs/native/cocos2dlua.c) prints to System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Application app;
    private AppActivity activity;

    @Before
    public void startGame() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProcessStart.createProviders(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        for (int i = 0; i < 100 && SuperZlong.getInitializeState() == 0; i++) {
            idle();
        }
        assertEquals(400, SuperZlong.getInitializeState());
        stdout = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
    }

    @After
    public void stop() {
        System.setOut(stdout);
        AccountServer.stop();
    }

    // ---- exit ----

    @Test
    public void exitAndExitGameReachTheGameAsExit() throws Exception {
        SuperZlong.asyncCallZlongAPI("ZlongExit", "");
        SuperZlong.asyncCallZlongAPI("ZlongExitGame", "");

        List<JSONObject> events = events("onZlongExit", 2);
        assertEquals(1103, events.get(0).getInt("state_code"));
        assertEquals(1103, events.get(1).getInt("state_code"));
    }

    // ---- role data ----

    @Test
    public void startGameHandsTheRoleToTheSdk() throws Exception {
        JSONObject role = new JSONObject().put("RoleId", "r-7").put("GameUid", "g-1").put("RoleLevel", "12")
                .put("ServerId", "3").put("ServerName", "S3").put("RoleName", "Ras").put("Balance", 50)
                .put("PartyName", "Knights").put("VipLevel", 2).put("RoleCreateTime", 1700000000L);
        SuperZlong.asyncCallZlongAPI("ZlongStartGame", role.toString());
        idle();

        PDGanmeInfo info = PDManager.getInstance().getPdGameInfo();
        assertEquals("r-7", info.getRoleId());
        assertEquals("Ras", info.getRolename());
        assertEquals("12", info.getRoleLevel());
        assertEquals("S3", info.getServerName());
        assertEquals(50, info.getBalance());
        assertEquals(2, info.getVipLevel());
        assertEquals("Knights", info.getPartyName());
    }

    @Test
    public void createRoleThenLevelUpUpdateTheSdksRole() throws Exception {
        JSONObject role = new JSONObject().put("RoleId", "r-8").put("RoleName", "Vildred").put("RoleLevel", "1")
                .put("GameUid", "g-2").put("ServerId", "4").put("ServerName", "S4").put("Balance", 0)
                .put("PartyName", "").put("VipLevel", 0).put("PushInfo", "").put("RoleCreateTime", 1700000001L);
        setExtData("CreateRole", role);
        assertEquals("r-8", PDManager.getInstance().getPdGameInfo().getRoleId());
        assertEquals("1", PDManager.getInstance().getPdGameInfo().getRoleLevel());

        setExtData("RoleLevelUp", role.put("RoleLevel", "2"));
        assertEquals("2", PDManager.getInstance().getPdGameInfo().getRoleLevel());
        assertEquals("Vildred", PDManager.getInstance().getPdGameInfo().getRolename());
    }

    @Test
    public void createRoleMissingAKeyLeavesTheRoleAsItWas() throws Exception {
        String before = PDManager.getInstance().getPdGameInfo().getRoleId();
        setExtData("CreateRole", new JSONObject().put("RoleId", "r-9").put("RoleName", "Kise"));

        assertEquals(before, PDManager.getInstance().getPdGameInfo().getRoleId());
    }

    @Test
    public void cleanPrivacyForgetsTheConsentAndClosesTheGame() throws Exception {
        PolicyUtil.getInstance().setPolicyComfirmed();
        setExtData("cleanPrivacy", new JSONObject());

        assertFalse(PolicyUtil.getInstance().isPolicyComfirmed());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---- event log ----

    @Test
    public void gameEventGoesToTheEventLog() throws Exception {
        SuperZlong.asyncCallZlongAPI("ZlongGameEventLog", new JSONObject().put("eventID", "30.1").put("remark", "stage 3").toString());
        idle();

        assertTrue(ShadowLog.getLogsForTag("MBILog").stream().anyMatch(l -> l.msg.equals("event 30.1 remark stage 3")));
    }

    // ---- store review ----

    @Test
    public void reviewOpensTheTapTapReviewPage() throws Exception {
        PackageInfo taptap = new PackageInfo();
        taptap.packageName = "com.taptap";
        shadowOf(app.getPackageManager()).installPackage(taptap);

        SuperZlong.asyncCallZlongAPI("ZlongDoOpenRequestReview", "");
        idle();

        List<String> opened = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(started.getPackage() + " " + started.getDataString());
        }
        assertTrue(opened.toString(), opened.contains("com.taptap taptap://taptap.com/review?package=" + app.getPackageName()));
    }

    // ---- product list and notice node (the activity server: act_url of common.properties) ----

    @Test
    public void productListComesFromTheServer() throws Exception {
        startServer("act_url");
        AccountServer.setProductList("epic7dev", "1000000001",
                "[{\"goodsId\":\"gem_60\",\"goodsName\":\"60 gems\",\"goodsPrice\":6.0}]");

        SuperZlong.asyncCallZlongAPI("ZlongGetProductList", "");

        JSONObject event = events("onZlongGetProductList", 1).get(0);
        assertEquals(800, event.getInt("state_code"));
        JSONArray products = event.getJSONObject("data").getJSONArray("data");
        assertEquals("gem_60", products.getJSONObject(0).getString("goodsId"));
    }

    @Test
    public void productListWithoutTheServerFails() throws Exception {
        SuperZlong.asyncCallZlongAPI("ZlongGetProductList", "");

        assertEquals(801, events("onZlongGetProductList", 1).get(0).getInt("state_code"));
    }

    @Test
    public void productListTheServerRefusesFails() throws Exception {
        startServer("act_url");

        SuperZlong.asyncCallZlongAPI("ZlongGetProductList", "");

        assertEquals(801, events("onZlongGetProductList", 1).get(0).getInt("state_code"));
    }

    @Test
    public void noticeNodeStateComesFromTheServer() throws Exception {
        startServer("act_url");
        AccountServer.setNoticeNode("epic7dev", "n-5", 1);

        SuperZlong.asyncCallZlongAPI("ZlongGetNoticeNodeState", new JSONObject().put("mode", 0).put("notice_id", "n-5").toString());

        JSONObject event = events("onZlongRequestNoticeNode", 1).get(0);
        assertEquals(2400, event.getInt("state_code"));
        JSONObject node = event.getJSONObject("data").getJSONObject("data");
        assertEquals("n-5", node.getString("notice_id"));
        assertEquals(1, node.getInt("state"));
    }

    // ---- login and the float ball ----

    @Test
    public void loginAfterConsentingCarriesTheDeviceId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        guestLogin();

        assertEquals("a1b2c3", events("onZlongLogin", 1).get(0).getString("deviceid"));
    }

    @Test
    public void floatBallShowsWhenTheGameStartsOpensTheMemberPageAndGoesAtLogout() throws Exception {
        guestLogin();
        // the player has opened the member page before, which shows the ball from then on
        FloatWindowConfig.setFloatWindowEnabled(app, events("onZlongLogin", 1).get(0).getString("oid"), true);
        startRole();
        View ball = window("pd_sdk_floatwindow_small_imageView");
        assertEquals(View.VISIBLE, ball.getVisibility());

        ball.findViewById(ResourcesUtil.getViewId("pd_sdk_floatwindow_small_imageView")).performClick();
        started(PDFloatWebActivity.class);
        SuperZlong.asyncCallZlongAPI("ZlongLogout", "");
        idle();
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void floatBallShowsTheBubbleTheServerHoldsForThePlayer() throws Exception {
        guestLogin();
        AccountServer.setPopup("epic7dev", events("onZlongLogin", 1).get(0).getString("oid"), "A gift is waiting", true);
        startRole();
        // the member page was never opened: only the server's forced bubble shows the ball
        for (int i = 0; i < 100 && window("pop_textView").getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        assertEquals(View.VISIBLE, window("pd_sdk_floatwindow_small_imageView").getVisibility());
        assertEquals("A gift is waiting", ((TextView) window("pop_textView").findViewById(ResourcesUtil.getViewId("pop_textView"))).getText().toString());
    }

    // ---- logout ----

    @Test
    public void logoutReachesTheGameAndClearsTheSavedLogin() throws Exception {
        LoginManager.getInstance().saveLogin("player@example.com", "tok-1", "100001", "ACCOUNT", "email_acc_type");

        SuperZlong.asyncCallZlongAPI("ZlongLogout", "");

        assertEquals(200, events("onZlongLogout", 1).get(0).getInt("state_code"));
        assertEquals(0, LoginManager.getInstance().getAccountManager().queryAccounts(5).get(0).getState());
        assertEquals("0", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_STATE));
    }

    // ---- pay ----

    @Test
    public void payOpensTheCashierWithTheGoodsAndTheServersChannels() throws Exception {
        startServer("debug_account_url");
        SuperZlong.asyncCallZlongAPI("ZlongPay", new JSONObject().put("goodsName", "60 gems").put("goodsNumber", 1)
                .put("goodsId", "gem_60").put("goodsRegisterId", "r-60").put("goodsPrice", 6.0).put("customparams", "order-1").toString());

        Intent cashier = started(PDSDKMainActivity.class);
        assertEquals(1010, cashier.getIntExtra("content", 0));
        PDPayItem goods = (PDPayItem) cashier.getSerializableExtra("pdpayItem");
        assertEquals("60 gems", goods.getGoodsName());
        assertEquals(6.0, goods.getGoodsPrice(), 0);
        assertEquals("order-1", goods.getCallbackInfo());
        assertEquals(6, ((List<?>) cashier.getSerializableExtra("datas")).size());

        // no role has started yet: backing out of the cashier still reaches the game
        PDSDKMainActivity page = Robolectric.buildActivity(PDSDKMainActivity.class, cashier).setup().get();
        idle();
        page.getSupportFragmentManager().findFragmentByTag("PDSDKPayMainFragment").requireView()
                .findViewById(ResourcesUtil.getViewId("pay_back")).performClick();
        assertEquals(102, events("onZlongPay", 1).get(0).getInt("state_code"));
    }

    @Test
    public void weChatPayReachesWeChatAndItsAnswerEndsThePay() throws Exception {
        startServer("debug_account_url");
        installWeChat();
        startRole();
        SuperZlong.asyncCallZlongAPI("ZlongPay", new JSONObject().put("goodsName", "60 gems").put("goodsNumber", 1)
                .put("goodsId", "gem_60").put("goodsRegisterId", "r-60").put("goodsPrice", 6.0).put("customparams", "order-1").toString());
        PDSDKMainActivity cashier = Robolectric.buildActivity(PDSDKMainActivity.class, started(PDSDKMainActivity.class)).setup().get();
        idle();
        View page = cashier.getSupportFragmentManager().findFragmentByTag("PDSDKPayMainFragment").requireView();
        GridView ways = page.findViewById(ResourcesUtil.getViewId("gv"));
        ways.getAdapter().getView(0, null, ways).findViewById(ResourcesUtil.getViewId("llSelect")).performClick(); // wechat
        page.findViewById(ResourcesUtil.getViewId("tvConfirmPay")).performClick();

        PayReq req = new PayReq();
        req.fromBundle(started("com.tencent.mm").getExtras());
        assertEquals(PDManager.getInstance().getPdInfo().getWxKey(), req.appId);
        assertEquals(AccountServer.orders().get(0).get("order_id"), req.prepayId);
        PayResp resp = new PayResp();
        resp.prepayId = req.prepayId;
        Robolectric.buildActivity(WXPayEntryActivity.class, FromWeChat.answer(activity, "WXPayEntryActivity", resp)).setup();
        assertEquals(100, events("onZlongPay", 1).get(0).getInt("state_code"));
    }

    // ---- share ----

    @Test
    public void weChatShareWithoutWeChatIsReportedFailed() throws Exception {
        share(PDShareInfo.SharePlatform.WECHAT_PLATFORM.ordinal(), "");

        assertEquals(1201, events("onZlongDoShare", 1).get(0).getInt("state_code"));
    }

    @Test
    public void weChatShareReachesWeChatAndItsAnswerIsReportedShared() throws Exception {
        installWeChat();
        share(PDShareInfo.SharePlatform.WECHAT_PLATFORM.ordinal(), "");

        SendMessageToWX.Req req = new SendMessageToWX.Req(started("com.tencent.mm").getExtras());
        assertEquals("Join me", req.message.description);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = req.transaction;
        Robolectric.buildActivity(WXEntryActivity.class, FromWeChat.answer(activity, "WXEntryActivity", resp)).setup();
        assertEquals(1200, events("onZlongDoShare", 1).get(0).getInt("state_code"));
    }

    @Test
    public void forumShareUploadsTheImageAndIsReportedShared() throws Exception {
        startServer("act_url");
        File image = new File(app.getFilesDir(), "shot.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        share(PlatformGame.SHARE_PLATFORM_BBS, image.getPath());

        assertEquals(1200, events("onZlongDoShare", 1).get(0).getInt("state_code"));
        File[] stored = new File(app.getFilesDir(), "cos/epic7dev/ap-local/sns").listFiles();
        assertEquals(1, stored.length);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored[0].toPath()));
    }

    // ---- web pages ----

    @Test
    public void generalWebviewOpensThePageOfItsAction() throws Exception {
        startRole();
        SuperZlong.asyncCallZlongAPI("ZlongGeneralWebview", new JSONObject().put("title", "Notice").put("action", "notice").toString());

        String url = pageUrl(PlatformBaseWebActivity.class);
        assertTrue(url, url.startsWith(UrlConfig.getWebHost() + "/html/dispatch/list.html?action=notice&"));
    }

    @Test
    public void stickFaceOpensItsPage() throws Exception {
        startRole();
        SuperZlong.asyncCallZlongAPI("ZlongOpenStickFaceWebView", "");

        String url = pageUrl(PDBaseWebActivity.class);
        assertTrue(url, url.startsWith(UrlConfig.getWebHost() + "/html/dispatch/list.html?action=stickFace&"));
    }

    @Test
    public void userCenterOpensTheMemberPageOfTheRole() throws Exception {
        startRole();
        SuperZlong.asyncCallZlongAPI("ZlongOpenUserCenter", "");

        String url = pageUrl(PDFloatWebActivity.class);
        assertTrue(url, url.startsWith(UrlConfig.getMemberUrl() + "/profile_ball.obvanix?action=index&"));
        assertTrue(url, url.contains("&roleid=r-7&") && url.contains("&gamename=Ras&"));
    }

    // ---- helpers ----

    /** The player ticks the agreement on the login screen ZlongLogin opens and logs in as a guest. */
    private void guestLogin() throws Exception {
        startServer("debug_account_url");
        SuperZlong.asyncCallZlongAPI("ZlongLogin", "{}");
        PDSDKMainActivity login = Robolectric.buildActivity(PDSDKMainActivity.class, started(PDSDKMainActivity.class)).setup().get();
        tap(login, "PDSDKMainFragment", "pd_sdk_user_ConfirmAgreement");
        tap(login, "PDSDKMainFragment", "pd_sdk_dialog_quick");
        tap(login, "PDSDKGuestConfirmFragment", "pd_sdk_guest_save");
    }

    private static void tap(PDSDKMainActivity screen, String fragment, String id) throws Exception {
        idle();
        screen.getSupportFragmentManager().findFragmentByTag(fragment).requireView().findViewById(ResourcesUtil.getViewId(id)).performClick();
    }

    /** The window the SDK added over the game that holds the view (the float ball, its bubble). */
    private View window(String id) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (root.findViewById(ResourcesUtil.getViewId(id)) != null) {
                return root;
            }
        }
        throw new AssertionError("no window with " + id);
    }

    /**
     * WeChat as installed on a phone: signed with WeChat's certificate (public; the OpenSDK holds it
     * and, for an API created with checkSignature, as PDShare's is, compares the installed app's
     * signature with it in WXApiImplComm.validateAppSignature), naming in its metadata the activity
     * that takes pay requests.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(WECHAT_CERTIFICATE)};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private static void share(int platform, String imagePath) throws Exception {
        SuperZlong.asyncCallZlongAPI("ZlongDoShare", new JSONObject().put("Title", "Epic").put("Text", "Join me")
                .put("Url", "").put("ImagePath", imagePath).put("shareType", 0).put("sharePlatform", platform).toString());
    }

    private void startRole() throws Exception {
        SuperZlong.asyncCallZlongAPI("ZlongStartGame", new JSONObject().put("RoleId", "r-7").put("GameUid", "g-1")
                .put("RoleLevel", "12").put("ServerName", "S3").put("RoleName", "Ras").toString());
        idle();
    }

    /** The next activity the SDK started of the given class (waiting for a reply to come first). */
    private Intent started(Class<? extends Activity> type) throws Exception {
        return started(type.getName());
    }

    /** The next activity started of the class or the package (e.g. WeChat's) named. */
    private Intent started(String name) throws Exception {
        List<String> others = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && (name.equals(next.getComponent().getClassName())
                        || name.equals(next.getComponent().getPackageName()))) {
                    return next;
                }
                others.add(String.valueOf(next));
            }
        }
        throw new AssertionError(name + " not started; started: " + others);
    }

    /** Starts the page activity the call opened; returns the URL its WebView loaded. */
    private String pageUrl(Class<? extends Activity> type) throws Exception {
        Activity page = Robolectric.buildActivity(type, started(type)).setup().get();
        WebView web = page.findViewById(ResourcesUtil.getViewId("pd_sdk_user_center_webview"));
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    private void setExtData(String type, JSONObject data) throws Exception {
        SuperZlong.asyncCallZlongAPI("ZlongDoSetExtData", new JSONObject().put("type", type).put("data", data.toString()).toString());
        idle();
    }

    /** The account server stand-in (which also answers the activity and pay paths) where a channel setting points. */
    private static void startServer(String channelParam) throws Exception {
        AccountServer.start(Uri.parse(PlatformConfig.getChannelParam(channelParam)).getPort());
    }

    /** Waits until the Lua side has received the event count times; returns the JSON of each. */
    private List<JSONObject> events(String name, int count) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < 250 && events.size() < count; i++) {
            idle();
            events.clear();
            for (String line : printed.toString(StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("[lua] " + name + " ")) {
                    events.add(new JSONObject(line.substring(("[lua] " + name + " ").length())));
                }
            }
        }
        assertEquals(printed.toString(StandardCharsets.UTF_8), count, events.size());
        return events;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
