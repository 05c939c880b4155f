/*
 * Builds the SDK's configuration object from values in the common.properties file read through
 * PropertiesUtil, package manager data and device details. The static build method reads every
 * key, fills defaults for the optional flags, checks six required keys and only then calls the
 * constructor; if any required key is missing it returns null instead. The constructor stores its
 * Context in a static field shared by all instances, which the static getChannelParam and the
 * no-argument setDeviceId read later, so a config must have been constructed before either is
 * used. Apart from deviceId, every instance field is final and exposed through a getter.
 */
package com.obvanix.sdk.channel.platform.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PolicyUtil;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;

public class PlatformConfig implements PlatformConfigAble {
/**
 * Shared by every instance and overwritten by each construction, so getChannelParam and
 * setDeviceId() use whichever context was stored last; it stays null until the first construction.
 */
private static Context mContext;
public static final int MODE_ON_LINE = 0;
public static final int MODE_DEBUG = 1;
public static final int MODE_ANTENATAL = 2;

    /**
     * Property keys that build looks up in common.properties; changing a constant's string changes
     * which entry is read.
     */
    private static final String SDK_VERSION_CODE = "sdk_version_code";
    private static final String SDK_VERSION_NAME = "sdk_version_name";
    private static final String DEBUG_MODE = "debug_mode";
    private static final String ORIENTATION = "screen_orientation";
    private static final String CHANNEL_ID = "channel_id";
    private static final String APP_KEY = "app_key";
    private static final String APP_SECRET = "app_secret";
    private static final String CMBI_APP_ID = "cmbi_channel_id";
    private static final String CMBI_APP_KEY = "cmbi_app_key";
    private static final String AAS_VERSION = "aas_version";

    /**
     * Keys for the optional flags; when one of these is absent, build substitutes a default ("0"
     * for most) rather than failing.
     */
    private static final String PUSH_FLAG = "push_flag";
    private static final String AAS_FLAG = "aas_flag";
    private static final String ACT_CODE_FLAG = "act_code_flag";
    private static final String SHARE_FLAG = "share_flag";
    private static final String OFFICAL_FLAG = "offical";
    private static final String IM_FLAG = "im_flag";
    private static final String VOICE_FLAG = "voice_flag";
    private static final String PD_EX_CHANNEL_ID = "ecid";
    private static final String FULLSCREEN_FLAG = "fullscreen_flag";

    private static final String AUTO_ORIENTATION_FLAG = "auto_orientation";


    private static final String WEBVIEWINGAME_FLAG = "webview_ingame_flag";

private final String appName;
private final String packagename;
private final int hashcode;
private final String appVersionName;
private final int appVersionCode;
private final String sdkVersionName;
private final int sdkVersionCode;
private final String ip;
/**
 * The only non-final field, because build may leave it empty and it can be filled in later on the
 * same instance.
 */
private String deviceId;
private final int debugMode;
/**
 * True only when the screen_orientation value is exactly "6"; see build.
 */
private final boolean landscape;
private final String channelId;
private final String appKey;
private final String cmbiAppId;
private final String cmbiAppKey;

    private final String push_flag;
    private final String aas_flag;
    private final String actcode_flag;
    private final String phoneModel;
    private final String phoneSystem;
    private final String share_flag;
    private final String offical_flag;
    private final String im_flag;
    private final String voice_flag;
    private final String fullScreen_flag;
    private final String ecid;
    private final String aasVersion;
    private final String auto_orientation;


