package com.obvanix.pd.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.config.PDInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import login.UrlConfig;
import server.AccountServer;

/**
 * QR login as the game starts it (ChannelAccessImpl.doStartQRLogin -> PDManager.doStartQRLogin)
 * against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PdQrcodeTest {
    private static final String KEY = "test-protocol-key";
    private final List<JSONObject> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        int port = AccountServer.start(0, KEY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDInfo info = new PDInfo();
        info.setAppKey("epic7dev");
        info.setChannelId("1000000001");
        info.setVerifyCodePublicKey(KEY);
        // as ChannelAccessImpl points the account and login-centre hosts (debug_account_url,
        // debug_center_url)
        PDManager.getInstance().setLoginDomain("http://127.0.0.1:" + port);
        PDManager.getInstance().setLogincenter("http://127.0.0.1:" + port);
        PDManager.getInstance().init(activity, info, result -> {
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(result, e);
            }
        });
        results.clear();
    }

    @After
    public void tearDown() {
        AccountServer.stop();
        UrlConfig.accountUrlOverride = "";
        UrlConfig.passportUrlOverride = "";
    }

    @Test
    public void scannedCodeOpensTheConfirmScreen() {
        String uuid = AccountServer.newQrCode();

        PDManager.getInstance().doStartQRLogin(activity, scan(uuid));
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(PDSDKMainActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(1011, opened[0].getIntExtra("content", 0));
        assertEquals(uuid, opened[0].getStringExtra("uuid"));
        assertEquals("scanned", AccountServer.qrState(uuid));
    }

    @Test
    public void unknownCodeReportsQrFailure() throws Exception {
        PDManager.getInstance().doStartQRLogin(activity, scan("not-a-code"));
        await(() -> !results.isEmpty());

        assertEquals(114, results.get(0).getInt("state_code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static Bundle scan(String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("customParam", "{}");
        return bundle;
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
