package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.qrcode.PdQrcode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import auth.ResourcesUtil;
import server.AccountServer;

/** A QR code scanned in the game (content 1011): the confirm screen, then the login centre. */
@RunWith(RobolectricTestRunner.class)
public class QrLoginConfirmTest {
    private UiOtherSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new UiOtherSupport();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** Scans a new code of the login page; returns the confirm screen the SDK opens for it. */
    private PDSDKMainActivity scan(String uuid) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle scanned = new Bundle();
        scanned.putString("uuid", uuid);
        scanned.putString("customParam", "{\"server\":\"1\"}");
        PdQrcode.PdhandleqrcodeConfirm(game, scanned);
        Intent[] started = new Intent[1];
        UiOtherSupport.await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        PDSDKMainActivity activity = Robolectric.buildActivity(PDSDKMainActivity.class, started[0]).setup().get();
        UiOtherSupport.idle();
        return activity;
    }

    private int lastCode() throws Exception {
        return new JSONObject(sdk.results.get(sdk.results.size() - 1)).getInt("state_code");
    }

    @Test
    public void confirmedCodeLogsTheOtherDeviceIn() throws Exception {
        JSONObject account = sdk.loggedInAccount("qr@example.com");
        Bundle login = new Bundle();
        login.putString("userid", account.getString("userid"));
        login.putString("token", account.getString("token"));
        login.putString("account_id", "qr@example.com");
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);
        sdk.results.clear();
        String uuid = AccountServer.newQrCode();

        PDSDKMainActivity activity = scan(uuid);
        UiOtherSupport.shown(activity, "PDSDKQrcodeLoginFragment").getView()
                .findViewById(ResourcesUtil.getViewId("pd_sdk_qrcode_confirm_ok")).performClick();

        UiOtherSupport.await(() -> !sdk.results.isEmpty());
        assertEquals(113, lastCode());
        assertEquals("login", AccountServer.qrState(uuid));
    }

    @Test
    public void cancelledConfirmIsReportedAndLogsNobodyIn() throws Exception {
        String uuid = AccountServer.newQrCode();
        PDSDKMainActivity activity = scan(uuid);
        UiOtherSupport.shown(activity, "PDSDKQrcodeLoginFragment").getView()
                .findViewById(ResourcesUtil.getViewId("pd_sdk_qrcode_confirm_canel")).performClick();

        assertEquals(115, lastCode());
        assertEquals("scanned", AccountServer.qrState(uuid));
    }
}