    private final String webviewInGame_flag;

/**
 * Stores every argument as given, without null checks or defaults, so only callers going through
 * build get the filled-in flag values. Note that the last two parameters are the webview-in-game
 * flag and then the auto-orientation flag.
 */
public PlatformConfig(Context context, String appName, String appVersionName, int appVersionCode,
                      String sdkVersionName, int sdkVersionCode,
                      String ip, String deviceId, int debugMode, boolean landscape,
                      String channelId, String appKey, String cmbiAppId, String cmbiAppKey, String push_flag, String aas_flag,
                      String actCode_flag, String phone_model, String phone_system, String share_flag,String offical_flag,
                      String im_flag, String voice_flag, String fullscreen_flag, String ecid, String aas_version,
                      String webshowInGame_flag, String autoorientation) {
    // Must come first: the next two lines read the static mContext, not the parameter, so moving
    // this assignment down would make them use a stale or null context.
    PlatformConfig.mContext = context;

    this.appName = appName;
    this.packagename = mContext.getPackageName();
    // Computed once at construction by FWLUtil.getCode from the context and returned unchanged by
    // getHashcode.
    this.hashcode = FWLUtil.getCode(mContext);
    this.appVersionName = appVersionName;
    this.appVersionCode = appVersionCode;
    this.sdkVersionName = sdkVersionName;
    this.sdkVersionCode = sdkVersionCode;
    this.ip = ip;
    this.deviceId = deviceId;
    this.debugMode = debugMode;
    this.landscape = landscape;
    this.channelId = channelId;
    this.appKey = appKey;
    this.cmbiAppId = cmbiAppId;
    this.cmbiAppKey = cmbiAppKey;
    this.push_flag = push_flag;
    this.aas_flag = aas_flag;
    this.actcode_flag = actCode_flag;

    this.phoneModel = phone_model;
    this.phoneSystem = phone_system;
    this.share_flag = share_flag;
    this.offical_flag = offical_flag;
    this.im_flag = im_flag;
    this.voice_flag = voice_flag;
    this.fullScreen_flag = fullscreen_flag;
    this.ecid = ecid;
    this.aasVersion = aas_version;

    this.webviewInGame_flag = webshowInGame_flag;
        this.auto_orientation = autoorientation;
}

    public String getActcode_flag() {
        return actcode_flag;
    }

    public String getAas_flag() {
        return aas_flag;
    }

    public String getEcid() {
        return ecid;
    }

