/*
 * Holds process-wide static settings for the network-speed module and offers file, device and
 * network helpers around them. The device id is cached in memory and persisted as JSON in a hidden
 * file under the app's files directory; getStoragePath, and with it getDeviceId, rely on
 * getApplication, which falls back to reflection when no Application was stored. Country changes
 * that cross between "CN" and any other value trigger Log.updateLogClient. Most setters ignore
 * null or empty input, so those values cannot be cleared through them.
 */
package com.alibaba.netspeed.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    static String appKey;
    static String deviceId;
    /**
     * True by default; only setDisableExNetInfo turns it off, and nothing shown turns it back on.
     */
    static boolean getExNetInfo = true;
    static Application mApplication;

    private static String aliyunUid;
    private static String ipaAppId;
    private static JSONObject userEx;

    private static JSONObject policyGeo;

    /**
     * Defaults to "CN"; comparisons with it ignore case.
     */
    private static String countryId = "CN";
    private static String mSiteId;

    private static boolean persistentDetection = true;

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        Utils.appKey = appKey;
    }

    /**
     * An empty cached id counts as missing: the file is read, and if it is absent or unparsable a
     * random UUID with its dashes removed (36 characters down to 32) is generated and written.
     */
    public static String getDeviceId() {
        if (deviceId == null || deviceId.equalsIgnoreCase("") ) {
            String filePath = getStoragePath() + "/.deviceId";
            String did = null;
            try {
                JSONObject jsonObject = readJsonObject(filePath);
                if (jsonObject == null) {
                    JSONObject jsonObj = new JSONObject();
                    did = UUID.randomUUID().toString().replace("-", "");
                    jsonObj.put("deviceId", did);
                    storeJsonObject(jsonObj, filePath);

                } else {
                    // getString throws when the key is missing; the catch below then returns
                    // without caching, so the next call tries again.
                    did = jsonObject.getString("deviceId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return did;
            }
            deviceId = did;
        }
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        // Null or empty input is ignored, so a set id cannot be cleared here.
        if (deviceId == null || deviceId.equalsIgnoreCase("") ) {
            return;
        }
        Utils.deviceId = deviceId;
    }

    static void setDisableExNetInfo() {
        getExNetInfo = false;
    }

    public static boolean isExNetInfoEnable() {
        return getExNetInfo;
    }

    static void storeApplication(Application app) {
        if (app != null) {
            mApplication = app;
        }
    }

    /**
     * Uses the stored Application if any, else
     * ActivityThread.currentActivityThread().getApplication() through reflection, caching the
     * result; returns null if reflection fails.
     */
    public static Application getApplication() {
        if (mApplication != null) {
            return mApplication;
        }

        Class<?> activityThread = null;
        try {
            activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentActivityThread");
            Object currentActivityThread = method.invoke(null); //获取currentActivityThread 对象
            Method method2 = activityThread.getMethod("getApplication");
            mApplication = (Application) method2.invoke(currentActivityThread); //获取 Context对象
            return mApplication;
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean canWriteSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission check applies from API 23; before that the method returns true.
            return Settings.System.canWrite(getApplication().getApplicationContext());
        }

        return true;
    }

    public static String getStoragePath() {
        Context context = getApplication().getApplicationContext();
        // The device id file therefore lives at filesDir/.netspeed/.deviceId.
        String path = context.getFilesDir().getPath() + "/.netspeed";
        return path;
    }

    public static void storeJsonObject(JSONObject jsonObject, String filePath) {
        if (jsonObject == null) return;

        try {
            String jsonString = jsonObject.toString();

            File file = new File(filePath);
            // Missing parent directories and the file are created first; FileOutputStream then
            // replaces any existing content.
            if (!file.exists()) {
                File parent = new File(file.getParent());
                parent.mkdirs();
                file.createNewFile();
            }

            file.setWritable(true);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(jsonString.getBytes(Charset.forName("UTF-8")));
            fos.close();

        } catch (IOException e) {
            android.util.Log.e("Utils", "storeJsonObject: " + e.getMessage() + "\n" + e.toString());
        }
    }

    /**
     * Returns null when the file is missing or cannot be read or parsed, which getDeviceId treats
     * as no stored id.
     */
    public static JSONObject readJsonObject(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return null;

        try {
            FileInputStream fis = new FileInputStream(file);
            // One read call into a 16 KiB buffer, and the whole buffer is decoded as UTF-8.
            byte[] container = new byte[1024*16];
            fis.read(container);
            String json = new String(container, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject;
        } catch (IOException | JSONException e) {
            android.util.Log.e("Utils", "readJsonObject: " + e.getMessage() + "\n" + e.toString());
            return null;
        }
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) return;
        file.delete();
    }

    /**
     * Active network to label: none gives "unknow", Wi-Fi "wifi", mobile LTE "4G", NR "5G", the
     * listed UMTS/HSPA/EVDO/EHRPD subtypes "3G", any other mobile subtype "2G"; non-mobile,
     * non-Wi-Fi types keep "unknow". E.g. mobile with subtype HSPAP gives "3G".
     */
    public static String getAPNType(){
        String netType = "unknow";
        ConnectivityManager connectivityManager =(ConnectivityManager) Utils.getApplication().getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        android.util.Log.i("Diagnosis", "network type: " + nType + " sub type " + networkInfo.getSubtype());
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            if(nSubType == TelephonyManager.NETWORK_TYPE_LTE){
                netType = "4G";
            } else if(nSubType == TelephonyManager.NETWORK_TYPE_NR){
                netType = "5G";
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP){
                netType = "3G";
            }else{
                netType = "2G";
            }
        }
        return netType;
    }

    static void saveAliyunUserInfo(String aliyunUid, String ipaAppId) {
        Utils.aliyunUid = aliyunUid;
        Utils.ipaAppId = ipaAppId;
    }

    static String getAliyunUid() {
        return aliyunUid;
    }

    static String getIpaAppId() {
        return ipaAppId;
    }

    /**
     * Builds a fresh JSONObject and replaces userEx with it; any failure, such as a null map, is
     * caught and the previous value stays.
     */
    static void setUserEx(Map<String,String> exInfo) {
        try
        {
            JSONObject jsonObject = new JSONObject();
            Iterator entries = exInfo.keySet().iterator();

            while (entries.hasNext()) {
                String key = (String) entries.next();
                jsonObject.put(key, exInfo.get(key));
            }

            userEx = jsonObject;

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static JSONObject getUserEx() {
        return userEx;
    }

    public static String getCoutryEn() {
        if( policyGeo != null ) {
            // optString with a null fallback returns null when the key is missing, as do the
            // getters below.
            return policyGeo.optString("ip_country_en", null);
        }

        return null;
    }

    public static String getProvinceEn() {
        if( policyGeo != null ) {
            return policyGeo.optString("ip_region_en", null);
        }

        return null;
    }

    public static String getCityEn() {
        if( policyGeo != null ) {
            return policyGeo.optString("ip_city_en", null);
        }

        return null;
    }


    public static String getIspEn() {
        if( policyGeo != null ) {
            return policyGeo.optString("ip_isp_en", null);
        }

        return null;
    }

    public static void setPolicyGeo(JSONObject geo) {
        // Null is ignored, so a stored geo object cannot be cleared.
        if( geo != null ) {
            policyGeo = geo;
        }
    }

    static void setCountryId(String value) {
        if (value == null || value.equalsIgnoreCase("")) {
            return;
        }
        android.util.Log.d("ns-utils", "setCountryId: " + value + ", old id:" + countryId);
        // Only a real change counts, ignoring case ("cn" equals "CN"). "CN" to "US" calls
        // updateLogClient, "US" to "JP" only stores the new id.
        if( value != null && !value.equalsIgnoreCase(countryId) ) {
            //The current country is changed, re-calculate log client.
            boolean previousIsOversea = !countryId.equalsIgnoreCase("CN");
            boolean newIsOversea = !value.equalsIgnoreCase("CN");
            if( previousIsOversea != newIsOversea ) {
                Log.updateLogClient();
            }
            countryId = value;
        }
    }

    static String getCountryId() {
        return countryId;
    }

    static boolean isOversea() {
        return !countryId.equalsIgnoreCase("CN");
    }

    static boolean isEmpty(String value) {
        return value == null || value.equalsIgnoreCase("");
    }

    static String getSiteId() {
        return mSiteId;
    }

    static void setSiteId(String siteId) {
        mSiteId = siteId;
    }

    static void startPersistentDetection() {
        persistentDetection = true;
    }

    static void stopPersistentDetection() {
        persistentDetection = false;
    }

    static boolean isPersistentDetection() {
        return persistentDetection;
    }
}
