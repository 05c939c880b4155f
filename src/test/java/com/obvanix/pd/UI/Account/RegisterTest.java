package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import account.LoginManager;
import auth.ResourcesUtil;
import server.AccountServer;

/** Registering by phone and by e-mail, and recovering a password, from the login screens' routes. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private UiOtherSupport sdk;
    private PDSDKMainActivity activity;

    @Before
    public void setUp() throws Exception {
        sdk = new UiOtherSupport();
        activity = sdk.open(0, new Bundle());
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private Fragment route(String name) {
        activity.changeDialogFragment(name, new Bundle());
        return UiOtherSupport.shown(activity, name);
    }

    private static void type(Fragment screen, String id, String text) {
        ((EditText) screen.getView().findViewById(ResourcesUtil.getViewId(id))).setText(text);
    }

    private static void click(Fragment screen, String id) {
        screen.getView().findViewById(ResourcesUtil.getViewId(id)).performClick();
    }

    @Test
    public void phoneRegistrationWithTheSmsCodeLogsTheNewAccountInAndSavesIt() throws Exception {
        Fragment register = route("PDSDKRegisterByPhoneFragment");
        type(register, "pd_sdk_dialog_user_login_phone", "13800138000");
        type(register, "pd_sdk_edit_password", "secret123");
        click(register, "pd_sdk_dialog_user_register");

        Fragment sms = UiOtherSupport.shown(activity, "PDSDKSmsCodeVerifyFragment");
        assertEquals(1006, sms.getArguments().getInt("content_type"));
        UiOtherSupport.await(() -> AccountServer.lastSmsCode("13800138000", "register") != null);
        type(sms, "pd_sdk_sms_code_verify_etcode", AccountServer.lastSmsCode("13800138000", "register"));

        UiOtherSupport.await(() -> !sdk.results.isEmpty());
        assertEquals(102, new JSONObject(sdk.results.get(0)).getInt("state_code"));
        assertEquals("13800138000", LoginManager.getInstance().getAccountManager().queryAccounts(1).get(0).getAcc());
    }

    @Test
    public void malformedPhoneIsRefusedOnTheScreen() {
        Fragment register = route("PDSDKRegisterByPhoneFragment");
        type(register, "pd_sdk_dialog_user_login_phone", "1380013");
        type(register, "pd_sdk_edit_password", "secret123");
        click(register, "pd_sdk_dialog_user_register");

        assertEquals(activity.getString(ResourcesUtil.getStringId("pd_sdk_error_phone_str")), ShadowToast.getTextOfLatestToast());
        assertNull(UiOtherSupport.shown(activity, "PDSDKSmsCodeVerifyFragment"));
    }

    @Test
    public void recoveredPasswordLogsTheAccountIn() throws Exception {
        AccountServer.addAccount("13900139000", "old-digest");
        Fragment retrieve = route("PDSDKRetrievePasswordFragment");
        type(retrieve, "pd_sdk_dialog_user_login_phone", "13900139000");
        type(retrieve, "pd_sdk_edit_password", "newpass123");
        click(retrieve, "pd_sdk_dialog_user_register");

        Fragment sms = UiOtherSupport.shown(activity, "PDSDKSmsCodeVerifyFragment");
        assertEquals(1008, sms.getArguments().getInt("content_type"));
        UiOtherSupport.await(() -> AccountServer.lastSmsCode("13900139000", "retrieve") != null);
        type(sms, "pd_sdk_sms_code_verify_etcode", AccountServer.lastSmsCode("13900139000", "retrieve"));

        UiOtherSupport.await(() -> !sdk.results.isEmpty());
        assertEquals(102, new JSONObject(sdk.results.get(0)).getInt("state_code"));
    }

    @Test
    public void emailRegistrationLogsTheNewAccountIn() {
        Fragment register = route("PDSDKRegisterByEmailFragment");
        type(register, "pd_sdk_email_user_register_email", "new@example.com");
        type(register, "pd_sdk_email_dialog_user_pwd", "secret123");
        click(register, "pd_sdk_email_user_regist");

        UiOtherSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("PDSDKAutoLoginFragment") != null);
        Fragment auto = UiOtherSupport.shown(activity, "PDSDKAutoLoginFragment");
        assertEquals("new@example.com", auto.getArguments().getString("login_name"));
    }
}
