/*
 * Builds payment requests for the SDK. Each public static method first checks network connectivity
 * and a non-empty device id. It then fills a string map of form fields from the PDManager
 * configuration and the PDPayItem, builds an endpoint URL through ServerUrls, and passes the URL,
 * map and callback to a request helper inherited from NetworkCallbacks. submitDefaultOrder goes to
 * the cashier endpoint through requestCashier, and the pay methods go to the pay-create endpoint
 * through requestPayOrder, with the payment method named in the URL. Every failure before the
 * request is reported by a log line and usually a toast, never through the callback.
 */
package com.obvanix.pd.account;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.device.DeviceUtils;
import com.obvanix.utils.net.NetworkUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields of its own. Every method reads the app key, channel id and ECID from the
 * PDManager singleton at call time. If getPdInfo() or its getters throw inside a try block, that
 * becomes a generic toast and an early return.
 */
public class PayOrder extends NetworkCallbacks {

    /**
     * Posts only the package name; the app key and the effective channel id travel in the URL
     * built by buildCashierUrl. The method returns void, and an early exit never invokes the
     * callback, so a caller cannot tell a skipped request from a sent one.
     */
    public static void submitDefaultOrder(Context context,
                                          final ResultCallback<LoginResult> callback) {
        // This check runs first, so nothing else is looked up while offline. The toast text comes
        // from a string resource found by name through ResourceUtils.
        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));

            return;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        // An empty device id stops the order here. In this method the id is only checked and is
        // not added to the body.
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return;
        }
        String requestUrl = "";
        Map<String, String> postbody = new HashMap<String, String>();
        String channelid;

        try {
            postbody.put("package_name", context.getPackageName());
            // channelid is assigned inside the try, and the catch always returns, so the variable
            // is definitely assigned by the time the URL is built below.
            channelid = PDManager.getInstance().getPdInfo().getChannelId();
            // 该渠道下如有ECID则以ECID代替渠道号
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")
            && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                channelid = PDManager.getInstance().getPdInfo().getECID();
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return;
        }

        // For example, with channel id 1000000002 and a non-empty ECID, the ECID is passed here in
        // place of the channel id. Any other channel id is passed unchanged.
        requestUrl = ServerUrls.buildCashierUrl(
                PDManager.getInstance().getPdInfo().getAppKey(),
                channelid
        );

        requestCashier(context, requestUrl, postbody, callback);
    }

    /**
     * Returns false when payItem is null, when offline, when the device id is empty, or when
     * building the body throws. True only means the request was handed to requestPayOrder; it says
     * nothing about the server's answer.
     */
    public static boolean payAliWeb(Context context,
                                    PDPayItem payItem,
                                    final ResultCallback<LoginResult> callback) {
        // A null item is only logged, with no toast, unlike the network and device failures below.
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));

            return false;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        String requestUrl = "";
        Map<String, String> postbody = new HashMap<String, String>();

        try {
            BigDecimal b = new BigDecimal(payItem.getGoodsPrice()); //直接单位为元
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName()); //商品NAME
            // Rounding mode 4 is ROUND_HALF_UP, and scale 2 always yields two decimals. For
            // example, a price of 6.5 is sent as "6.50" and 12 as "12.00".
            postbody.put("total_fee", b.setScale(2, 4).toString());
            postbody.put("pd_device_id", pdDeviceID);
            postbody.put("extra", payItem.getCallbackInfo());
            // The ecid key below is added alongside channelId rather than replacing it. For any
            // channel other than 1000000002, or when the ECID is empty, the body has no ecid key
            // at all.
            postbody.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());

            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")
            && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postbody.put("ecid",PDManager.getInstance().getPdInfo().getECID());
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        // The second argument selects the payment method on the pay-create endpoint. The same
        // builder is used with alipay, unionpay, wechatpay and wechatweb in the methods below.
        requestUrl = ServerUrls.buildPayCreateUrl(PDManager.getInstance()
                .getPdInfo()
                .getAppKey(), "aliweb");

        requestPayOrder(context, requestUrl, postbody, callback);
        return true;
    }

    /**
     * Builds the same checks and body as payAliWeb, plus version v2 and an optional
     * specified_channel. isPerIOUsePay is a boxed Boolean, so a null value makes the unboxing in
     * the if throw inside the try, which is reported as a generic failure and returns false.
     */
    public static boolean payAlipay(Context context,
                                    PDPayItem payItem,
                                    final ResultCallback<LoginResult> callback,
                                    Boolean isPerIOUsePay) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));

            return false;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        String requestUrl = "";
        Map<String, String> postbody = new HashMap<String, String>();

        try {
            BigDecimal b = new BigDecimal(payItem.getGoodsPrice()); //直接单位为元
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName()); //商品NAME
            postbody.put("total_fee", b.setScale(2, 4).toString());
            postbody.put("pd_device_id", pdDeviceID);
            postbody.put("extra", payItem.getCallbackInfo());

            // When true, the body asks for the pcredit channel. When false, the key is omitted
            // entirely rather than sent empty.
            if (isPerIOUsePay) {
                postbody.put("specified_channel", "pcredit");
            }
            postbody.put("version", "v2");
            postbody.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")
            && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postbody.put("ecid",PDManager.getInstance().getPdInfo().getECID());
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        requestUrl = ServerUrls.buildPayCreateUrl(PDManager.getInstance()
                .getPdInfo()
                .getAppKey(), "alipay");

        requestPayOrder(context, requestUrl, postbody, callback);
        return true;
    }

    /**
     * Unlike the two Alipay methods, this one sends total_fee as a whole number of hundredths of
     * the price instead of a two-decimal amount.
     */
    public static boolean payUnionPay(Context context,
                                      PDPayItem payItem,
                                      final ResultCallback<LoginResult> callback) {

        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            // This is the only null-item path that also shows a toast, and it uses fixed English
            // text rather than a string resource.
            ToastUtils.showToast(context, "payItem is null ,check");
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));

            return false;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        String requestUrl = "";
        Map<String, String> postbody = new HashMap<String, String>();

        try {

            // The price is multiplied by 100.0 before it is wrapped, so binary error enters the
            // BigDecimal. That is why the rounding below matters: 0.07 * 100.0 gives
            // 7.000000000000001, which rounds back to 7.
            BigDecimal b = new BigDecimal(payItem.getGoodsPrice() * 100.0);
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName()); //商品NAME
            // setScale(0, 4) rounds half up to an integer, and intValue() then gives the plain
            // digits. For example, a price of 6.5 becomes 650.0 and is sent as "650".
            postbody.put("total_fee", b.setScale(0, 4).intValue()+"");
            postbody.put("pd_device_id", pdDeviceID);
            postbody.put("extra", payItem.getCallbackInfo());
            postbody.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")
            && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postbody.put("ecid",PDManager.getInstance().getPdInfo().getECID());
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        requestUrl = ServerUrls.buildPayCreateUrl(PDManager.getInstance()
                .getPdInfo()
                .getAppKey(), "unionpay");

        requestPayOrder(context, requestUrl, postbody, callback);
        return true;
    }

    /**
     * Uses the same checks, body and hundredths conversion as payUnionPay; only the method name in
     * the URL differs.
     */
    public static boolean payWeChatPay(Context context,
                                       PDPayItem payItem,
                                       final ResultCallback<LoginResult> callback) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));

            return false;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        String requestUrl = "";
        Map<String, String> postbody = new HashMap<String, String>();

        try {
            // A price of 6.5 is sent as 650 here, the same as in payUnionPay.
            BigDecimal b = new BigDecimal(payItem.getGoodsPrice() * 100.0);
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName()); //商品NAME
            postbody.put("total_fee", b.setScale(0, 4).intValue()+"");
            postbody.put("pd_device_id", pdDeviceID);
            postbody.put("extra", payItem.getCallbackInfo());
            postbody.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")
            && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postbody.put("ecid",PDManager.getInstance().getPdInfo().getECID());
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        requestUrl = ServerUrls.buildPayCreateUrl(PDManager.getInstance()
                .getPdInfo()
                .getAppKey(), "wechatpay");

        requestPayOrder(context, requestUrl, postbody, callback);
        return true;
    }
    /**
     * Builds a body identical to payWeChatPay's; the two differ only in the wechatweb method name
     * used for the URL.
     */
    public static boolean payWeChatWeb(Context context,
                                       PDPayItem payItem,
                                       final ResultCallback<LoginResult> callback) {
        if (payItem == null) {
            PDLog.e("payItem is null ,check");
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_connect_check")));

            return false;
        }
        //获取设备信息
        String pdDeviceID = DeviceUtils.getDeviceId(context);
        if (pdDeviceID.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_device_check")));
            return false;
        }
        String requestUrl = "";
        Map<String, String> postbody = new HashMap<String, String>();

        try {
            BigDecimal b = new BigDecimal(payItem.getGoodsPrice()*100.0);
            postbody.put("app_id", PDManager.getInstance().getPdInfo().getAppKey());
            postbody.put("subject", payItem.getGoodsName());
            postbody.put("body", payItem.getGoodsName()); //商品NAME
            postbody.put("total_fee", b.setScale(0, 4).intValue()+"");
            postbody.put("pd_device_id", pdDeviceID);
            postbody.put("extra", payItem.getCallbackInfo());
            postbody.put("channelId", PDManager.getInstance().getPdInfo().getChannelId());
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")
            && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                postbody.put("ecid",PDManager.getInstance().getPdInfo().getECID());
            }

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            ToastUtils.showToast(context, context.getString(ResourceUtils.getStringId("pd_sdk_error_toast_other")));
            return false;
        }

        requestUrl = ServerUrls.buildPayCreateUrl(PDManager.getInstance()
                .getPdInfo()
                .getAppKey(), "wechatweb");

        // Returns true immediately after the hand-off, so the boolean does not reflect the
        // server's answer.
        requestPayOrder(context, requestUrl, postbody, callback);
        return true;
    }
}
