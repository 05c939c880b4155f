/*
 * A dialog fragment that shows a web page for third-party QR-code login and turns the page's
 * result into the SDK login callback. onCreateView finds the views and configures the WebView.
 * initData then reads the login way and the game and SDK info, buildUrl assembles a sorted, signed
 * query on the web host address, and the page is loaded. The page reports back through a
 * JavaScript bridge named "pdActv". Each bridge call moves to the UI thread and acts only when the
 * current page's scheme, host and port match the web host. A successful result fills UserInfo,
 * saves the login and reports success; anything else reports failure, and both paths finish the
 * host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import account.LoginManager;
import auth.InputValidator;
import auth.Md5Utils;
import auth.ResourcesUtil;
import auth.ToastUtils;
import auth.UserInfo;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import login.UrlConfig;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;
import app.device.DeviceUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class QrLoginDialog extends HideSystemUiDialogFragment implements View.OnClickListener {

    private WebView webView;
    private ImageView closeIv;
    private ImageView refreshIv;

    private Activity activity;
    private Bundle arguments;
    /**
     * initData appends the login way to this prefix once per call, so "pd_open_" with "qq" becomes
     * "pd_open_qq". It is then sent as the "action" query value and is also the first part of the
     * signed string.
     */
    private String actionPrefix = "pd_open_";//微信/qq/微博登录
    private String loginWay = "";//weixin qq weibo
    /**
     * Stays "" until buildUrl succeeds, and is reset to "" if building the query throws.
     */
    private String loginUrl = "";
    private String signSecret = "YOUR_SIGN_SECRET";

    PDGanmeInfo gameInfo;
    PDInfo pdInfo;
    /**
     * Set by buildUrl just before buildSign reads it, so the "t" query value and the signed
     * timestamp are always the same number.
     */
    private Long timestamp;

    /**
     * The arguments are expected to carry "login_way", which initData reads after the view is
     * created.
     */
    public static QrLoginDialog newInstance(Bundle data){
        QrLoginDialog dialog = new QrLoginDialog();
        dialog.setArguments(data);
        dialog.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }

    /**
     * Hashes twice. The first pass is the MD5 of balance, pdInfo's channel id, role id, role
     * level, server id and VIP level joined with no separators. The second pass is the MD5 of the
     * action prefix, timestamp, that first hash, game uid and the secret. Any exception gives "",
     * which is then sent as the sign value.
     */
    private String buildSign() {

        String ret = "";
        try {

            String sign_1 = gameInfo.getBalance() + pdInfo.getChannelId() +
                    gameInfo.getRoleId() + gameInfo.getRoleLevel()
                    + gameInfo.getServerId() + gameInfo.getVipLevel();
            sign_1 = Md5Utils.md5(sign_1);

            String sign_2 = actionPrefix + timestamp + sign_1 + gameInfo.getGameUid() + signSecret;
            ret = Md5Utils.md5(sign_2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean isFromWebHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri host = Uri.parse(UrlConfig.getWebHost());
        return page.getHost() != null && page.getHost().equalsIgnoreCase(host.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(host.getScheme())
                && page.getPort() == host.getPort();
    }

    /**
     * Joins entries in the map's own iteration order with "&" and no trailing separator; a null
     * value becomes empty, so {a=1, b=null} gives "a=1&b=". Keys and values are not encoded here.
     */
    private String buildQuery(Map map) {

        StringBuffer sb = new StringBuffer();
        Iterator it = map.entrySet().iterator();
        Map.Entry entry;
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            String key = entry.getKey().toString();
            String value = (entry.getValue() == null ? "" : entry.getValue().toString());
            sb.append(key).append("=").append(value).append(it.hasNext() ? "&" : "");
        }
        return sb.toString();
    }


    private void buildUrl() {

        // Only this base address is logged later; the full loginUrl holds the token.
        String url = UrlConfig.getWebHost() + "/html/dispatch/list.html";
        StringBuilder sbUrl = new StringBuilder(url);

        // A TreeMap keeps the keys in alphabetical order, so the same inputs always give the same
        // query string.
        Map<String, Object> tree = new TreeMap<>();

        // Used when the stored flag is empty; a stored value that is not an integer makes parseInt
        // throw before the try block.
        int isAdUser = 20;

        if (!TextUtils.isEmpty(SPUtils.getLoginInfoSP("pdsdk_logininfo_isAdUser"))) {
            isAdUser = Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_isAdUser"));
        }

        String loginType = SPUtils.getLoginInfoSP("pdsdk_logininfo_AssLoginType");

        // Must be set before buildSign runs below, because the signature reads this field.
        timestamp = System.currentTimeMillis();

        try {

            tree.put("token", gameInfo.getToken());
            tree.put("balance", gameInfo.getBalance());
            tree.put("channelId", gameInfo.getChannelId());
            tree.put("device", DeviceUtils.getDeviceId(activity));
            // Encoded twice, so a space becomes "+" and then "%2B", and "a b" is sent as "a%2Bb".
            // The same applies to servername and partyname.
            tree.put("rolename", URLEncoder.encode(URLEncoder.encode(gameInfo.getRolename(),"UTF-8"),"UTF-8"));
            tree.put("userid", gameInfo.getGameUid());
            tree.put("roleid", gameInfo.getRoleId());
            tree.put("rolelevel", gameInfo.getRoleLevel());
            tree.put("serverid", gameInfo.getServerId());
            tree.put("servername", URLEncoder.encode(URLEncoder.encode(gameInfo.getServerName(),"UTF-8"),"UTF-8"));
            tree.put("viplevel", gameInfo.getVipLevel());
            tree.put("partyname",URLEncoder.encode(URLEncoder.encode( gameInfo.getPartyName(),"UTF-8"),"UTF-8"));
            tree.put("t", timestamp);
            tree.put("appkey", pdInfo.getAppKey());

            // The ecid parameter is added only for this channel id and only when it is non-empty.
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")) {

                if (!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                    tree.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                }
            }
            tree.put("logintype", loginType);
            tree.put("isaduser", isAdUser);
            tree.put("action",actionPrefix);

            String queryRet = buildQuery(tree);
            String sign = buildSign();

            // The sign is appended after the sorted query rather than placed in the map, so it is
            // always the last parameter.
            sbUrl.append("?").append(queryRet).append("&").append("sign=").append(sign);

            loginUrl = sbUrl.toString();

        } catch (Exception e) {
            e.printStackTrace();

            loginUrl = "";
        }
        // the query carries the token, so only the base address is logged
        PDLog.e("三方扫码登录 url:" + url);
    }

    private void setupWebView() {
        //webView开启js的功能
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocusFromTouch();
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setTextZoom(100);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //Cache settings
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Returning false lets every navigation load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            /* 网页将要加载一个URL响应
             * return true不执行跳转，反会false执行跳转
             * */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PDLog.d("handleWebView,shouldOverrideUrlLoading:" + url);
                return false;
            }

            /**
             * 网页加载结束执行的方法
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                PDLog.d("handleWebView,onPageFinished:" + url);
                //网页图片加载。。。放最后加载
                if(!webView.getSettings().getLoadsImagesAutomatically()){
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });


        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                PDLog.d("三方扫码登录 onConsoleMessage:" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });


        //释放WebView占用的内存空间
        webView.freeMemory();

        // Any page this WebView shows can call the bridge, so each bridge method checks the
        // current page's origin before acting.
        webView.addJavascriptInterface(new JsBridge(), "pdActv");

    }

    /**
     * 获取当前账号的类型
     */
    public String getAccountType(String loginWay) {
        String account_type;
        if (loginWay.equalsIgnoreCase("weixin")) {
            account_type = "wx_acc_type";
        } else if (loginWay.equalsIgnoreCase("qq")) {
            account_type = "qq_acc_type";
        } else if (loginWay.equalsIgnoreCase("weibo")) {
            account_type = "sina_acc_type";
        } else if (loginWay.equalsIgnoreCase("official")) {
            account_type = "emulator_acc_type";
        } else {
            account_type = "";
        }
        return account_type;
    }

    /**
     * Must run before initData, because initData loads the URL into the WebView found here.
     */
    protected void initViews(View view) {

        webView = (WebView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_captcha_webview"));
        closeIv = (ImageView) view.findViewById(ResourcesUtil.getViewId("pd_webview_close_iv"));
        refreshIv = (ImageView) view.findViewById(ResourcesUtil.getViewId("pd_webview_refresh_iv"));

        setupWebView();
    }

    protected void initData() {

        arguments = getArguments();
        try {
            loginWay = arguments.getString("login_way", "");
            // The prefix must be complete before buildUrl, since both the query and the signature
            // read it.
            actionPrefix = actionPrefix + loginWay;

            PDLog.d("三方扫码登录页 action:" + actionPrefix);
            gameInfo = PDManager.getInstance().getPdGameInfo();
            pdInfo =  PDManager.getInstance().getPdInfo();

            // Dismissing here does not return early; buildUrl and loadUrl still run afterwards.
            if (gameInfo == null || pdInfo == null) {
                PDLog.e("userDefined activity can not get info");
                dismissAllowingStateLoss();
            }

        } catch (Exception e) {

        }
        buildUrl();
        webView.loadUrl(loginUrl);

    }

    protected void bindListeners() {
        closeIv.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This stored activity is used for resource lookup, the device id, UI-thread posting and
        // finishing; it is set before onCreateView runs.
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == closeIv) {
            dismissAllowingStateLoss();
        } else if (view == refreshIv) {
            webView.reload();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Order matters: the views must exist before initData loads the page, and the listeners
        // are bound last.
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_thirdlogin_by_qrcode", activity), container, false);
        initViews(view);
        initData();
        bindListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the WebView is not used after this point.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied on every resume, so the dialog window is resized from the dimension resources
        // each time it returns to the foreground.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));

        getDialog().getWindow().setLayout(width, height);

    }

    /**
     * JavascriptInterface methods run on a WebView worker thread. Each one therefore posts to the
     * UI thread, where webView.getUrl and the activity can be used.
     */
    public class JsBridge {

        /**
         * 页面调用，关闭当前Activity
         */
        @JavascriptInterface
        public void exit() {
            PDLog.d("exit :");
            closeFromPage();
        }

        /**
         * Shared by exit and cancel. It finishes the host activity rather than dismissing the
         * dialog, and does nothing if the current page is not on the web host.
         */
        private void closeFromPage() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFromWebHost(webView.getUrl())) {
                        activity.finish();
                    }
                }
            });
        }

        /**
         * 页面点击取消，关闭当前Activity
         */
        @JavascriptInterface
        public void cancel() {
            PDLog.d("cancel :");
            closeFromPage();
        }

        /**
         * 页面回传登录结果，回调登录成功或失败并关闭当前Activity
         */
        @JavascriptInterface
        public void onLoginSuccess(final String info) {

            // the result carries tokens and id data, so its content is not logged
            PDLog.d("三方扫码登录 onLoginSuccess");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is ignored if the current page is not on the web host, and no
                    // callback is sent in that case.
                    if (!isFromWebHost(webView.getUrl())) {
                        PDLog.e("三方扫码登录 onLoginSuccess ignored, page is not from web host");
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        // The expected shape is
                        // {"loginRes":{"status","info","msg","data":{...}},"openInfo":{"nickname"}}.
                        // A missing required key throws and falls through to the failure callback
                        // below.
                        JSONObject logingRes = jsonObject.getJSONObject("loginRes");

                        if (logingRes.getInt("status") == 1) {

                            String nickname = jsonObject.getJSONObject("openInfo").optString("nickname", "");
                            JSONObject json = logingRes.getJSONObject("data");

                            //日志上传
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc",
                                    "{\"result\":\"1\",\"Method\":\"" + loginWay + "\" }");

                            Bundle bundle = new Bundle();
                            // getString throws if any required key is missing, so fields are only
                            // partly copied into UserInfo before the catch reports failure.
                            String token = json.getString("token");
                            String user_id = json.getString("userid");
                            UserInfo.idCard = json.getString("idcard");
                            UserInfo.isRealName = json.getString("isRealName");
                            UserInfo.create = json.getString("create");
                            UserInfo.isAdUser = json.getString("isAdUser");
                            UserInfo.certificate = json.getString("certificate");
                            UserInfo.aas = json.getString("aas");
                            UserInfo.idToken = json.getString("id_token");

                            // Optional, so unlike the fields above, its absence does not fail the
                            // login.
                            if (json.has("millsec"))
                                UserInfo.millsec = json.getString("millsec");

                            // An empty nickname falls back to a generated one; user id 123 gives
                            // "玩家123". The same value is used as both account_id and nickname.
                            nickname = TextUtils.isEmpty(nickname) ? "玩家" + user_id : nickname;
                            String accounttype = getAccountType(loginWay);
                            bundle.putString("token", token);
                            bundle.putString("userid", user_id);
                            bundle.putString("account_id", nickname);
                            bundle.putString("nickname", nickname);
                            bundle.putString("account_type", accounttype);

                            // The login is saved before the success callback, and the activity is
                            // finished last.
                            LoginManager.getInstance().saveLogin(nickname, token, user_id, "ACCOUNT", accounttype);
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                            activity.finish();
                        } else {

                            // The numeric reason and the server's message are passed to
                            // InputValidator to get the toast text, and the reason is also written
                            // into the event log.
                            int reason = logingRes.getInt("info");
                            String result_msg = logingRes.optString("msg", "");
                            String cMsg = InputValidator.getErrorMessage(reason, activity, result_msg);
                            ToastUtils.showToast(activity, cMsg);

                            //日志上传
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_threewaylogin_acc",
                                    "{\"result\":\"0\",\"Method\":\"" + loginWay + "\",\"reason\":\"" + reason + "\"}");

                            Bundle bundle = new Bundle();
                            // Failure callbacks always carry the fixed token "errorToken" instead
                            // of a real one.
                            bundle.putString("token", "errorToken");
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                            activity.finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", "errorToken");
                        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
                        activity.finish();
                    }
                }
            });
        }

        /**
         * 调用系统浏览器打开链接
         */
        @JavascriptInterface
        public void webopen(final String url) {

            final Intent intent = new Intent();
            PDLog.d("三方扫码登录 webopen is :" + url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFromWebHost(webView.getUrl())) {
                        PDLog.e("三方扫码登录 webopen ignored, page is not from web host");
                        return;
                    }
                    try {

                        // throws if the string is not a valid URL
                        String scheme = new URL(url).getProtocol();
                        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                            throw new IllegalArgumentException(scheme);
                        }
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        // Started from the dialog's host activity; any failure to start it is
                        // caught and only logged.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PDLog.e("webopen url is not url");
                    }
                }
            });
        }
    }
}
