package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import auth.Md5Utils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;

public class DeviceUtils {

    // MAC the platform reports on recent versions instead of the real one
    private static final String PLACEHOLDER_MAC = "02:00:00:00:00:00";

    public static Boolean isInvalidDeviceId(String string) {
        PDLog.e(" check deviceID :" + string);
        Boolean invalid = false;
        if (TextUtils.isEmpty(string)) {
            invalid = true;
        } else {
            // the parts of a device id are separated by \u0002
            String[] result = string.split(String.valueOf((char) 2));
            int size = 0;
            for (String aResult : result) {
                if (!TextUtils.isEmpty(aResult)) {
                    size += 1;
                }
            }
            if (size == 0) {
                invalid = true;
            }
        }

        return invalid;
    }

    private static String buildFallbackId() {
        Random random = new Random();
        long mm = System.currentTimeMillis();
        String id = "PD" + mm + "." + random.nextInt(100);

        return id;
    }

    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private static String getAndroidId(Context context) {
        try {
            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(android_id)) {
                return "";
            } else {
                try {
                    return Md5Utils.md5(android_id);
                } catch (Exception e) {
                    return android_id;
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String readAssetProperty(Context context, String key) {
        String value = null;
        Properties properties = new Properties();
        try {
            InputStream is = context.getAssets().open("common.properties");
            if (is != null) {
                properties.load(is);
                String strValue = properties.getProperty(key);
                if (!TextUtils.isEmpty(strValue)) {
                    value = strValue;
                    return value;
                }
            }
        } catch (Exception ignored) {
        }

        return value;
    }

    public static void saveDeviceId(String deviceId, Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(
                "DeviceId_SP", Context.MODE_PRIVATE);
        sp.edit().putString("DeviceId", deviceId).commit();
        PDLog.d("update deviceid : " + deviceId);
    }


    public static String getDeviceId(Context context) {
        // this marker value selects the id kept in SP or read from the hardware
        String deviceID = null;
        if ("1448278612076".equals(DeviceIdHolder.getInstance().getDeviceId())) {
            deviceID = readDeviceIdFromSystem(context);
        } else {
            deviceID = resolveDeviceId(context);
        }
        return deviceID;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void cacheDeviceId(Context context, String deviceId) {
        if (context == null || deviceId == null) {
            PDLog.e("setDeviceIdToSystemSetting context ,deviceID is null");
        } else {

            SharedPreferences preferences = context.getSharedPreferences("pd_deviceID", Context.MODE_PRIVATE);
            String storeDeviceID = preferences.getString("deviceID", null);

            if (isInvalidDeviceId(storeDeviceID)) {
                // 数值不存在 直接将规则deviceid直接保存
                preferences.edit().putString("deviceID", deviceId).apply();
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getCachedDeviceId(Context context) {

        String storeDeviceID = null;
        if (context == null) {
            PDLog.e("getDeviceIdFromSystemSetting context ,deviceID is null");
        } else {
            SharedPreferences preferences = context.getSharedPreferences("pd_deviceID", Context.MODE_PRIVATE);
            storeDeviceID = preferences.getString("deviceID", null);
        }

        return storeDeviceID;
    }

    private static String buildDeviceId(Context mContext) {
        StringBuilder sb = new StringBuilder();
        try {
            String limitFlag = DeviceUtils.readAssetProperty(mContext, "androidid_limit_flag");
            PDLog.e("get android_id_limit_flag :" + limitFlag);
            if (TextUtils.isEmpty(limitFlag) || !Objects.equals(limitFlag, "1")) {
                PDLog.e("need get android id");
                sb.append("").append((char) 2);
                sb.append("").append((char) 2);
                sb.append(buildFallbackId()).append((char) 2);

                String androidId = getAndroidId(mContext);
                sb.append(androidId);
                if (isInvalidDeviceId(sb.toString())) {
                    // fall back to an id without the android id
                    sb = new StringBuilder();
                    sb.append((char) 2);
                    sb.append((char) 2);
                    sb.append(buildFallbackId()).append((char) 2);
                }
            } else {
                PDLog.e("do not get android id");
                sb = new StringBuilder();
                sb.append((char) 2);
                sb.append((char) 2);
                sb.append(buildFallbackId()).append((char) 2);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        String deviceId = sb.toString();

        return deviceId;
    }

    private static String resolveDeviceId(Context context) {
        String deviceId = getCachedDeviceId(context);
        // 检测deviceId是否合法
        if (isInvalidDeviceId(deviceId)) {
            //如果不合法
            deviceId = buildDeviceId(context);
            // 保存到本地
            cacheDeviceId(context, deviceId);
        }
        return deviceId;
    }

    private static String readDeviceIdFromSystem(Context mContext) {
        String deviceId = null;
        // 从SP 中获取
        SharedPreferences sp = mContext
                .getSharedPreferences("DeviceId_SP", Context.MODE_PRIVATE);
        deviceId = sp.getString("DeviceId", null);

        // 如果SP 存在值，直接返回
        if (!isInvalidDeviceId(deviceId)) {
            PDLog.d("Get Device_ID  from SP : " + deviceId);
            return deviceId;
        }

        try {
            // 1. 通过wifi去获取，如果获取到则保存在SP，作为唯一标识
            WifiManager wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            deviceId = wifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(deviceId) && !PLACEHOLDER_MAC.equals(deviceId)) {
                // 保存在SP
                saveDeviceId(deviceId, mContext);
                return deviceId;
            }

            // 2. 通过read phone get IMEI or MEID , 如果获取到则保存在SP，作为唯一标识
            TelephonyManager phoneManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String imei = phoneManager.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                saveDeviceId(imei, mContext);
                return imei;
            }

            // 3. 通过read phone sim 卡 序列号 ，如果获取到则保存在SP，作为唯一标识
            String simSerialNumber = phoneManager.getSimSerialNumber();
            if (!TextUtils.isEmpty(simSerialNumber)) {
                saveDeviceId(simSerialNumber, mContext);
                return simSerialNumber;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * The device string every account and pay request carries: the device id and the phone's
     * model and system as JSON. "" when it cannot be built.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject info = new JSONObject();
            info.put("deviceid", getDeviceId(context));
            info.put("model", Build.MODEL);
            info.put("os", "android");
            info.put("osver", Build.VERSION.RELEASE);
            return info.toString();
        } catch (Exception e) {
            PDLog.e(e);
            return "";
        }
    }
}
