/*
 * Builds and sends the account login and verification requests, plus user-info lookups against the
 * QQ, Weibo and Weixin services. Each account method follows the same order. It checks
 * connectivity, then reads the device string. It then fills a form map with device, app key,
 * channel and ecid from PDManager's info, plus its own fields. Finally it hands the map to
 * BaseApi.postForm2 with a URL from UrlConfig.buildAccountUrl. The three fetch methods instead
 * call fixed third-party endpoints through ApiClient and return whether the call was handed off.
 * Early exits differ per method: some only toast, some also call onFailed(404, "", null), and some
 * post a Handler message.
 */
package api.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;

import auth.EncryptUtils;
import auth.ResourcesUtil;
import auth.ToastUtils;
import model.ApiResponse;
import request.AccountLoginRequest;
import request.LoginRequest;
import request.LoginRequest2;
import request.TokenLoginRequest;
import app.device.DeviceUtils;
import network.NetworkUtils;
import login.UrlConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields; every member is a static request builder, so the only shared state is what
 * PDManager.getInstance().getPdInfo() returns at call time.
 */
public class AccountApi extends BaseApi {

    /**
     * Open-platform login sends openname and openID from the request, with its captcha ticket and
     * rand, to the open-login path. On no network, an empty device string or a failed map build,
     * it logs, toasts and returns without ever calling callback.
     */
    public static void loginByOpenInfo(final Context context, final LoginRequest2 request, final ApiClient.Callback<ApiResponse> callback) {
        //发送登录请求
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            // The message text is looked up by resource name through ResourcesUtil rather than
            // through a compiled resource constant.
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return;
        }


