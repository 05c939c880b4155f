/*
 * Sends a real-name verification request to the server. Each of the two static methods checks the
 * name and ID number, network connectivity and device info, then builds a JSON body with the ID
 * number and name encrypted by CryptoUtils. It posts that body through NetworkCallbacks.post to a
 * URL built by ServerUrls. The two methods differ only in the endpoint path and in the toast shown
 * for a null name or id. Failed checks report by log and toast, and for network or device failures
 * also through callback.onFailed.
 */
package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.utils.CryptoUtils;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceUtils;
import com.obvanix.utils.network.NetworkUtils;

import org.json.JSONObject;

public class RealNameApi extends NetworkCallbacks {

    // 实名认证接口（updateCertificateVerifyPath），提交姓名、身份证号及设备信息
    public static void submitRealName(final Context context, String name, String id, String token, String userId, final ResultCallback<JSONObject> callback) {
        // A null name or id returns after the toast without calling callback, so the caller gets
        // neither onSuccess nor onFailed. Empty strings pass this check and go on to encryption.
        if (name == null || id == null) {
            PDLog.e("name or id is null ,check");
            ToastUtils.show(context, "name or id is null ,check");
            return;
        }

        // Connectivity is checked before device info is read. Both failures report code 404 with
        // an empty message and null data, so a caller cannot tell them apart by the callback
        // arguments.
        if (!NetworkUtils.isConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }

        String device = DeviceUtils.getDeviceInfo(context);

        // An empty device string stops the request, because the body must carry it under "device".
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            String tips = context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check"));
            ToastUtils.show(context, tips);
            callback.onFailed(404, "", null);
            return;
        }

        JSONObject postbody = new JSONObject();

        try {
            postbody.put("token", token);
            postbody.put("userid", userId);
            postbody.put("device", device);
            postbody.put("idtype", "0");
            // Only idno and name pass through CryptoUtils.encrypt. Token, userid, device and the
            // fixed idtype "0" are put in as given.
            String idstr = CryptoUtils.encrypt(id);
            postbody.put("idno", idstr);
            String namestr = CryptoUtils.encrypt(name);
            postbody.put("name", namestr);

        } catch (Exception e) {
            // An exception from put or encrypt ends the call with a generic toast and, as with the
            // null check, no callback at all.
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        // The path constant is the only thing that decides the endpoint:
        // updateCertificateVerifyPath here, certificateVerifyPath in submitRealNameAlt.
        String url = ServerUrls.buildUrl(ServerUrls.updateCertificateVerifyPath);
        // The caller's callback is passed unchanged to NetworkCallbacks.post, and this method adds
        // no response handling of its own.
        NetworkCallbacks.post(context, url, postbody, callback);
    }


    // 实名认证接口（certificateVerifyPath），提交姓名、身份证号及设备信息
    public static void submitRealNameAlt(final Context context, String name, String id, String token, String userId, final ResultCallback<JSONObject> callback) {
        // Unlike submitRealName, this check shows a localized resource string rather than fixed
        // English text. It likewise returns without calling callback.
        if (name == null || id == null) {
            PDLog.e(",姓名或身份证为空，请重新输入");
            String tips = context.getString(ResourceUtils.getStringId("pd_sdk_realname_certification_name_cid_null"));
            ToastUtils.show(context, tips);
            return;
        }

        if (!NetworkUtils.isConnected(context)) {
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

        JSONObject postbody = new JSONObject();

        try {
            postbody.put("token", token);
            postbody.put("userid", userId);
            postbody.put("device", device);
            postbody.put("idtype", "0");
            String idstr = CryptoUtils.encrypt(id);
            postbody.put("idno", idstr);
            String namestr = CryptoUtils.encrypt(name);
            postbody.put("name", namestr);

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        // Apart from the null-input toast, everything up to here matches submitRealName; only this
        // path constant differs.
        String url = ServerUrls.buildUrl(ServerUrls.certificateVerifyPath);
        NetworkCallbacks.post(context, url, postbody, callback);
    }
}