    public String getAuto_orientation() {
        return auto_orientation;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public String getIp() {
        return ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDebugMode() {
        return debugMode;
    }


    public boolean isLandscape() {
        return landscape;
    }

    public String getChannelId() {
        return channelId;
    }


    public String getAppKey() {
        return appKey;
    }


    public String getCmbiAppId() {
        return cmbiAppId;
    }

    public String getCmbiAppKey() {
        return cmbiAppKey;
    }

    public String getShareFlag() {
        return share_flag;
    }

    public String getOfficalFlag() {
        return offical_flag;
    }

    public String getImFlag() {
        return im_flag;
    }

    public String getVoice_flag() {
        return voice_flag;
    }

    public String getFullScreen_flag() {
        return fullScreen_flag;
    }

    /**
     * Reads a key straight from common.properties using the context stored by the most recent
     * construction, so it sees any key, including ones build does not copy into fields.
     */
    public static String getChannelParam(String param) {
        return PropertiesUtil.getString(mContext, "common.properties", param);
    }

    public String getAasVersion() {
        return aasVersion;
    }

    public String getWebviewInGame_flag() {
        return webviewInGame_flag;
    }

/**
 * Returns the same field as getPush_flag further down.
 */
public String getPushFlag() {
    return push_flag;
}
    /**
     * 打印部分状态
     */
    public void printState() {
        // Logs these five fields at debug level through PlatformLog and nothing else.
        PlatformLog.d("Debug Mode = " + this.debugMode);
        PlatformLog.d("Landscape = " + this.landscape);
        PlatformLog.d("appKey = " + this.appKey);
        PlatformLog.d("cmbiAppId = " + this.cmbiAppId);
        PlatformLog.d("cmbiAppKey = " + this.cmbiAppKey);
    }





    public static PlatformConfig build(Context context) {
    	// Starts empty and is read only after PolicyUtil reports the policy confirmed; otherwise
    	// the config is built with "" and setDeviceId() can fill it in later.
    	String deviceId = "";
    	if (PolicyUtil.getInstance().isPolicyComfirmed()) {
    		deviceId = SystemUtils.getDeviceId(context);
    	}

        String appName = getApplicationName(context);
        String appVersionName = getAppVersionName(context);
        int appVersionCode = getAppVersionCode(context);
        String sdkVersionName = PropertiesUtil.getString(context, "common.properties", SDK_VERSION_NAME);
        // No default is applied to the version code; it is whatever PropertiesUtil.getInteger
        // returns for the key.
        int sdkVersionCode = PropertiesUtil.getInteger(context, "common.properties", SDK_VERSION_CODE);
        String phoneModel;
        String phoneSystem;
		// Model and system version share one try block, so if getSystemVersion throws, a model
		// already read is also replaced by "PD_None".
		try {
			phoneModel = SystemUtils.getModel();
			phoneSystem=SystemUtils.getSystemVersion();
		} catch (Exception e) {
			e.printStackTrace();
			PlatformLog.e("get phone info error ,just use default PD_None");
			phoneModel = "PD_None";
			phoneSystem = "PD_None";
		}


        // These are raw property values; the checks below treat null as an absent key.
        String debugMode = PropertiesUtil.getString(context, "common.properties", DEBUG_MODE);
        String orientation = PropertiesUtil.getString(context, "common.properties", ORIENTATION);
        String channelId = PropertiesUtil.getString(context, "common.properties", CHANNEL_ID);
        String appKey = PropertiesUtil.getString(context, "common.properties", APP_KEY);
        String cmbiAppid = PropertiesUtil.getString(context, "common.properties", CMBI_APP_ID);
        String cmbiAppKey = PropertiesUtil.getString(context, "common.properties", CMBI_APP_KEY);
        String push_flag = PropertiesUtil.getString(context, "common.properties", PUSH_FLAG);
        String aas_flag = PropertiesUtil.getString(context, "common.properties", AAS_FLAG);
        String actcode_flag = PropertiesUtil.getString(context, "common.properties", ACT_CODE_FLAG);
        String share_flag = PropertiesUtil.getString(context, "common.properties", SHARE_FLAG);
        String offical_flag= PropertiesUtil.getString(context, "common.properties", OFFICAL_FLAG);
        String im_flag= PropertiesUtil.getString(context, "common.properties", IM_FLAG);
        String voice_flag = PropertiesUtil.getString(context, "common.properties", VOICE_FLAG);
        String fullscreen_flag = PropertiesUtil.getString(context, "common.properties", FULLSCREEN_FLAG);
        String ecid = PropertiesUtil.getString(context, "common.properties", PD_EX_CHANNEL_ID);
        String aasversion = PropertiesUtil.getString(context, "common.properties", AAS_VERSION);
        String webshowInGame = PropertiesUtil.getString(context, "common.properties", WEBVIEWINGAME_FLAG);
        String auto_orientation = PropertiesUtil.getString(context, "common.properties", AUTO_ORIENTATION_FLAG);

        // sdkVersionName falls back to "unKnow", matching the fallback used by getAppVersionName.
        if (sdkVersionName ==null){
            PlatformLog.i("sdkVersion is null");
            sdkVersionName = "unKnow";
        }
        // This check and the six after it replace only null, so a key present with an empty value,
        // such as push_flag= with nothing after it, keeps "" rather than "0".
        if (push_flag == null) {
            PlatformLog.i("push_flag is null, set 0");
            push_flag = "0";
        }
        if (aas_flag == null) {
            PlatformLog.i("aas_flag is null, set 0");
            aas_flag = "0";
        }
        if (actcode_flag == null) {
            PlatformLog.i("actcode_flag is null, set 0");
            actcode_flag = "0";
        }

        if (im_flag == null) {
            PlatformLog.i("im_flag is null, set 0");
            im_flag = "0";
        }

        if (share_flag == null) {
            PlatformLog.i("share_flag is null, set 0");
            share_flag = "0";
        }

        if (offical_flag == null) {
            PlatformLog.i("offical_flag is null, set 0");
            offical_flag = "0";
        }
        if (voice_flag == null) {
            PlatformLog.i("voice_flag is null, set 0");
            voice_flag = "0";
        }

        // TextUtils.isEmpty covers both null and "", so ecid= with no value also becomes "0"; the
        // next three checks behave the same way.
        if(TextUtils.isEmpty(ecid)) {
            PlatformLog.i("ecid is null, set 0");
            ecid = "0";
        }

        if(TextUtils.isEmpty(fullscreen_flag)){
            PlatformLog.i("fullscreen_flag is null, set 0");
            fullscreen_flag = "0";
        }

        if (TextUtils.isEmpty(aasversion)) {
            // aasversion defaults to "1", unlike every other optional value, which defaults to
            // "0".
            PlatformLog.i("aasversion is null, set 1");
            aasversion = "1";
        }

        if (TextUtils.isEmpty(webshowInGame)) {
            PlatformLog.i("webview_ingame_flag is null, set 0");
            webshowInGame = "0";
        }

        if (TextUtils.isEmpty(auto_orientation)) {
            PlatformLog.i("auto_orientation is null, set 0");
            auto_orientation = "0";
        }

        //判空
        if (debugMode == null) {
            // The required keys are checked in this order and only the first missing one is
            // logged; if any of them is null, control falls through to return null, so callers of
            // build must handle a null result.
            PlatformLog.e("debugMode is null");
        } else if (orientation == null) {
            PlatformLog.e("orientation is null");
        } else if (channelId == null) {
            PlatformLog.e("channelId is null");
        } else if (appKey == null) {
            PlatformLog.e("appKey is null");
        } else if (cmbiAppid == null) {
            PlatformLog.e("cmbiAppid is null");
        } else if (cmbiAppKey == null) {
            PlatformLog.e("cmbiAppKey is null");
        } else {
			// debug_mode must be an integer string; a value such as "on" makes Integer.valueOf
			// throw NumberFormatException out of build.
			int mode = Integer.valueOf(debugMode);
            return new PlatformConfig(context, appName, appVersionName, appVersionCode,
                    sdkVersionName, sdkVersionCode,
                    "127.0.0.1", deviceId, mode, orientation.equals("6"),
                    channelId, appKey, cmbiAppid, cmbiAppKey, push_flag, aas_flag, actcode_flag, phoneModel, phoneSystem, share_flag, offical_flag,
                    im_flag, voice_flag, fullscreen_flag, ecid, aasversion, webshowInGame, auto_orientation);
        }

        // Reached only when one of the six required keys was null.
        return null;
    }

    /**
     * 得到应用程序的名称
     *
     * @param context 上下文
     * @return applicationName 返回的是应用程序的名字，但是和版本无关
     */
    private static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The label is resolved through the application context's package manager, and the
            // CharSequence that getApplicationLabel returns is cast to String.
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName =
                (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 得到版本号
     *
     * @param context
     * @return customer defined Version Name
     */
    private static String getAppVersionName(Context context) {
        String versionName;
        android.content.pm.PackageManager pm = context.getPackageManager();
        android.content.pm.PackageInfo pi = null;
        try {
            // A NameNotFoundException is only printed; pi then stays null and the branch below
            // returns "unKnow".
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi == null) {
            versionName = "unKnow";
        } else {
            versionName = pi.versionName;
        }
        return versionName;
    }


        private static int getAppVersionCode(Context context) {
    // Stays 0 when the package lookup fails, which callers cannot tell apart from a real version
    // code of 0.
    int versionCode = 0;
    android.content.pm.PackageManager pm = context.getPackageManager();
    android.content.pm.PackageInfo pi = null;
    try {
        pi = pm.getPackageInfo(context.getPackageName(), 0);
    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    if (pi != null) {
        versionCode = pi.versionCode;
    }
    return versionCode;
}

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneSystem() {
        return phoneSystem;
    }

    public String getPush_flag() {
        return push_flag;
    }

        /**
         * Taken from the static context at construction time, not from any property.
         */
        public String getPackagename() {
        return packagename;
    }

    public int getHashcode() {
        return hashcode;
    }


    public void setDeviceId() {
        // Fetches an id only when a context has been stored and the current id is null or empty,
        // so an id already set is never replaced; call it after the policy is confirmed to fill
        // the "" that build leaves.
        if (mContext != null && TextUtils.isEmpty(deviceId)) {
            deviceId = SystemUtils.getDeviceId(mContext);
        }
    }

    public void setDeviceId(String deviceId) {
        // Overwrites unconditionally, including with null or "", after which setDeviceId() would
        // fetch a fresh id again.
        this.deviceId = deviceId;
    }
}