        // isEmpty is called directly, so this relies on getDeviceInfo returning a non-null string.
        // An empty one ends the call before any map is built.
        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            return;
        }

        Map<String, String> param = new HashMap<>();
        // Any exception from the PDManager lookups or request getters, such as a null from
        // getInstance() or getPdInfo(), lands in the catch below instead of escaping the method.
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("openname", request.getOpenName());
            param.put("openID", request.getOpenId());
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            // HashMap stores null values as-is, so a missing captcha ticket or rand is put without
            // throwing and does not reach the catch.
            param.put("zl-captcha-ticket", request.getCaptchaTicket());
            param.put("zl-captcha-rand", request.getCaptchaRand());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return;

        }

        // verifyRealName posts to this same open-login path, sending real-name fields in place of
        // the captcha fields.
        String url = UrlConfig.buildAccountUrl(UrlConfig.openLoginPath);
        BaseApi.postForm2(context, url, param,callback);
    }

    /**
     * One-tap login sends openToken with a fixed openname and openother to the one-key path. As in
     * loginByOpenInfo, no early exit calls callback.
     */
    public static void loginByAliyunToken(final Context context, String openToken, final ApiClient.Callback<ApiResponse> callback) {
        //发送登录请求
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return;
        }


        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            return;
        }
        // The openother value is the same fixed string in loginByOpenToken. The only client-side
        // difference between the two is that openname is hard-coded here and supplied by the
        // caller there.
        final String OPENOTHER = "outId";
        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("opentoken", openToken);
            param.put("openother", OPENOTHER);
            param.put("openname", "aliyun");
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return;

        }

        String url = UrlConfig.buildAccountUrl(UrlConfig.oneKeyLoginPath);
        BaseApi.postForm2(context, url, param,callback);
    }

    /**
     * Sends an id and code to the guest-login path. Unlike the two methods above, every exit
     * before posting also calls callback.onFailed(404, "", null), so the caller gets exactly one
     * callback when the request is never sent.
     */
    public static void checkIdCode(final Context context, String id, String code, final ApiClient.Callback<ApiResponse> callback) {
        //发送登录请求
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            // 404 is set locally and means the request was not sent. No server was reached, and
            // the empty message and null third argument carry no detail.
            callback.onFailed(404,"",null);
            return;
        }


        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404,"",null);
            return;
        }



        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("id", id);
            param.put("code", code);
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404,"",null);
            return;

        }

        // Uses guestLoginPath; there is no separate path for this check.
        String url = UrlConfig.buildAccountUrl(UrlConfig.guestLoginPath);
        BaseApi.postForm2(context, url, param,callback);
    }



    /**
     * Sends real-name fields (idno, idtype, name) to the same open-login path as loginByOpenInfo,
     * but without captcha fields. No network ends with onFailed(404, "", null); the other failure
     * paths only toast and return.
     */
    public static void verifyRealName(final Context context, String openName,String openId,String idNo,String idType,String name, final ApiClient.Callback<ApiResponse> callback) {
        //发送登录请求
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }


        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            return;
        }

        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("openname", openName);
            param.put("idno", idNo);
            param.put("idtype", idType);
            param.put("name", name);
            param.put("openID", openId);
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return;

        }

        String url = UrlConfig.buildAccountUrl(UrlConfig.openLoginPath);
        BaseApi.postForm2(context, url, param,callback);
    }

    /**
     * Sends token, userid, the real-name fields, tag, way and captcha values to the auto-login
     * path. With no network and a non-null handler, it posts a message with what = 2 and does not
     * call callback. With a null handler, it calls onFailed instead.
     */
    public static void submitVerifyInfo(final Handler handler, final Context context, final TokenLoginRequest request, final ApiClient.Callback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            if(handler!=null){
                // The message carries only what, so the handler can tell cases apart by that value
                // alone. submitTokenLogin also uses 2, while the password, code and real-name code
                // methods use 3.
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }else {
                callback.onFailed(404,"",null);
            }
            return;
        }

        //获取设备信息
        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            // This exit and the catch below call callback even when a handler was given. callback
            // must therefore be non-null whenever the network check can pass.
            callback.onFailed(404,"",null);
            return;
        }

        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // Token and userid come from the TokenLoginRequest here, whereas submitTokenLogin
            // takes them as separate strings.
            param.put("token", request.getToken());
            param.put("userid", request.getUserId());
            param.put("idno", request.getIdNo());
            param.put("idtype", request.getIdType());
            param.put("name", request.getName());
            param.put("tag", request.getTag());
            param.put("way", request.getWay());
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            param.put("zl-captcha-ticket", request.getCaptchaTicket());
            param.put("zl-captcha-rand", request.getCaptchaRand());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404,"",null);
            return;

        }

        // Shares autoLoginPath with submitTokenLogin, which sends only token and userid and no
        // real-name or captcha fields.
        String url = UrlConfig.buildAccountUrl(UrlConfig.autoLoginPath);
        BaseApi.postForm2(context, url, param,callback);



    }






    /**
     * 提交密码登录
     */
    public static void submitPasswordLogin(final Handler handler, final Context context, final LoginRequest request, final ApiClient.Callback<ApiResponse> callback) {
        // Posts account, an encrypted password, the request's idno, idtype and name, and captcha
        // values to the access-login path. On no network, a handler gets what = 3; otherwise
        // callback gets onFailed.
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            if(handler!=null){
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }else {
                callback.onFailed(404, "", null);
            }
            return;
        }

        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            // Only the network check routes through the handler. A device failure always reports
            // through callback.
            callback.onFailed(404, "", null);

            return;
        }


        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("account", request.getAccount());
            param.put("idno", request.getIdNo());
            param.put("idtype", request.getIdType());
            param.put("name", request.getName());
            // Only the password passes through EncryptUtils.encrypt; every other field is sent as
            // given. If encrypt throws, the catch reports onFailed(404, "", null) and nothing is
            // posted.
            param.put("password", EncryptUtils.encrypt(request.getPassword()));
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            param.put("zl-captcha-ticket", request.getCaptchaTicket());
            param.put("zl-captcha-rand", request.getCaptchaRand());




        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;

        }

        // accessLoginPath is shared by submitPasswordLogin, submitCodeLogin, submitRealNameCode
        // and submitAccountPassword. On the client side they differ only in the fields put in the
        // map.
        String url = UrlConfig.buildAccountUrl(UrlConfig.accessLoginPath);
        BaseApi.postForm2(context, url, param,callback);


    }

    /**
     * 提交验证码登录
     */
    public static void submitCodeLogin(final Handler handler, final Context context, final AccountLoginRequest request, final ApiClient.Callback<ApiResponse> callback) {
        // Code login sends account and code with captcha values to access-login. Its handler,
        // callback and toast behaviour on failure matches submitPasswordLogin.
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            if(handler!=null){
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }else {
                callback.onFailed(404, "", null);
            }
            return;
        }

        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            callback.onFailed(404, "", null);

            return;
        }


        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("account", request.getAccount());
            param.put("code", request.getCode());
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            param.put("zl-captcha-ticket", request.getCaptchaTicket());
            param.put("zl-captcha-rand", request.getCaptchaRand());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;

        }

        String url = UrlConfig.buildAccountUrl(UrlConfig.accessLoginPath);

        BaseApi.postForm2(context, url, param, callback);

    }


    /**
     * Token auto-login sends only token and userid to the auto-login path. With no network, a
     * non-null handler gets what = 2; otherwise callback gets onFailed.
     */
    public static void submitTokenLogin(final Handler handler, final Context context, final String token,final String userId, final ApiClient.Callback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            if(handler!=null){
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }else {
                callback.onFailed(404, "", null);
            }
            return;
        }

        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            callback.onFailed(404, "", null);

            return;
        }


        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("token", token);
            param.put("userid", userId);
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);

        }

        String url = UrlConfig.buildAccountUrl(UrlConfig.autoLoginPath);
        BaseApi.postForm2(context, url, param, callback);


    }

    /**
     * 确定提交绑定后的验证码
     */
    public static void submitRealNameCode(final Handler handler, final Context context, final String mPhone, final String code,final String idno,final String idType,final String name, final ApiClient.Callback<ApiResponse> callback) {
        //发送登录请求
        if (!NetworkUtils.isNetworkConnected(context)) {
            // Sends the phone, a code and the real-name fields idno, idtype and name to
            // access-login, with no captcha values. On no network, a handler gets what = 3;
            // otherwise callback gets onFailed.
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            if(handler!=null){
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }else {
                callback.onFailed(404, "", null);
            }
            return;
        }

        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            callback.onFailed(404, "", null);

            return;
        }


        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            // The phone number goes under the account key, the same key the other access-login
            // methods use for their account.
            param.put("account", mPhone);
            param.put("idno",idno);
            param.put("idtype",idType);
            param.put("name",name);
            param.put("code", code);
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;

        }

        String url = UrlConfig.buildAccountUrl(UrlConfig.accessLoginPath);
        BaseApi.postForm2(context, url, param,callback);

    }

    /**
     * 提交账号密码登录
     */
    public static void submitAccountPassword(final Handler handler, final Context context, final LoginRequest request, final ApiClient.Callback<ApiResponse> callback) {
        //发送登录请求
        if (!NetworkUtils.isNetworkConnected(context)) {
            // Works like submitPasswordLogin without idno, idtype and name. It sends only account,
            // the encrypted password and the captcha values.
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            if(handler!=null){
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }else {
                callback.onFailed(404, "", null);
            }
            return;
        }

        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            callback.onFailed(404, "", null);

            return;
        }


        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("account", request.getAccount());
            // Encrypted the same way as in submitPasswordLogin, so a server check on this field
            // sees identical encoding from both methods.
            param.put("password", EncryptUtils.encrypt(request.getPassword()));
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            param.put("zl-captcha-ticket", request.getCaptchaTicket());
            param.put("zl-captcha-rand", request.getCaptchaRand());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404, "", null);
            return;

        }

        String url = UrlConfig.buildAccountUrl(UrlConfig.accessLoginPath);

        BaseApi.postForm2(context, url, param,callback);

    }

    /**
     * Caller-chosen form of loginByAliyunToken. It uses the same one-key path and fixed openother,
     * but openname comes from the argument. Early exits only toast and never call callback.
     */
    public static void loginByOpenToken(final Context context, String openName,String openToken, final ApiClient.Callback<ApiResponse> callback) {
        //发送登录请求
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return;
        }


        final String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));

            return;
        }
        final String OPENOTHER = "outId";
        Map<String, String> param = new HashMap<>();
        try {
            param.put("device", device);
            param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            param.put("opentoken", openToken);
            param.put("openother", OPENOTHER);
            param.put("openname", openName);
            param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            param.put("ecid", PDManager.getInstance().getPdInfo().getECID());


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return;

        }

        String url = UrlConfig.buildAccountUrl(UrlConfig.oneKeyLoginPath);
        BaseApi.postForm2(context, url, param,callback);
    }

    /**
     * Returns false without calling callback when openId or openToken is null, when offline, or
     * when building the map throws. true only means the request was handed to ApiClient.postForm,
     * not that it succeeded; the reply arrives as a JSONObject through callback.
     */
    public static boolean fetchQqUserInfo(final Context context, String openId, String openToken, final ApiClient.Callback<JSONObject> callback) {
        // Only null is rejected. Empty strings pass this check and are sent, and this exit logs
        // without a toast.
        if (openId == null || openToken == null){
            PDLog.e("openid opentoken is null ,check");
            return false;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }

        Map<String, String> param = new HashMap<>();
        try {
            param.put("access_token", openToken);
            // oauth_consumer_key is the QQ key from PDManager's info. It is the only field here
            // not supplied by the caller, and a failed lookup makes the method return false.
            param.put("oauth_consumer_key",PDManager.getInstance().getPdInfo().getQqKey());
            param.put("openid", openId);


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;

        }


        // Calls the QQ user-info endpoint directly through ApiClient, bypassing BaseApi.postForm2
        // and UrlConfig. No device, app key or channel fields are added.
        String url="https://graph.qq.com/user/get_user_info";
        ApiClient.postForm(context,url,param,callback);
        return true;

    }

    /**
     * Follows the same checks and false/true contract as fetchQqUserInfo, sending uid and
     * access_token through ApiClient.getMessageObject instead of postForm.
     */
    public static boolean fetchWeiboUserInfo(final Context context, String uid, String openToken, final ApiClient.Callback<JSONObject> callback) {
        if (uid == null || openToken == null){
            PDLog.e("openid access_token is null ,check");
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }
        // The map is Object-valued because getMessageObject is passed a Map<String, Object>,
        // unlike postForm's Map<String, String>.
        Map<String, Object> param = new HashMap<>();
        try {
            param.put("uid", uid);
            param.put("access_token", openToken);


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;

        }


        String url="https://api.weibo.com/2/users/show.json";
        ApiClient.getMessageObject(context,url,param,callback);
        return true;
    }

    /**
     * Follows the same checks and return contract as fetchQqUserInfo. It posts access_token,
     * openid and a fixed lang through ApiClient.postForm.
     */
    public static boolean fetchWeixinUserInfo(final Context context, String openId, String openToken, final ApiClient.Callback<JSONObject> callback) {
        if (openId == null || openToken == null){
            PDLog.e("openid opentoken is null ,check");
            return false;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }

        Map<String, String> param = new HashMap<>();
        try {
            param.put("access_token", openToken);
            // lang is a constant zh_CN and is not taken from the device locale.
            param.put("lang","zh_CN");
            param.put("openid", openId);


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;

        }


        String url="https://api.weixin.qq.com/sns/userinfo";
        // Posted as a form like the QQ lookup, while the Weibo lookup goes through
        // getMessageObject.
        ApiClient.postForm(context,url,param,callback);
        return true;

    }


}
