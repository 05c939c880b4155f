/*
 * Stores SDK settings and login data in private SharedPreferences files through static helpers.
 * initSPUtils must run first, because every helper reaches the files through the static mContext.
 * All writes go through saveSP, which copies Integer, Float, Long, Boolean and String values into
 * one editor per file and commits. Most reads go through getSP, which loads the whole file as a
 * map; each getter then picks its key and falls back to a default (null, true or "") when the key
 * is absent. getSdkLangue instead reads its own "PlatformProperty" file directly.
 */
package com.obvanix.pd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvanix.utils.LogUtils.PDLog;

import auth.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {

    /**
     * Name of the file that holds the free-form key/value pairs of setConfigSP and getConfigSP.
     */
    public static final String config_sp_filename = "pdsdk_config_sp";

    /**
     * Used both as the preferences file name and as the single key inside it, as are
     * SP_APP_LAUNCH_TYPE and SP_OAID_TYPE.
     */
    public static final String POLICY_CHECK_NAME = "pdsdk_policy_check_name";
    public static final String SP_APP_LAUNCH_TYPE = "isFirstLaunch";
    public static final String SP_TOKEN_NAME = "token";
    public static final String SP_ACOOUNT_NAME = "account";
    public static final String SP_NICKNAME = "nickname";
    public static final String SP_APP_USERCONFIRM_TYPE = "isConfirmed";
    public static final String SP_OAID_TYPE = "oaid";

    /**
     * File holding the login record; the LOGIN_INFO_SP_* constants below are its keys, and
     * getLoginInfoSP and updateLoginInfoSP accept them.
     */
    public static final String LOGIN_INFO_SP_NAME = "pdsdk_logininfo_sp_file";
    public static final String LOGIN_INFO_SP_ACCOUNT = "pdsdk_logininfo_account";
    public static final String LOGIN_INFO_SP_TYPE = "pdsdk_logininfo_token_type";
    public static final String LOGIN_INFO_SP_USERID = "pdsdk_logininfo_userid";
    public static final String LOGIN_INFO_SP_TOKEN = "pdsdk_logininfo_token";
    public static final String LOGIN_INFO_SP_STATE = "pdsdk_logininfo_state";
    public static final String LOGIN_INFO_SP_ACCOUNTTYPE = "pdsdk_logininfo_accounttype";
    public static final String LOGIN_INFO_SP_IDCARD = "pdsdk_logininfo_idcard";
    public static final String LOGIN_INFO_SP_ISREALNAME = "pdsdk_logininfo_isRealName";
    public static final String LOGIN_INFO_SP_REGDATETIME = "pdsdk_logininfo_regDateTime";
    public static final String LOGIN_INFO_SP_ISADUSER = "pdsdk_logininfo_isAdUser";
    public static final String LOGIN_INFO_SP_CERTIFICATE = "pdsdk_logininfo_certificate";
    public static final String LOGIN_INFO_SP_AAS = "pdsdk_logininfo_aas";
    public static final String LOGIN_INFO_SP_ID_TOKEN = "pdsdk_logininfo_id_token";
    public static final String LOGIN_INFO_SP_AssLoginType = "pdsdk_logininfo_AssLoginType";

    /**
     * File holding token, account and nickname under the SP_TOKEN_NAME, SP_ACOOUNT_NAME and
     * SP_NICKNAME keys.
     */
    public static final String userinfo_sp_name = "pdsdk_userinfo_sp";

    /**
     * Not final, so reassigning it changes which key getSdkLangue reads.
     */
    public static String PD_LANGUE_TYPE_KEY = "pd_langue_type";
    public static String PD_COUNTRY_TYPE_KEY = "pd_country_type";

    /**
     * Null until initSPUtils runs; calling any read or write helper before that throws a
     * NullPointerException.
     */
    private static Context mContext = null;

    public static void initSPUtils(Context invokeContext) {
        mContext = invokeContext;
    }

    /**
     * A value of any other type, including null, matches no branch and is skipped. For example, a
     * null token leaves the previously stored token in place instead of removing it.
     */
    private static boolean saveSP(String spFileName, Map<String, Object> dataList) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> data : dataList.entrySet()) {
            Object objectValue = data.getValue();
            if (objectValue instanceof Integer) {
                editor.putInt(data.getKey(), (Integer) objectValue);
            } else if (objectValue instanceof Float) {
                editor.putFloat(data.getKey(), (Float) objectValue);
            } else if (objectValue instanceof Long) {
                editor.putLong(data.getKey(), (Long) objectValue);
            } else if (objectValue instanceof Boolean) {
                editor.putBoolean(data.getKey(), (Boolean) objectValue);
            } else if (objectValue instanceof String) {
                editor.putString(data.getKey(), (String) objectValue);
            }
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * 根据文件名获取设置
     */
    private static Map<String, Object> getSP(String spFileName) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
        // The cast is unchecked; each getter casts its own entry, so a value stored under a
        // different type than the getter expects throws ClassCastException there.
        Map<String, Object> data = (Map<String, Object>) sharedPreferences.getAll();
        return data;
    }

    /***********************************************策略开关设置*********************************************************/
    public static Boolean getPolicyCheckedSP() {
        // Three-state result: null means the flag was never saved, which callers can tell apart
        // from a saved false.
        Boolean pdPolicyChecked = null;
        Map<String, Object> data = getSP(POLICY_CHECK_NAME);
        if (data != null && data.get(POLICY_CHECK_NAME) != null) {
            pdPolicyChecked = (Boolean) data.get(POLICY_CHECK_NAME);
        }
        PDLog.d("getPolicyCheckedSP  :" + pdPolicyChecked);
        return pdPolicyChecked;
    }


    public static void setPolicyCheckedSP(Boolean checkState) {
        Map<String, Object> map = new HashMap<>();
        map.put(POLICY_CHECK_NAME, checkState);
        // Passing null stores nothing, because saveSP skips null values, so the previous flag
        // remains.
        saveSP(POLICY_CHECK_NAME, map);
    }

    //app 第一次启动

    public static Boolean getFirstLaunchFromSP() {
        // Defaults to true, so a fresh install with no saved flag counts as a first launch.
        Boolean pdFirstLaunch = true;
        Map<String, Object> data = getSP(SP_APP_LAUNCH_TYPE);
        if (data != null && data.get(SP_APP_LAUNCH_TYPE) != null) {
            pdFirstLaunch = (Boolean) data.get(SP_APP_LAUNCH_TYPE);
        }
        PDLog.d("getFirstLaunchFromSP  :" + pdFirstLaunch);
        return pdFirstLaunch;
    }

    public static void setFirstLaunchToSP(Boolean isFirstLaunch) {
        Map<String, Object> map = new HashMap<>();
        map.put(SP_APP_LAUNCH_TYPE, isFirstLaunch);
        saveSP(SP_APP_LAUNCH_TYPE, map);
    }

    //获取OaId

    public static String geOaidFromSP() {
        // Returns "" when no OAID was ever stored in the "oaid" file.
        String initOaID = "";
        Map<String, Object> data = getSP(SP_OAID_TYPE);
        if (data != null && data.get(SP_OAID_TYPE) != null) {
            initOaID = (String) data.get(SP_OAID_TYPE);
        }
        PDLog.d("geOaidFromSP  :" + initOaID);
        return initOaID;
    }


    /******************************************记录用户登录信息*****************************************************/
    public static void updateLoginInfoSP(String key, String value) {
        // Adds or overwrites a single key and leaves the rest of the login record as it was.
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        saveSP(LOGIN_INFO_SP_NAME, map);
    }

    /**
     * The ID card entry comes from UserInfo.idCard.
     */
    public static void setLoginInfoSP(String token, String accountNumber, String userId, String tokenType, String accountType, String state) {
        // Merges into the existing login file without clearing it first, so keys from an earlier
        // login that are not rewritten here survive. Each UserInfo field is stored only if its
        // value is one of the five types saveSP accepts.
        Map<String, Object> map = new HashMap<>();
        map.put(LOGIN_INFO_SP_TOKEN, token); //Token
        map.put(LOGIN_INFO_SP_ACCOUNT, accountNumber); //账号
        map.put(LOGIN_INFO_SP_USERID, userId); //ID
        map.put(LOGIN_INFO_SP_TYPE, tokenType); //token方式
        map.put(LOGIN_INFO_SP_ACCOUNTTYPE, accountType); //账号类型
        map.put(LOGIN_INFO_SP_STATE, state);
        map.put(LOGIN_INFO_SP_IDCARD, UserInfo.idCard);
        map.put(LOGIN_INFO_SP_ISREALNAME, UserInfo.isRealName);
        map.put(LOGIN_INFO_SP_REGDATETIME, UserInfo.create);
        map.put(LOGIN_INFO_SP_ISADUSER, UserInfo.isAdUser);
        map.put(LOGIN_INFO_SP_CERTIFICATE, UserInfo.certificate);
        map.put(LOGIN_INFO_SP_AAS, UserInfo.aas);
        // Updates UserInfo.assLoginType as a side effect before saving it, so the in-memory value
        // matches the stored one.
        UserInfo.assLoginType = UserInfo.getAssLoginType(accountType);
        map.put(LOGIN_INFO_SP_AssLoginType, UserInfo.assLoginType);
        map.put(LOGIN_INFO_SP_ID_TOKEN, UserInfo.idToken);

        saveSP(LOGIN_INFO_SP_NAME, map);
    }

    public static void removeLoginInfoSPFile() {
        // Clears every key in the login file; the file itself stays and reads as empty.
        removeSPFile(LOGIN_INFO_SP_NAME);
    }

    /**
     * Only for keys stored as String. Returns "" both when the key is absent and when it holds an
     * empty string.
     */
    public static String getLoginInfoSP(String key) {
        String loginInfoString = "";
        Map<String, Object> data = getSP(LOGIN_INFO_SP_NAME);
        if (data != null && data.get(key) != null) {
            loginInfoString = (String) data.get(key);
            // A stored empty string falls through to the error log below and is returned as "",
            // the same as a missing key.
            if (!TextUtils.isEmpty(loginInfoString))
                return loginInfoString;
        }
        PDLog.d("getLoginInfoSP Key :" + key + " error");
        return loginInfoString;
    }


    /******************************************记录apk的配置文件*****************************************************/
    public static void setConfigSP(String key, String value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        // Each call writes and commits one key, so setting several config values means several
        // separate commits.
        saveSP(config_sp_filename, map);
    }


    public static String getConfigSP(String key) {
        String configInfoString = "";
        Map<String, Object> data = getSP(config_sp_filename);
        if (data != null && data.get(key) != null) {
            configInfoString = (String) data.get(key);
            if (!TextUtils.isEmpty(configInfoString))
                return configInfoString;
        }
        PDLog.d("getConfigSP Key :" + key + " error");
        return configInfoString;
    }


    /**********************************保存用户信息到缓存*******************************************/
    public static void setUserInfoSP(String userToken, String userId, String accountName, String nickName) {
        // userId is not stored.
        Map<String, Object> map = new HashMap<>();
        // Overwrites only these three keys; any other keys already in the user info file are kept.
        map.put(SP_TOKEN_NAME, userToken); //Token
        map.put(SP_ACOOUNT_NAME, accountName); //账号
        map.put(SP_NICKNAME, nickName); //昵称
        saveSP(userinfo_sp_name, map);
    }


    public static String getUserInfoSP(String key) {
        String userInfoString = "";
        Map<String, Object> data = getSP(userinfo_sp_name);
        if (data != null && data.get(key) != null) {
            // Same pattern as getLoginInfoSP: absent or empty values both come back as "" and are
            // logged.
            userInfoString = (String) data.get(key);
            if (!TextUtils.isEmpty(userInfoString))
                return userInfoString;
        }
        PDLog.d("getUserInfoSP Key :" + key + " error");
        return userInfoString;
    }

    /**********************************sdk 语言*******************************************/

    public static String getSdkLangue()
    {
        // Bypasses getSP and reads the "PlatformProperty" file directly, returning "" when no
        // language was saved.
        SharedPreferences sp = mContext.getSharedPreferences("PlatformProperty", Context.MODE_PRIVATE);
        return sp.getString(PD_LANGUE_TYPE_KEY, "");
    }


    /*****************************************删除缓存*****************************************************/

    private static boolean removeSPFile(String fileName) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // clear followed by commit removes every entry in the named file in one synchronous write.
        editor.clear();
        return editor.commit();
    }


}
