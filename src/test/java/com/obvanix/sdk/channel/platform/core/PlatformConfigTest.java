package com.obvanix.sdk.channel.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.obvanix.sdk.channel.platform.tools.PolicyUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlatformPropertySP.getInstance().init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    @Test
    public void buildReadsTheChannelFromCommonProperties() {
        PlatformConfig config = PlatformConfig.build(app);

        assertEquals("1000000001", config.getChannelId());
        assertTrue(config.isLandscape());
        assertEquals(PlatformConfig.MODE_DEBUG, config.getDebugMode());
        assertEquals("http://127.0.0.1:18080", PlatformConfig.getChannelParam("debug_account_url"));
    }

    @Test
    public void deviceIdIsReadOnlyAfterThePolicyIsConfirmed() {
        PlatformPropertySP.getInstance().remove(PolicyUtil.POLICY_CONFIRM_FLAG);
        assertEquals("", PlatformConfig.build(app).getDeviceId());

        PolicyUtil.getInstance().setPolicyComfirmed();
        assertEquals("a1b2c3", PlatformConfig.build(app).getDeviceId());
    }
}
