/*
 * Shows a payment dialog with the goods name and price from a serialized PDPayItem, lets the user
 * pick a channel from a grid, and starts that channel's flow when confirm is tapped. Each flow
 * asks PayRequests to create a server order. It then either hands the response to a native SDK
 * (PayTask on a worker thread posting to the host activity's handler, a WeChat PayReq, or
 * UPPayAssistEx) or builds a URL and loads it in a WebView inside a second dialog. Outcomes funnel
 * into callBackSuccess, callBackFail and callBackCancel, which report through PDReflectResult,
 * toast and finish the host activity. onAttach must run before onCreateView, whose initViews,
 * initData, bindListeners order matters because each step uses views or the adapter set by the
 * step before.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.utils.LogUtils.PDLog;
import api.account.ApiClient;
import api.account.PayRequests;
import model.ApiResponse;
import auth.ResourcesUtil;
import login.UrlConfig;
import ui.adapter.PayAdapter;
import ui.adapter.PayItem;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as a DialogFragment that handles its own grid item clicks and button clicks, so both
 * listeners are this instance.
 */
public class PDSDKPayMainFragment extends HideSystemUiDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private GridView channelGrid;
    private ImageView backButton;
    private TextView goodsNameView;
    private TextView amountView;
    private TextView payTitleView;

    private PDPayItem payItem;
    private List<PayItem> channels;
    private TextView confirmButton;
    private Bundle arguments;
    private PayAdapter channelAdapter;

    /**
     * Starts as "00" and is reassigned in startUnionPay's success callback from the debug flag
     * before being passed as the mode argument of UPPayAssistEx.startPay.
     */
    private String unionpayMode = "00";
    /**
     * Written by the JSNotify bridge methods and read only in qrDialog's cancel listener; if the
     * page never reports anything it stays 0, so closing the web dialog counts as a cancel.
     */
    private int payResult = 0;//0:cancel,1:success,2:failed

    /**
     * Second dialog built in initWebView around qrLayout; loadPageUrl shows it, and its cancel
     * listener is the only place the web flows report a result.
     */
    private Dialog qrDialog;

    private RelativeLayout qrLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView closeButton;

    /**
     * Key matched in startSelectedPay; the empty default matches no branch, so nothing starts
     * until a type is assigned.
     */
    private String payWay = "";
    /**
     * Set in onAttach and used by every callback for toasts, SDK calls and finish, so all of these
     * methods assume the fragment is attached.
     */
    private Activity activity;

    /**
     * Channel list passed in the arguments under "datas"; when it is non-empty it is used in place
     * of the built-in default list.
     */
    List<PayItem> passedChannels;

    /**
     * The bundle must carry a PDPayItem under "pdpayItem" and may carry a channel list under
     * "datas", both read in initData; the dialog style is resolved by name through ResourcesUtil.
     */
    public static PDSDKPayMainFragment newInstance(Bundle bundle) {
        PDSDKPayMainFragment fragment = new PDSDKPayMainFragment();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Reports the cancel code, shows the string resolved from "pd_sdk_toast_pay_fail", and
     * finishes the host activity, so no flow can continue after it.
     */
    private void callBackCancel() {
        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
        Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_fail")), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Needs initWebView to have run so webView and qrDialog exist; the dialog is shown at once
     * while the WebView stays invisible until the chrome client sees progress 100.
     */
    private void loadPageUrl(String url) {
        webView.loadUrl(url);
        qrDialog.show();
    }

    /**
     * Appends the query straight onto the base from UrlConfig.buildPayQrcodeUrl with no separator,
     * so that base must already end where the first parameter begins. Subject and codeUrl are
     * URL-encoded as UTF-8, while totalFee and orderId go in raw. For example, totalFee "6.00",
     * subject "Gem Pack" and orderId "A1" give
     * "...totalFee=6.00&subject=Gem+Pack&codeUrl=...&orderId=A1&payWay=aliweb".
     */
    private void startAliWebPay(String totalFee, String subject, String wxPayUrl, String orderId) {
        StringBuffer url = new StringBuffer(UrlConfig.buildPayQrcodeUrl(PDManager.getInstance().getPdInfo().getAppKey()));
        try {
            url.append("totalFee=").append(totalFee)
                    .append("&subject=").append(URLEncoder.encode(subject, "UTF-8"))
                    .append("&codeUrl=").append(URLEncoder.encode(wxPayUrl, "UTF-8"))
                    .append("&orderId=").append(orderId)
                    .append("&payWay=aliweb");
        } catch (Exception e) {
            e.printStackTrace();
            callBackFail();
        }
        loadPageUrl(url.toString());
    }

    private void callBackFail() {
        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
        Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_fail")), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Builds the same URL as startAliWebPay but ends it with payWay=wechatweb; its four values
     * come from the order response parsed in startWechatQrPay.
     */
    private void startWechatWebPay(String totalFee, String subject, String wxPayUrl, String orderId) {

        StringBuffer url = new StringBuffer(UrlConfig.buildPayQrcodeUrl(PDManager.getInstance().getPdInfo().getAppKey()));

        try {
            url.append("totalFee=").append(totalFee)
                    .append("&subject=").append(URLEncoder.encode(subject, "UTF-8"))
                    .append("&codeUrl=").append(URLEncoder.encode(wxPayUrl, "UTF-8"))
                    .append("&orderId=").append(orderId)
                    .append("&payWay=wechatweb");
        } catch (Exception e) {
            e.printStackTrace();
            callBackFail();
        }

        loadPageUrl(url.toString());
    }


    /**
     * Reports the success code, toasts the success string and finishes the host activity.
     */
    private void callBackSuccess() {
        PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
        Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_toast_pay_success")), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Creates an order through payAlipayWithChannel with a final argument of false; startHuabeiPay
     * makes the same call with true. A false return means no request was issued, which is handled
     * right after the call.
     */
    private void startAlipayAppPay() {
        boolean nowReturn = PayRequests.payAlipayWithChannel(activity, payItem, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onFailed(int status, String error, Object response) {
                PDLog.e("create alipay order failed " + status + " " + error);
                callBackFail();
                finishActivity();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, ApiResponse data) {
                PDLog.i("create alipay order success");
                try {
                    // The response payload is reparsed from its string form; a missing "orderInfo"
                    // key throws JSONException, which lands in the catch below and reports
                    // failure.
                    JSONObject responseJo = new JSONObject(data.getData().toString());
                    final String orderInfo = responseJo.getString("orderInfo");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            // payV2 returns the result map only when payment ends, so the map is
                            // posted with what=1 to the host's handler; the cast means the host
                            // must be a PDSDKMainActivity.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            ((PDSDKMainActivity) activity).handler.sendMessage(message);
                        }
                    };

                    // Runs the blocking payV2 call on its own thread so this callback returns at
                    // once.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                    // Only the picker dialog closes here and the activity stays open, because the
                    // outcome arrives later through the handler message.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    PDLog.e("create alipay order，解析json异常");
                    PDLog.e(e);
                    callBackFail();
                    finishActivity();
                }
            }
        }, false);
        // False means the order request never started and no callback will fire, so failure is
        // reported immediately.
        if (!nowReturn) {
            callBackFail();
            finishActivity();
        }
    }

    /**
     * Creates an order through payAlipay; the response's totalFee, subject, codeUrl and orderId
     * feed startAliWebPay, which opens the web dialog. The picker is then dismissed while the web
     * dialog stays up and reports the outcome when cancelled.
     */
    private void startAlipayQrPay() {
        boolean nowReturn = PayRequests.payAlipay(activity, payItem, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onFailed(int status, String error, Object response) {
                PDLog.e("create 支付宝二维码 order failed " + status + " " + error);
                callBackFail();
                finishActivity();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, ApiResponse data) {
                PDLog.i("create WXQRcode order success");
                try {
                    JSONObject responseJo = new JSONObject(data.getData().toString());

                    String totalFee = responseJo.getString("totalFee");
                    String subject = responseJo.getString("subject");
                    String wxPayUrl = responseJo.getString("codeUrl");
                    String orderId = responseJo.getString("orderId");

                    startAliWebPay(totalFee, subject, wxPayUrl, orderId);

                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    PDLog.e("create 支付宝二维码 order，解析json异常");
                    PDLog.e(e);
                    callBackFail();
                    finishActivity();
                }
            }
        });
        if (!nowReturn) {
            callBackFail();
            finishActivity();
        }
    }

    /**
     * Back in the picker counts as a user cancel and closes the host activity.
     */
    private void onBackClicked() {
        callBackCancel();
        activity.finish();
    }

    /**
     * Creates an order through payUnionpay and passes the returned "tn" to UPPayAssistEx.startPay.
     * The picker is not dismissed here, and the outcome comes back through onActivityResult.
     */
    private void startUnionPay() {
        boolean nowReturn = PayRequests.payUnionpay(activity, payItem, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onFailed(int status, String error, Object response) {
                PDLog.e("create unionpay order failed " + status + " " + error);
                callBackFail();
                finishActivity();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, ApiResponse data) {
                PDLog.i("create union order success");
                try {
                    JSONObject responseJo = new JSONObject(data.getData().toString());
                    // A missing "tn" throws JSONException and falls to the failure path below.
                    String tn = responseJo.getString("tn");
                    // Mode becomes "01" when getDebugMoudle() returns true and "00" otherwise.
                    unionpayMode = PDManager.getInstance().getPdInfo().getDebugMoudle() ? "01" : "00";
                    // Both of these are passed as null to startPay.
                    String requestCallbackStr = null;
                    String serialNumberStr = null;
                    UPPayAssistEx.startPay(activity, requestCallbackStr, serialNumberStr, tn, unionpayMode);

                } catch (Exception e) {
                    PDLog.e("create unionpay order，解析json异常");
                    PDLog.e(e);
                    callBackFail();
                    finishActivity();
                }
            }
        });
        if (!nowReturn) {
            callBackFail();
            finishActivity();
        }
    }

    /**
     * Finishes without reporting a result, which is why callers pair it with a callBack method.
     */
    private void finishActivity() {
        activity.finish();
    }

    //huabei
    private void startHuabeiPay() {

        // Same flow as startAlipayAppPay, with the same handler message (what=1), except that true
        // is passed as the final argument of payAlipayWithChannel.
        boolean nowReturn = PayRequests.payAlipayWithChannel(activity, payItem, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onFailed(int status, String error, Object response) {
                PDLog.e("create alipay order failed " + status + " " + error);
                callBackFail();
                finishActivity();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int status, ApiResponse data) {
                PDLog.i("create alipay order success");
                try {
                    JSONObject responseJo = new JSONObject(data.getData().toString());
                    final String orderInfo = responseJo.getString("orderInfo");
                    final Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(activity);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            ((PDSDKMainActivity) activity).handler.sendMessage(message);
                        }
                    };


                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    PDLog.e("create alipay order，解析json异常");
                    PDLog.e(e);
                    callBackFail();
                    finishActivity();
                }
            }
        }, true);
        if (!nowReturn) {
            callBackFail();
            finishActivity();
        }
    }


    /**
     * Uses the adapter's selected name, not its type, as the base URL, and an empty name reports
     * failure. The query starts with "?", so that base must carry no query of its own. total_fee,
     * app_id and channelId go in raw, while subject, body and extra are UTF-8 encoded. The picker
     * is dismissed on every path, including after a failure.
     */
    private void startWechatH5Pay() {
        try {
            StringBuffer url = new StringBuffer(channelAdapter.getSelectedName());
            if (!TextUtils.isEmpty(url)) {
                // Rounds the price to two places, half up; for example 6 becomes "6.00" and 12.5
                // becomes "12.50".
                BigDecimal b = new BigDecimal(payItem.getGoodsPrice());
                b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
                url.append("?total_fee=" + b.toString());
                url.append("&app_id=" + PDManager.getInstance().getPdInfo().getAppKey());
                url.append("&subject=" + URLEncoder.encode(payItem.getGoodsName(), "UTF-8"));
                url.append("&body=" + URLEncoder.encode(payItem.getGoodsName(), "UTF-8"));
                url.append("&extra=" + URLEncoder.encode(payItem.getCallbackInfo(), "UTF-8"));
                url.append("&channelId=" + PDManager.getInstance().getPdInfo().getChannelId());

                // The ecid parameter is added only for that exact channel id and only when
                // getECID() is non-empty; any exception thrown while building the URL is caught
                // below and reported as failure.
                if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {
                    if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                        url.append("&ecid=" + PDManager.getInstance().getPdInfo().getECID());
                    }
                }

                loadPageUrl(url.toString());
            } else {
                callBackFail();
            }

        } catch (Exception e) {
            e.printStackTrace();
            callBackFail();
        }

        dismissAllowingStateLoss();
    }

    /**
     * Checks for the WeChat app before creating an order. If it is missing, the user gets a toast
     * and the confirm button, disabled in onClick, is enabled again so another channel can be
     * chosen, and no result is reported.
     */
    private void startWechatAppPay() {
        if (!PDSDKMainActivity.wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
            if (confirmButton != null) {
                confirmButton.setEnabled(true);
            }
            return;
        }
        boolean nowReturn = PayRequests.payWechat(activity, payItem, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onFailed(int status, String error, Object response) {
                PDLog.e("create weixin order failed " + status + " " + error);
                callBackFail();
                finishActivity();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, ApiResponse data) {
                PDLog.i("create weixin order success");
                try {
                    JSONObject responseJo = new JSONObject(data.getData().toString());
                    // Each field comes from the matching lower-case response key; any missing key
                    // throws and falls to the failure path.
                    PayReq req = new PayReq();
                    req.appId = responseJo.getString("appid");
                    req.partnerId = responseJo.getString("partnerid");
                    req.prepayId = responseJo.getString("prepayid");
                    req.nonceStr = responseJo.getString("noncestr");
                    req.timeStamp = responseJo.getString("timestamp");
                    req.packageValue = responseJo.getString("package");
                    req.sign = responseJo.getString("sign");

                    // After the request is handed to wxApi the host activity is finished at once,
                    // and this fragment reports no success or failure itself on this path.
                    PDSDKMainActivity.wxApi.sendReq(req);
                    finishActivity();
                } catch (Exception e) {
                    PDLog.e("create weixin order，解析json异常");
                    PDLog.e(e);
                    callBackFail();
                    finishActivity();
                }
            }
        });

        if (!nowReturn) {
            callBackFail();
            finishActivity();
        }
    }

    /**
     * Creates an order through payWechatWeb and opens its codeUrl through startWechatWebPay; the
     * picker is then dismissed, leaving only the web dialog.
     */
    private void startWechatQrPay() {
        boolean nowReturn = PayRequests.payWechatWeb(activity, payItem, new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onFailed(int status, String error, Object response) {
                PDLog.e("create 微信二维码 order failed " + status + " " + error);
                callBackFail();
                finishActivity();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, ApiResponse data) {
                PDLog.i("create WXQRcode order success");
                try {
                    JSONObject responseJo = new JSONObject(data.getData().toString());

                    String totalFee = responseJo.getString("totalFee");
                    String subject = responseJo.getString("subject");
                    String wxPayUrl = responseJo.getString("codeUrl");
                    String orderId = responseJo.getString("orderId");

                    startWechatWebPay(totalFee, subject, wxPayUrl, orderId);

                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    PDLog.e("create 微信二维码 order，解析json异常");
                    PDLog.e(e);
                    callBackFail();
                    finishActivity();
                }
            }
        });

        if (!nowReturn) {
            callBackFail();
            finishActivity();
        }
    }

    /**
     * Builds the web dialog: inflates pd_qrcode, configures the WebView, registers the "pdPay"
     * bridge and creates qrDialog with its cancel handling. It runs from initViews, so every flow
     * finds webView and qrDialog ready.
     */
    private void initWebView() {

        // 显示二维码
        qrLayout = (RelativeLayout) View.inflate(activity, ResourcesUtil.getLayoutId("pd_qrcode", activity), null);
        progressBar = (ProgressBar) qrLayout.findViewById(ResourcesUtil.getViewId("pd_progressBar"));
        closeButton = (ImageView) qrLayout.findViewById(ResourcesUtil.getViewId("pd_webview_close_iv"));
        webView = (WebView) qrLayout.findViewById(ResourcesUtil.getViewId("pd_qrcode_webView"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocusFromTouch();// 支持获取手势焦点。
        webView.getSettings().setSupportZoom(false);// 不支持缩放
        webView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示
        webView.setVerticalScrollBarEnabled(false); // 垂直不显示


        webView.setVisibility(View.INVISIBLE);//重要：先设成不可见，坐等加载进度完成才显示，要不刚打开界面会一闪再显示
        // Page script reaches JSNotify as window.pdPay; these methods are called on a WebView
        // thread rather than the UI thread.
        webView.addJavascriptInterface(new JSNotify(), "pdPay");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on once a page finishes, if it had been off.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WeChat pay links are sent to the system as an ACTION_VIEW intent so the app can
                // handle them; if that throws, for example when nothing handles the link, the
                // exception is only printed and the page stays. All other URLs load in this same
                // WebView, and true is returned because the load was handled here.
                if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 only the bar advances; at 100 the bar is hidden and the WebView is
                // revealed.
                if (newProgress < 100) {
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Touches outside the dialog are ignored, but the back key still cancels it because a
        // Dialog is cancelable by default, so that path also runs the listener below.
        qrDialog = new Dialog(activity, ResourcesUtil.getStyleId("pd_qrcode_dialog"));
        qrDialog.setContentView(qrLayout);
        qrDialog.setCanceledOnTouchOutside(false);
        qrDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PDLog.d("onCancel:" + payResult);
                // 0 maps to cancel and 1 to success, and every other value is reported as failure;
                // each branch finishes the host activity.
                switch (payResult) {
                    case 0:
                        callBackCancel();
                        break;
                    case 1:
                        callBackSuccess();
                        break;
                    default:
                        callBackFail();
                        break;
                }
                // The WebView is destroyed after reporting, so the web dialog cannot be shown
                // again; System.gc only requests a collection.
                if (webView != null) {
                    webView.removeAllViews();
                    webView.destroy();
                    System.gc();
                }
            }
        });
        // The close button calls cancel rather than dismiss so the cancel listener runs and a
        // result is always reported.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrDialog != null) {
                    qrDialog.cancel();
                }
            }
        });
    }

    /**
     * Bridge exposed to page script; only the annotated methods can be called. Later calls
     * overwrite payResult, so the last report before the dialog closes decides the result.
     */
    public class JSNotify {
        @JavascriptInterface
        public void PayCancel() {
            payResult = 0;
        }

        @JavascriptInterface
        public void PaySuccess() {
            payResult = 1;
        }

        @JavascriptInterface
        public void PayFailed() {
            payResult = 2;
        }

        @JavascriptInterface
        public void exit() {
            qrDialog.cancel();
        }
    }

    /**
     * Dispatches on payWay; an empty or unknown value starts nothing and leaves the confirm button
     * disabled.
     */
    private void startSelectedPay() {
        if (payWay.equals("wechat")) {
            startWechatAppPay();
        } else if (payWay.equals("alipay")) {
            startAlipayAppPay();
        } else if (payWay.equals("unionpay")) {
            startUnionPay();
        } else if (payWay.equals("wechatqrcode")) {
            startWechatQrPay();
        } else if (payWay.equals("alipayqrcode")) {
            startAlipayQrPay();
        } else if (payWay.equals("huabei")) {
            startHuabeiPay();
        } else if (payWay.equals("wechath5")) {
            startWechatH5Pay();
        }
    }

    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(ResourcesUtil.getViewId("pay_back"));
        goodsNameView = (TextView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_goods_name"));
        amountView = (TextView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_pay_goods_amount"));
        channelGrid = (GridView) view.findViewById(ResourcesUtil.getViewId("gv"));
        confirmButton = (TextView) view.findViewById(ResourcesUtil.getViewId("tvConfirmPay"));

        // This no-op listener is replaced by bindListeners, which sets this fragment as the grid's
        // listener.
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Built here so webView and qrDialog exist before any pay flow can run.
        initWebView();


    }

    /**
     * Reads the arguments. When payItem is missing it finishes the activity without any callback,
     * and channels stays null. The default list selects wechat first and does not include
     * wechath5, so that branch is reachable only through a passed list.
     */
    protected void initData() {
        arguments = getArguments();
        payItem = (PDPayItem) arguments.getSerializable("pdpayItem");
        passedChannels = (List<PayItem>) arguments.getSerializable("datas");

        if (payItem != null) {
            goodsNameView.setText(payItem.getGoodsName());

            // Shows the price rounded to two places, half up, after the currency symbol; for
            // example 6 is shown as the symbol followed by "6.00".
            BigDecimal b = new BigDecimal(payItem.getGoodsPrice());
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            amountView.setText(activity.getString(ResourcesUtil.getStringId("pd_sdk_currency_symbol")) + b.toString());


            if (passedChannels != null && passedChannels.size() > 0) {
                channels = passedChannels;
            } else {
                channels = new ArrayList<>();
                PayItem payWX = new PayItem();
                payWX.setType("wechat");
                payWX.setSelected(true);
                channels.add(payWX);

                PayItem payAli = new PayItem();
                payAli.setType("alipay");
                channels.add(payAli);

                PayItem payQRWXWA = new PayItem();
                payQRWXWA.setType("wechatqrcode");
                channels.add(payQRWXWA);

                PayItem payQRWA = new PayItem();
                payQRWA.setType("alipayqrcode");
                channels.add(payQRWA);

                PayItem payHuabei = new PayItem();
                payHuabei.setType("huabei");
                channels.add(payHuabei);


                PayItem payUnion = new PayItem();
                payUnion.setType("unionpay");
                channels.add(payUnion);
            }

            // The adapter keeps the selection that onClick reads through getSelectedType and
            // startWechatH5Pay reads through getSelectedName.
            channelAdapter = new PayAdapter(channels, activity);
            channelGrid.setAdapter(channelAdapter);

        } else {
            finishActivity();
        }
    }

    /**
     * Must run after initViews and initData because it uses their views, and it relies on
     * getDialog() being non-null at this point.
     */
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        channelGrid.setOnItemClickListener(this);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Acting only on ACTION_DOWN stops the matching ACTION_UP from reporting a second
                // cancel; returning true consumes the back press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callBackCancel();
                    activity.finish();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Receives the result of the UnionPay flow. Null data is ignored with no callback, while the
     * "pay_result" extra is compared without regard to case and any value other than success, fail
     * or cancel does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        final String result = data.getExtras().getString("pay_result");

        // Runs the callbacks on the UI thread, where the toasts are shown and finish is called.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.equalsIgnoreCase("success")) {
                    callBackSuccess();
                } else if (result.equalsIgnoreCase("fail")) {
                    callBackFail();
                } else if (result.equalsIgnoreCase("cancel")) {
                    callBackCancel();
                }
            }
        });
    }

    /**
     * Keeps the activity for all later callbacks; this runs before onCreateView, so initData can
     * use it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * On confirm the button is disabled to block a second tap while an order is created. payWay is
     * read from the adapter's selected type at that moment, overriding any value set by
     * onItemClick.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtil.getViewId("pay_back")) {
            onBackClicked();
        } else if (v.getId() == ResourcesUtil.getViewId("tvConfirmPay")) {
            if (confirmButton != null) {
                confirmButton.setEnabled(false);
            }
            payWay = channelAdapter.getSelectedType();
            startSelectedPay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout, then wires views, data and listeners in the order their
        // dependencies require.
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_pay", activity), container, false);
        initViews(view);
        initData();
        bindListeners();
        return view;
    }

    /**
     * When channels is the list passed in the arguments, clear() also empties that same list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // channels is never set when no pay item was passed
        if (channels != null) {
            channels.clear();
        }
        channelGrid = null;
        channelAdapter = null;

        payItem = null;
        backButton = null;
        goodsNameView = null;
        amountView = null;
        payTitleView = null;
        unionpayMode = null;


    }

    /**
     * Records the tapped channel's type; onClick replaces it with the adapter's selection when
     * confirm is pressed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        channels.get(position).getIconRes();
        payWay = channels.get(position).getType();
    }

    /**
     * Resizes the dialog window from the pd_sdk_pay_layout_w and pd_sdk_pay_layout_h dimensions on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        int windowWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_pay_layout_w"));
        int windowHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_pay_layout_h"));
        getDialog().getWindow().setLayout(windowWidth, windowHeight);
    }
}
