package org.cocos2dx.lib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Android 隐私相关能力的集中管理。
 * 当前通过一个静态开关（{@link #sPrivacyAgreed}）统一控制设备品牌、
 * 生产商、型号等设备信息获取能力：
 * <ul>
 *   <li>为 {@code false} 时，对应接口一律返回空字符串。</li>
 *   <li>默认值为 {@code true}，可通过 {@code setPrivacyAgreed(boolean)} 修改。</li>
 * </ul>
 * 开关使用 volatile 保证跨线程可见性。
 */
public final class Cocos2dxPrivacy {

    /**
     * 隐私是否已被用户同意，初始视为已同意。
     */
    private static volatile boolean sPrivacyAgreed = true;

    private Cocos2dxPrivacy() {
    }

    public static boolean isPrivacyAgreed() {
        return sPrivacyAgreed;
    }

    public static void setPrivacyAgreed(boolean agreed) {
        sPrivacyAgreed = agreed;
    }

    /**
     * 设备品牌；未同意隐私时返回空字符串。
     */
    public static String getDeviceBrand() {
        // The flag is volatile, so a change made on one thread is seen by readers on other
        // threads.
        return sPrivacyAgreed && Build.BRAND != null ? Build.BRAND : "";
    }

    /**
     * 设备生产商；未同意隐私时返回空字符串。
     */
    public static String getDeviceManufacturer() {
        return sPrivacyAgreed && Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
    }

    /**
     * 设备型号；未同意隐私时返回空字符串。
     */
    public static String getDeviceModel() {
        return sPrivacyAgreed && Build.MODEL != null ? Build.MODEL : "";
    }

    /**
     * 设备用户可见名称；未同意隐私、无法获取或无 Context 时返回空字符串。
     *
     * @param context 调用方 Context，null 时直接返回空字符串。
     */
    public static String getUserDeviceName(Context context) {
        if (!sPrivacyAgreed || context == null) {
            return "";
        }
        try {
            // Reads the global "device_name" setting; a device without it yields null, which
            // becomes an empty string.
            String name = Settings.Global.getString(context.getContentResolver(), "device_name");
            return name != null ? name : "";
        } catch (RuntimeException ignored) {
            // 读取失败时按"拿不到"处理。
            return "";
        }
    }
}
