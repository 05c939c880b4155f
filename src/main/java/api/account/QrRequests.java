/*
 * Sends the two scan-to-login passport actions as form posts to the main host. Both methods run
 * the same checks as the payment requests. Unlike those, every local failure is reported to the
 * listener as onFailed(404, "", null) before returning. confirmQrLogin posts action qrconfirm
 * without a token, while loginByQr posts qrlogin and adds the stored user token.
 */
package api.account;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import auth.ResourcesUtil;
import auth.ToastUtils;
import app.device.DeviceUtils;
import network.NetworkUtils;
import login.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class QrRequests extends ApiClient {

    /**
     * 确认扫码登录
     */
    public static void confirmQrLogin(Context mContext, String uuid, String customParam, final ApiClient.Callback<String> listener) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            // 404 here is a local code for a failure before any request is sent, not a server
            // reply; the message is empty and the third argument is null.
            listener.onFailed(404, "", null);
            return;
        }
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }

        Map<String, String> postBodyParam = new HashMap<>();
        // uuid and customParam are put into the map exactly as passed; HashMap accepts null
        // values, so nulls are not rejected here.
        try {
            postBodyParam.put("action", "qrconfirm");
            postBodyParam.put("customParam", customParam);
            postBodyParam.put("uuid", uuid);
            postBodyParam.put("device", deviceinfo);
            postBodyParam.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            postBodyParam.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        // Both actions share the passport URL on UrlConfig.mainHost; only the action field tells
        // the server which operation to run.
        String url = UrlConfig.buildPassportUrl(UrlConfig.mainHost);
        postFormString(mContext, url, postBodyParam, listener);

    }

    /**
     * Differs from confirmQrLogin only in its action value, qrlogin, and the extra token field.
     */
    public static void loginByQr(Context mContext, String uuid, String customParam, final ApiClient.Callback<String> listener) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));

            listener.onFailed(404, "", null);
            return;
        }
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            listener.onFailed(404, "", null);
            return;
        }

        Map<String, String> postBodyParam = new HashMap<>();
        try {
            postBodyParam.put("action", "qrlogin");
            postBodyParam.put("customParam", customParam);
            postBodyParam.put("uuid", uuid);
            // The token is read from stored user info on each call rather than held by this class.
            postBodyParam.put("token", SPUtils.getUserInfoSP("token"));
            postBodyParam.put("device", deviceinfo);
            postBodyParam.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            postBodyParam.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            listener.onFailed(404, "", null);
            return;
        }
        String url = UrlConfig.buildPassportUrl(UrlConfig.mainHost);
        // postFormString is the inherited helper; the listener is typed for a String response.
        postFormString(mContext, url, postBodyParam, listener);

    }
}
