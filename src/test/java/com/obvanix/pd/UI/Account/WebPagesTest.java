package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.PDBaseWebActivity;
import com.obvanix.pd.config.PDGanmeInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.LoginManager;
import auth.ResourcesUtil;
import login.UrlConfig;

/** The SDK's web pages: a general page with its "pdActv" bridge, and the user centre (content 1003). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private UiOtherSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new UiOtherSupport();
        PDGanmeInfo role = new PDGanmeInfo("100001", "tok-1", "1000000001");
        role.setRolename("Hero");
        role.setServerName("S1");
        role.setPartyName("Guild");
        PDManager.getInstance().setPdGameInfo(role);
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void generalPageLoadsTheSignedUrlAndItsBridgeClosesIt() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().callwebview(game, "agreement");
        Intent started = shadowOf(game).getNextStartedActivity();
        PDBaseWebActivity page = Robolectric.buildActivity(PDBaseWebActivity.class, started).setup().get();

        WebView web = page.findViewById(ResourcesUtil.getViewId("pd_sdk_user_center_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlConfig.getWebHost() + "/html/dispatch/list.html?action=agreement&"));
        assertTrue(url, url.contains("&userid=100001&") && url.contains("&sign="));

        Object bridge = shadowOf(web).getJavascriptInterface("pdActv");
        bridge.getClass().getMethod("cancel").invoke(bridge);
        assertTrue(page.isFinishing());
    }

    @Test
    public void userCentreShowsTheSavedAccountsPage() {
        LoginManager.getInstance().saveLogin("centre@example.com", "tok-9", "100009", "ACCOUNT", "email_acc_type");
        PDSDKMainActivity activity = sdk.open(1003, new Bundle());

        WebView web = UiOtherSupport.shown(activity, "PDSDKUserCenterFragment").getView()
                .findViewById(ResourcesUtil.getViewId("pd_sdk_user_center_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlConfig.getMemberUrl() + "/profile.obvanix?action=index&userid=100009&"));
        assertTrue(url, url.contains("&token=tok-9&"));
        assertNotNull(shadowOf(web).getJavascriptInterface("pd"));
    }

    @Test
    public void userCentreWithoutALoginIsReportedFailed() throws Exception {
        sdk.open(1003, new Bundle());

        assertEquals(107, new JSONObject(sdk.results.get(0)).getInt("state_code"));
    }
}
