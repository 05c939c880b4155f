package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import auth.ResourcesUtil;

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
    public void phoneRegistrationGoesOnToTheSmsCodeWithTheNewAccount() {
        Fragment register = route("PDSDKRegisterByPhoneFragment");
        type(register, "pd_sdk_dialog_user_login_phone", "13800138000");
        type(register, "pd_sdk_edit_password", "secret123");
        click(register, "pd_sdk_dialog_user_register");

        Fragment sms = UiOtherSupport.shown(activity, "PDSDKSmsCodeVerifyFragment");
        assertNotNull(sms);
        assertEquals(1006, sms.getArguments().getInt("content_type"));
        assertEquals("13800138000", sms.getArguments().getString("login_name"));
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
    public void passwordRecoveryGoesOnToTheSmsCodeForTheAccount() {
        Fragment retrieve = route("PDSDKRetrievePasswordFragment");
        type(retrieve, "pd_sdk_dialog_user_login_phone", "13800138000");
        type(retrieve, "pd_sdk_edit_password", "newpass123");
        click(retrieve, "pd_sdk_dialog_user_register");

        Fragment sms = UiOtherSupport.shown(activity, "PDSDKSmsCodeVerifyFragment");
        assertEquals(1008, sms.getArguments().getInt("content_type"));
        assertEquals("newpass123", sms.getArguments().getString("login_password"));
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
