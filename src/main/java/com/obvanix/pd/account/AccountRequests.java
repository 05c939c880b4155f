/*
 * Builds and sends the account server's login, registration and real-name requests, and fetches
 * user profiles from the QQ, Weibo and Weixin open APIs. Each account method follows the same
 * sequence: check connectivity, read the device string, fill a form map, then pass it to
 * PostClient.postForm with a URL from ServerUrls.buildAccountUrl. The form map combines caller
 * values with the app key, channel id and ECID read from PDManager's shared pd info. The three
 * profile methods use NetworkCallbacks GET helpers and return whether a request was issued. The
 * class keeps no state, so every call stands alone.
 */
package com.obvanix.pd.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.model.ChannelInfo;
import com.obvanix.pd.model.LoginRequest;
import com.obvanix.pd.model.RequestParams;
import com.obvanix.pd.model.SessionInfo;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.utils.Md5Util;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceUtils;
import com.obvanix.utils.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, and requests go through PostClient.postForm by its class name, so
 * nothing here depends on creating an AccountRequests instance.
 */
public class AccountRequests extends PostClient {

    /**
     * Sends a login to accessLoginPath. The ChannelInfo fields map to form keys as follows:
     * channel id becomes account, channel name becomes code, package name becomes
     * zl-captcha-ticket and version name becomes zl-captcha-rand. The server's answer reaches the
     * caller only through callback, by way of postForm.
     */
    public static void loginByCode(Handler handler, Context context, ChannelInfo identityInfo, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            // The handler is used only for the offline case. With a handler, a Message with what 3
            // is sent and the callback is not called. Without one, callback.onFailed(404, "",
            // null) is called instead, so exactly one of the two is notified.
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
            return;
        }
        // DeviceUtils.getDeviceInfo must return a non-null string, because isEmpty is called on it
        // outside the try. An empty result stops the request before any form is built.
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            // The device failure always goes to the callback, even when a handler was given.
            callback.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // HashMap accepts null values, so a null getter result does not throw here. Only failures
        // inside the getters land in the catch, such as a null identityInfo or a PDManager whose
        // getPdInfo() returns null.
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("account", identityInfo.getChannelId());
            params.put("code", identityInfo.getChannelName());
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            params.put("zl-captcha-ticket", identityInfo.getPackageName());
            params.put("zl-captcha-rand", identityInfo.getVersionName());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }
        // Sending happens only after every field is in the map. Any early return above means
        // postForm is never reached.
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.accessLoginPath), params, callback);
    }

    /**
     * Sends a login to accessLoginPath. The arguments map to form keys as follows: name becomes
     * account, fastPass becomes idno, tag becomes idtype, vCode becomes name and password becomes
     * code, sent as given with no hashing.
     */
    public static void bindIdentity(Handler handler, Context context, String name, String password, String fastPass, String tag, String vCode, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            // Same offline rule as loginByCode, also with what 3. Callers that pass a handler must
            // watch for that message rather than a callback failure.
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("account", name);
            params.put("idno", fastPass);
            params.put("idtype", tag);
            params.put("name", vCode);
            params.put("code", password);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.accessLoginPath), params, callback);
    }

    /**
     * Sends to autoLoginPath. The SessionInfo fields map to form keys as follows: account id
     * becomes token, user id becomes userid, open id becomes idno, open token becomes idtype,
     * nickname becomes name, device id becomes tag, app id becomes way, channel becomes
     * zl-captcha-ticket and platform becomes zl-captcha-rand.
     */
    public static void submitRealName(Handler handler, Context context, SessionInfo sessionInfo, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                // This method and loginByToken both post to autoLoginPath, and both signal offline
                // with what 2. The accessLoginPath methods use 3.
                message.what = 2;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("token", sessionInfo.getAccountId());
            params.put("userid", sessionInfo.getUserId());
            params.put("idno", sessionInfo.getOpenId());
            params.put("idtype", sessionInfo.getOpenToken());
            params.put("name", sessionInfo.getNickname());
            params.put("tag", sessionInfo.getDeviceId());
            params.put("way", sessionInfo.getAppId());
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            params.put("zl-captcha-ticket", sessionInfo.getChannel());
            params.put("zl-captcha-rand", sessionInfo.getPlatform());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.autoLoginPath), params, callback);
    }

    /**
     * Returns true only when the GET was handed to NetworkCallbacks.getJson. It returns false when
     * openId or openToken is null, when the device is offline, or when building the params throws.
     * On every false path the callback is not invoked, so callers must use the return value to
     * decide whether to wait.
     */
    public static boolean getQqUserInfo(Context context, String openId, String openToken, NetworkCallbacks.ResultCallback<JSONObject> callback) {
        boolean isRequest = false;
        // The null check runs first, so a null id or token returns false without a toast, even
        // when the device is offline.
        if (openId == null || openToken == null) {
            PDLog.e("openid opentoken is null ,check");
        } else if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
        } else {
            Map<String, String> params = new HashMap<>();
            try {
                params.put("access_token", openToken);
                // The QQ app key comes from the shared pd info. If reading it throws, the catch
                // returns false before any request is made.
                params.put("oauth_consumer_key", PDManager.getInstance().getPdInfo().getQqKey());
                params.put("openid", openId);
            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
                return isRequest;
            }
            NetworkCallbacks.getJson(context, "https://graph.qq.com/user/get_user_info", params, callback);
            // isRequest becomes true only after getJson returns normally. An exception thrown from
            // getJson itself propagates to the caller.
            isRequest = true;
        }
        return isRequest;
    }

    /**
     * Uses the same true or false contract as getQqUserInfo. The params map here is typed
     * Map<String, Object>, so it goes through getJsonWithObjects rather than getJson.
     */
    public static boolean getWeiboUserInfo(Context context, String openId, String openToken, NetworkCallbacks.ResultCallback<JSONObject> callback) {
        boolean isRequest = false;
        if (openId == null || openToken == null) {
            PDLog.e("openid access_token is null ,check");
        } else if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
        } else {
            Map<String, Object> params = new HashMap<>();
            try {
                params.put("uid", openId);
                params.put("access_token", openToken);
            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
                return isRequest;
            }
            NetworkCallbacks.getJsonWithObjects(context, "https://api.weibo.com/2/users/show.json", params, callback);
            isRequest = true;
        }
        return isRequest;
    }

    /**
     * Uses the same contract as getQqUserInfo. lang is always the fixed value zh_CN, and no
     * PDManager value is read, so the catch can only be reached through the map puts.
     */
    public static boolean getWeixinUserInfo(Context context, String openId, String openToken, NetworkCallbacks.ResultCallback<JSONObject> callback) {
        boolean isRequest = false;
        if (openId == null || openToken == null) {
            PDLog.e("openid opentoken is null ,check");
        } else if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
        } else {
            Map<String, String> params = new HashMap<>();
            try {
                params.put("access_token", openToken);
                params.put("lang", "zh_CN");
                params.put("openid", openId);
            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
                return isRequest;
            }
            NetworkCallbacks.getJson(context, "https://api.weixin.qq.com/sns/userinfo", params, callback);
            isRequest = true;
        }
        return isRequest;
    }

    /**
     * Posts to oneKeyLoginPath with openother fixed to outId and openname fixed to aliyun. This
     * method takes no handler. Its early exits only log and toast, and the callback is not called
     * on them.
     */
    public static void loginByAliyunToken(Context context, String openToken, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // The token goes out unchanged under opentoken. For example, loginByOpenToken(ctx,
            // "aliyun", t, cb) builds exactly the same form as this method with token t.
            params.put("opentoken", openToken);
            params.put("openother", "outId");
            params.put("openname", "aliyun");
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.oneKeyLoginPath), params, callback);
    }

    /**
     * Posts to openLoginPath. The LoginRequest fields map to form keys as follows: login type
     * becomes openname, client id becomes openID, user id becomes zl-captcha-ticket and token
     * becomes zl-captcha-rand.
     */
    public static void loginByOpenId(Context context, LoginRequest loginRequest, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            // As with the other handler-less methods, offline, empty-device and build failures
            // return silently to the caller apart from the log and toast. The callback is never
            // invoked for them.
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("openname", loginRequest.getLoginType());
            params.put("openID", loginRequest.getClientId());
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            params.put("zl-captcha-ticket", loginRequest.getUserId());
            params.put("zl-captcha-rand", loginRequest.getToken());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.openLoginPath), params, callback);
    }

    /**
     * Shares openLoginPath with loginByOpenId. This form adds idno, idtype and name and omits the
     * captcha keys. The arguments map as follows: name becomes idno, tag becomes idtype, way
     * becomes name and account becomes openID.
     */
    public static void bindRealName(Context context, String loginType, String account, String name, String tag, String way, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("openname", loginType);
            params.put("idno", name);
            params.put("idtype", tag);
            params.put("name", way);
            params.put("openID", account);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.openLoginPath), params, callback);
    }

    /**
     * Posts to guestLoginPath. name goes in under id and password under code, unhashed. Unlike the
     * other handler-less methods, every early exit here also calls callback.onFailed(404, "",
     * null).
     */
    public static void verifyIdentity(Context context, String name, String password, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("id", name);
            params.put("code", password);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.guestLoginPath), params, callback);
    }

    /**
     * Posts token and userid to autoLoginPath with the shared device, app key, channel and ECID
     * fields. Offline is reported through the handler with what 2 when one is given.
     */
    public static void loginByToken(Handler handler, Context context, String token, String userId, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Every caller value here is a plain string copied into the map. Any exception can
        // therefore only come from the PDManager info lookups.
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("token", token);
            params.put("userid", userId);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.autoLoginPath), params, callback);
    }

    /**
     * Posts a registration to accessLoginPath. The RequestParams fields map to form keys as
     * follows: login type becomes account, app id becomes idno, timestamp becomes idtype, sign
     * becomes name, extra becomes zl-captcha-ticket and version becomes zl-captcha-rand.
     */
    public static void registerAccount(Handler handler, Context context, RequestParams registerRequest, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("account", registerRequest.getLoginType());
            params.put("idno", registerRequest.getAppId());
            params.put("idtype", registerRequest.getTimestamp());
            params.put("name", registerRequest.getSign());
            // The value from getChannel() is passed through Md5Util.md5 before it is stored as
            // password, so the server never receives the raw value. If md5 throws, the catch
            // reports the failure through the callback.
            params.put("password", Md5Util.md5(registerRequest.getChannel()));
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            params.put("zl-captcha-ticket", registerRequest.getExtra());
            params.put("zl-captcha-rand", registerRequest.getVersion());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.accessLoginPath), params, callback);
    }

    /**
     * Posts to accessLoginPath like registerAccount, but sends only account, password and the
     * captcha pair. It omits idno, idtype and name.
     */
    public static void loginByPassword(Handler handler, Context context, RequestParams pwdRequest, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            if (handler != null) {
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            } else {
                callback.onFailed(404, "", null);
            }
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("account", pwdRequest.getLoginType());
            // Hashed the same way as in registerAccount. Both methods must keep using the same
            // transform for the server to match what was stored at registration.
            params.put("password", Md5Util.md5(pwdRequest.getChannel()));
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            params.put("zl-captcha-ticket", pwdRequest.getExtra());
            params.put("zl-captcha-rand", pwdRequest.getVersion());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;
        }
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.accessLoginPath), params, callback);
    }

    /**
     * Differs from loginByAliyunToken only in that openname comes from the caller. Both post to
     * oneKeyLoginPath with openother fixed to outId, and neither calls the callback when it
     * returns early.
     */
    public static void loginByOpenToken(Context context, String openName, String openToken, NetworkCallbacks.ResultCallback<LoginResult> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("device", device);
            params.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            params.put("opentoken", openToken);
            params.put("openother", "outId");
            params.put("openname", openName);
            params.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        // A null openName or openToken is still sent, because HashMap keeps null values and
        // nothing above checks these two arguments.
        PostClient.postForm(context, ServerUrls.buildAccountUrl(ServerUrls.oneKeyLoginPath), params, callback);
    }
}
