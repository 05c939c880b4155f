package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform layer's own stored settings (e.g. policy_comfirm_flag). init must run first.
 */
public class PlatformPropertySP {
    private static final String SP_NAME = "pd_platform_property";
    private static final PlatformPropertySP instance = new PlatformPropertySP();
    private SharedPreferences sp;

    public static PlatformPropertySP getInstance() {
        return instance;
    }

    public void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
