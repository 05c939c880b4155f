package api.account;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;

import app.device.DeviceUtils;
import auth.ResourcesUtil;
import auth.ToastUtils;
import login.UrlConfig;
import model.ApiResponse;
import network.NetworkUtils;

import java.util.Map;

/**
 * Base of the account requests: their form goes to the account server encrypted.
 */
public class BaseApi extends ApiClient {

    public static void postForm2(Context context, String url, Map<String, String> params, Callback<ApiResponse> callback) {
        postEncrypted(context, url, params, null, callback);
    }

    /**
     * Adds the device, appkey, channel and ecid to the form and posts it to the account server's
     * path. No network or no device info ends the call with onFailed(404, "", null).
     */
    static void postAccountForm(Context context, String path, Map<String, String> param, Callback<ApiResponse> callback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            callback.onFailed(404, "", null);
            return;
        }
        String device = DeviceUtils.getDeviceInfo(context);
        if (device.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            callback.onFailed(404, "", null);
            return;
        }
        param.put("device", device);
        param.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        param.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
        param.put("ecid", PDManager.getInstance().getPdInfo().getECID());
        postForm2(context, UrlConfig.buildAccountUrl(path), param, callback);
    }
}
