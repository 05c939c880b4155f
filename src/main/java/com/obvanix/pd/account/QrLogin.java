/*
 * Sends the two QR-code login steps to the passport endpoint of the main service. qrLogin posts
 * action qrlogin with the uuid, the custom parameter and the token saved in user preferences,
 * while qrConfirm posts action qrconfirm with the same fields except the token. Both methods check
 * the network and device id first. Unlike the payment methods, they report every early failure
 * through callback.onFailed with code 404, an empty message and null data before returning;
 * otherwise requestPassport, inherited from NetworkCallbacks, sends the request.
 */
package com.obvanix.pd.account;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceUtils;
import com.obvanix.utils.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class QrLogin extends NetworkCallbacks{

    /**
     * This is the only one of the two steps that sends the token. The token is read at call time
     * from user preferences under the key "token".
     */
    public static void qrLogin(Context context, String uuid, String customParam, final ResultCallback<String> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            // The callback hears about the failure here, so a caller waiting on it still gets an
            // answer. The same code 404 is used for offline, device and body-building failures, so
            // the code alone cannot tell them apart.
            callback.onFailed(404,"",null);
            return;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404,"",null);
            return;
        }
        String requestUrl = ServerUrls.buildPassportUrl(ServerUrls.mainServiceName);

        Map<String, String> postbody = new HashMap<String, String>();

        try {
            postbody.put("action", "qrlogin");
            postbody.put("customParam", customParam);
            postbody.put("uuid", uuid);
            String token = SPUtils.getUserInfoSP("token");
            postbody.put("token", token);
            postbody.put("device", pdDeviceID);
            postbody.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404,"",null);
            return;
        }


        requestPassport(context, requestUrl, postbody, callback);


    }

    /**
     * Behaves like qrLogin, except that the action value is qrconfirm and no token field is sent.
     */
    public static void qrConfirm(Context context, String uuid, String customParam, final ResultCallback<String> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404,"",null);
            return;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404,"",null);
            return;
        }
        String requestUrl = ServerUrls.buildPassportUrl(ServerUrls.mainServiceName);

        Map<String, String> postbody = new HashMap<String, String>();

        try {
            postbody.put("action", "qrconfirm");
            postbody.put("customParam", customParam);
            postbody.put("uuid", uuid);
            postbody.put("device", pdDeviceID);
            postbody.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            callback.onFailed(404,"",null);
            return;
        }


        requestPassport(context, requestUrl, postbody, callback);
    }
}
