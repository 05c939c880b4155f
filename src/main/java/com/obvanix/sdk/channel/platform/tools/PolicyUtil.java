package com.obvanix.sdk.channel.platform.tools;

import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;

/**
 * Whether the player has accepted the privacy policy ("policy_comfirm_flag" is "1"); until then
 * the platform reads no device id. cleanPrivacy removes the flag.
 */
public class PolicyUtil {
    public static final String POLICY_CONFIRM_FLAG = "policy_comfirm_flag";
    private static final PolicyUtil instance = new PolicyUtil();

    public static PolicyUtil getInstance() {
        return instance;
    }

    public boolean isPolicyComfirmed() {
        return "1".equals(PlatformPropertySP.getInstance().getString(POLICY_CONFIRM_FLAG));
    }

    public void setPolicyComfirmed() {
        PlatformPropertySP.getInstance().putString(POLICY_CONFIRM_FLAG, "1");
    }
}
