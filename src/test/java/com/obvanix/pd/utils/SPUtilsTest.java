package com.obvanix.pd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import auth.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Before
    public void setUp() {
        SPUtils.initSPUtils(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginInfoIsKeptWithTheUsersRealNameStateUntilRemoved() {
        UserInfo.isRealName = "1";
        UserInfo.idCard = "110101200001011234";

        SPUtils.setLoginInfoSP("tok", "13812345678", "u1", "ACCOUNT", "wx_acc_type", "1");
        // a new process reads the same file
        SPUtils.initSPUtils(RuntimeEnvironment.getApplication().getApplicationContext());

        assertEquals("tok", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN));
        assertEquals("u1", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_USERID));
        assertEquals("1", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_ISREALNAME));
        assertEquals("110101200001011234", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_IDCARD));
        assertEquals("weixin", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_AssLoginType));

        SPUtils.removeLoginInfoSPFile();
        assertEquals("", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN));
    }

    @Test
    public void policyChoiceIsUnknownUntilStored() {
        assertNull(SPUtils.getPolicyCheckedSP());

        SPUtils.setPolicyCheckedSP(false);

        assertFalse(SPUtils.getPolicyCheckedSP());
    }
}
