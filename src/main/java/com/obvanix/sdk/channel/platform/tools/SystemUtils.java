package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts the platform config reports.
 */
public class SystemUtils {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
