/*
 * Builds form bodies for the payment back end and sends them through request helpers inherited
 * from ApiClient. Each method first runs the same chain of checks: a non-null payItem (pay methods
 * only), an available network, and non-empty device info. If a check fails, the method logs,
 * usually shows a localized toast, and stops before any request is made. requestChannelInfo
 * fetches cashier data and carries the channel in the URL. The five pay methods post an order to a
 * create URL whose last argument selects the gateway. All of them read the app key, channel id and
 * ECID from the PDManager singleton's pd info, so that object must be populated before any call.
 */
package api.account;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.utils.LogUtils.PDLog;

import auth.ResourcesUtil;
import auth.ToastUtils;
import model.ApiResponse;
import app.device.DeviceUtils;
import network.NetworkUtils;
import login.UrlConfig;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods and keeps no state between calls, so each call reads PDManager data
 * afresh.
 */
public class PayRequests extends ApiClient {
    /**
     * 获取支付渠道信息
     */
    public static void requestChannelInfo(Context mContext, final ApiClient.Callback<ApiResponse> listener) {
        // Early returns in this method only log and toast; the listener receives no callback on
        // these paths.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return;
        }
        // Device info only gates this request here; it is not added to the body.
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return;
        }
        // The body carries just the package name; the app key and channel travel in the URL built
        // below.
        Map<String, String> postBodyParam = new HashMap<>();
        String finalChannel;
        try {
            postBodyParam.put("package_name", mContext.getPackageName());
            // A null channel id throws on equals inside this try and ends in the generic error
            // toast.
            String channel = PDManager.getInstance().getPdInfo().getChannelId();

            // 指定渠道且有ECID时改用ECID
            if (channel.equals("1000000002") && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())){
                // The swap changes the URL, not the body: with channel id 1000000002 and ECID
                // "abc", the cashier URL is built with "abc", while any other channel id, or an
                // empty ECID, keeps the channel id.
                channel = PDManager.getInstance().getPdInfo().getECID();
            }
            // Copied out of the try because channel is scoped inside it; the catch returns, so
            // finalChannel is always assigned when the URL is built.
            finalChannel = channel;
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return;
        }
        String url = UrlConfig.buildPayCashierUrl(PDManager.getInstance().getPdInfo().getAppKey(), finalChannel);
        // postFormArray is the inherited ApiClient helper, and the listener is handed to it for
        // the outcome.
        postFormArray(mContext, url, postBodyParam, listener);
    }

    /**
     * Returns true once the order request is handed off, not when payment succeeds. It returns
     * false for a null item, no network, empty device info or a failure while building the body. A
     * null payItem is only logged, with no toast.
     */
    public static boolean payAlipay(Context mContext, PDPayItem payItem, final ApiClient.Callback<ApiResponse> listener) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        Map<String, String> postBodyParam = new HashMap<>();
        try {
            // A price that BigDecimal cannot represent throws NumberFormatException here, and the
            // catch turns that into a false return.
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice());
            postBodyParam.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postBodyParam.put("subject", payItem.getGoodsName());
            // subject and body both carry the goods name.
            postBodyParam.put("body", payItem.getGoodsName());

            // This gateway takes the amount with exactly two decimals: a price of 0.125 becomes
            // "0.13" under HALF_UP, and 5 becomes "5.00".
            postBodyParam.put("total_fee", bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            postBodyParam.put("pd_device_id", deviceinfo);
            // The item's callback info is sent as extra alongside the order fields.
            postBodyParam.put("extra", payItem.getCallbackInfo());
            postBodyParam.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());

            // Unlike requestChannelInfo, the pay bodies keep the original channelId. They add the
            // ECID as a separate ecid field, but only for channel id 1000000002 with a non-empty
            // ECID.
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") &&
                    !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postBodyParam.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            }
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;
        }
        // The gateway key aliweb is the last URL argument, and the same app key goes into both the
        // URL and the body.
        String url = UrlConfig.buildPayCreateUrl(PDManager.getInstance().getPdInfo().getAppKey(), "aliweb");
        // postFormResult is the inherited helper that receives the listener; the boolean returned
        // below only reports that this call was made.
        postFormResult(mContext, url, postBodyParam, listener);

        return true;
    }
    /**
     * Follows payAlipay's checks and body, but posts to the alipay gateway with version v2 and can
     * request the credit option through isWithCredit.
     */
    public static boolean payAlipayWithChannel(Context mContext, PDPayItem payItem, final ApiClient.Callback<ApiResponse> listener,Boolean isWithCredit) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        Map<String, String> postBodyParam = new HashMap<>();
        try {
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice());

            postBodyParam.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postBodyParam.put("subject", payItem.getGoodsName());
            postBodyParam.put("body", payItem.getGoodsName());

            postBodyParam.put("total_fee", bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            postBodyParam.put("pd_device_id", deviceinfo);
            postBodyParam.put("extra", payItem.getCallbackInfo());
            // When isWithCredit is false, the specified_channel field is left out of the map
            // rather than sent empty.
            if(isWithCredit){
                postBodyParam.put("specified_channel", "pcredit");
            }
            // Only this method sends version v2, so its bodies differ from payAlipay's even
            // without the credit option.
            postBodyParam.put("version", "v2");
            postBodyParam.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());

            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") &&
                    !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postBodyParam.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            }
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;
        }
        // Uses the gateway key alipay, where payAlipay uses aliweb.
        String url = UrlConfig.buildPayCreateUrl(PDManager.getInstance().getPdInfo().getAppKey(), "alipay");
        postFormResult(mContext, url, postBodyParam, listener);
        return true;
    }

    /**
     * Unlike the other pay methods, a null payItem here also shows a toast containing the raw
     * English message.
     */
    public static boolean payUnionpay(Context mContext, PDPayItem payItem, final ApiClient.Callback<ApiResponse> listener) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            ToastUtils.show(mContext, "payItem is null ,check");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        Map<String, String> postBodyParam = new HashMap<>();
        try {
            // This gateway takes a whole-number amount in hundredths, so the price is multiplied
            // by 100 as a double before rounding.
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice() * 100.0);//。乘以100

            postBodyParam.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postBodyParam.put("subject", payItem.getGoodsName());
            postBodyParam.put("body", payItem.getGoodsName());

            // setScale(0, HALF_UP) rounds to a whole number: a price of 0.125 gives 12.5, then 13.
            // intValue plus String.valueOf sends it with no decimal point, e.g. "1250" for 12.5.
            // Amounts beyond the int range do not fit intValue.
            postBodyParam.put("total_fee", String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
            postBodyParam.put("pd_device_id", deviceinfo);
            postBodyParam.put("extra", payItem.getCallbackInfo());
            postBodyParam.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());

            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") &&
                    !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postBodyParam.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            }


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;
        }
        // Gateway key unionpay; the rest of the URL is built the same way as for the other pay
        // methods.
        String url = UrlConfig.buildPayCreateUrl(PDManager.getInstance().getPdInfo().getAppKey(), "unionpay");
        postFormResult(mContext, url, postBodyParam, listener);
        return true;
    }

    /**
     * Uses the same body and whole-hundredths amount as payUnionpay and posts to the wechatpay
     * gateway. A null payItem is logged without a toast.
     */
    public static boolean payWechat(Context mContext, PDPayItem payItem, final ApiClient.Callback<ApiResponse> listener) {

        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        Map<String, String> postBodyParam = new HashMap<>();
        try {
            // Scaling by 100 before rounding means a price of 3 is sent as "300", not "3.00".
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice() * 100.0);//。乘以100

            postBodyParam.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postBodyParam.put("subject", payItem.getGoodsName());
            postBodyParam.put("body", payItem.getGoodsName());

            postBodyParam.put("total_fee", String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
            postBodyParam.put("pd_device_id", deviceinfo);
            postBodyParam.put("extra", payItem.getCallbackInfo());
            postBodyParam.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());

            // The ECID rule is the same as in the other pay methods: ecid is added only for
            // channel id 1000000002 with a non-empty ECID.
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") &&
                    !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postBodyParam.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;
        }
        String url = UrlConfig.buildPayCreateUrl(PDManager.getInstance().getPdInfo().getAppKey(), "wechatpay");
        postFormResult(mContext, url, postBodyParam, listener);

        return true;
    }

    /**
     * Builds a body identical to payWechat's; only the gateway key wechatweb in the URL tells the
     * two requests apart.
     */
    public static boolean payWechatWeb(Context mContext, PDPayItem payItem, final ApiClient.Callback<ApiResponse> listener) {

        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_check")));
            return false;
        }
        String deviceinfo = DeviceUtils.getDeviceInfo(mContext);
        if (deviceinfo.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        Map<String, String> postBodyParam = new HashMap<>();
        try {
            // Same amount rule as payWechat: a price of 0.125 is sent as "13" after HALF_UP
            // rounding.
            BigDecimal bigDecimal = new BigDecimal(payItem.getGoodsPrice() * 100.0);//。乘以100

            postBodyParam.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postBodyParam.put("subject", payItem.getGoodsName());
            postBodyParam.put("body", payItem.getGoodsName());

            postBodyParam.put("total_fee", String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
            postBodyParam.put("pd_device_id", deviceinfo);
            postBodyParam.put("extra", payItem.getCallbackInfo());
            postBodyParam.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());

            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") &&
                    !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postBodyParam.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.show(mContext, mContext.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other")));
            return false;
        }
        String url = UrlConfig.buildPayCreateUrl(PDManager.getInstance().getPdInfo().getAppKey(), "wechatweb");
        // The listener goes to the inherited postFormResult; returning true means only that the
        // request was handed off.
        postFormResult(mContext, url, postBodyParam, listener);

        return true;
    }

}
