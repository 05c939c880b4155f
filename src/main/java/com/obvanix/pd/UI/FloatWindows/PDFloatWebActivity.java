/*
 * Hosts the in-game user center in a full-window WebView. onCreate applies the notch and
 * keep-screen-on settings and builds the layout, and initWebView then loads the member site with
 * the player's game, role and device data appended as query parameters. Each page start records
 * its URL. The JavaScript bridge exposed as "pd" compares that URL's host with the member site
 * before acting on any call except exit. Page file uploads go through a system chooser, and
 * onActivityResult hands the picked Uri back to whichever pending callback matches the request
 * code.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import account.LoginManager;
import auth.FilePathResolver;
import auth.PageTracker;
import auth.ResourcesUtil;
import auth.UserInfo;
import app.device.DeviceUtils;
import login.UrlConfig;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class PDFloatWebActivity extends Activity {
    private WebView mWebView;
    private ImageView mRefash_iv;
    private TextView mBack2Game_et;
    private ImageView mBack_iv;
    private RelativeLayout mMainRelativeLayout;
    private Context myContext;
    private LinearLayout mWebLineBar;
    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean canCallback_flag = true;
    private PDGanmeInfo mpdGanmeInfo;
    private Activity mActivity;
    /**
     * Written by the WebViewClient on each main-frame page start and read by bridge methods, which
     * run on a thread other than the UI thread; volatile makes the latest value visible there.
     */
    private volatile String mCurrentPageUrl;

    /**
     * Returns true only when the last started page has the same host as the configured member URL,
     * compared without regard to letter case. An empty current URL, an empty member host, a URL
     * with no host or any parse exception yields false, so bridge calls are refused before the
     * first page starts.
     */
    private boolean isMemberPage() {
        String current = mCurrentPageUrl;
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        try {
            String memberHost = Uri.parse(UrlConfig.getMemberUrl()).getHost();
            String pageHost = Uri.parse(current).getHost();
            return !TextUtils.isEmpty(memberHost) && memberHost.equalsIgnoreCase(pageHost);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies only when the SDK config asks for full screen and the device runs API 28 or later,
     * because the cutout mode used by setDisplayInNotch exists only from that level.
     */
    private void checkFullScreen() {
        if (PDManager.getInstance().getPdInfo().isFullScreen()) {
            PDLog.d("开启全面屏开关");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                setDisplayInNotch(this);
            }
        }
    }

    /**
     * Inflates the layout by resource name and hides the bar looked up as pd_question_lineLayout.
     * Both the close icon and the exit text finish the activity, and the refresh icon reloads the
     * page. initWebView runs before the refresh listener is attached; when game info is missing it
     * calls finish and returns early.
     */
    private void initView() {
        // 获取布局文件
        mMainRelativeLayout = (RelativeLayout) View.inflate(myContext,
                ResourcesUtil.getLayoutId("pd_sdk_dialog_user_center_webview", myContext), null);
        mWebView = (WebView) mMainRelativeLayout
                .findViewById(ResourcesUtil.getViewId("pd_sdk_user_center_webview"));
        mRefash_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_webview_refash_iv"));
        mBack2Game_et = (TextView) mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_webview_exit_tv"));
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        mBack_iv = (ImageView) mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_webview_close_iv"));
        mWebLineBar = (LinearLayout) mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_question_lineLayout"));
        mWebLineBar.setVisibility(View.GONE);

        mBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        initWebView();

        mRefash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }

    /**
     * Builds the member-site address and loads it. It returns without loading when game info is
     * absent, after calling finish. It also returns without loading when building the query
     * throws, for example when a value passed to URLEncoder is null.
     */
    private void initWebView() {
        mpdGanmeInfo = PDManager.getInstance().getPdGameInfo();

        if (mpdGanmeInfo == null) {
            PDLog.e("PDGanmeInfo 为空 ，webview 退出");
            finish();
            return;
        }
        // Marks the float window as enabled for this game uid; it reads mpdGanmeInfo, so it has to
        // stay after the null check above.
        updateUserFloatWindowType();
        // 完整的请求地址
        String requestUrl = UrlConfig.getMemberUrl() + "/profile_ball.obvanix?action=index";

        StringBuffer bf = new StringBuffer(requestUrl);
        try {
            // Server name, role name and party name are URL-encoded twice, so a space becomes +
            // and then %2B, and the page must decode them twice. The other values are appended
            // without encoding.
            bf.append("&").append("userid=").append(mpdGanmeInfo.getGameUid())
                    .append("&").append("device=").append(DeviceUtils.getDeviceId(myContext))
                    .append("&").append("token=").append(mpdGanmeInfo.getToken())
                    .append("&").append("channelId=").append(mpdGanmeInfo.getChannelId())
                    .append("&").append("roleid=").append(mpdGanmeInfo.getRoleId())
                    .append("&").append("rolelevel=").append(mpdGanmeInfo.getRoleLevel())
                    .append("&").append("serverid=").append(mpdGanmeInfo.getServerId())
                    .append("&").append("servername=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getServerName(), "UTF-8"), "UTF-8"))
                    .append("&").append("gamename=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getRolename(), "UTF-8"), "UTF-8"))
                    .append("&").append("balance=").append(mpdGanmeInfo.getBalance())
                    .append("&").append("partyname=").append(URLEncoder.encode(URLEncoder.encode(mpdGanmeInfo.getPartyName(), "UTF-8"), "UTF-8"))
                    .append("&").append("viplevel=").append(mpdGanmeInfo.getVipLevel())
                    .append("&").append("operationSystem=").append(mpdGanmeInfo.getSystemVersion())
                    .append("&").append("mobileClass=").append(mpdGanmeInfo.getModel())
                    .append("&").append("connectionType=").append(mpdGanmeInfo.getNetState())
                    .append("&").append("logintype=").append(UserInfo.assLoginType)
                    .append("&").append("isaduser=").append(UserInfo.isAdUser)
                    .append("&").append("usercenterVersion=").append("1.0.1");

            // ecid 参数
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                // ecid is added only for that one channel id and only when an ECID is set.
                bf.append("&").append("ecid=").append(PDManager.getInstance().getPdInfo().getECID());
            }
            // 横竖屏配置
            if (PDManager.getInstance().getPdInfo().isScreenlandscape()) {
                bf.append("&").append("webOrientation=").append("landscape");
            } else {
                bf.append("&").append("webOrientation=").append("portrait");
            }

        } catch (Exception e) {
            // On failure nothing is loaded, and the settings, clients and bridge below are never
            // set up, so the WebView stays blank.
            e.printStackTrace();
            return;
        }
        // JavaScript must be on for the page to call the "pd" bridge added at the end of this
        // method.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.requestFocusFromTouch(); // 支持获取手势焦点
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);// 设置是否显示水平滚动条
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes each load ignore the HTTP cache and fetch from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, so navigation stays
                // inside this activity and keeps updating mCurrentPageUrl.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at each main-frame load start; isMemberPage reads it to decide whether
                // bridge calls from the page are allowed.
                mCurrentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                // Turns automatic image loading back on if it is off; nothing in this class turns
                // it off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        // Logs only the base address, not the appended parameters.
        PDLog.e("buffer :" + requestUrl);

        mWebView.loadUrl(bf.toString());
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.freeMemory();

        // Exposes JSNotify to page scripts as window.pd.
        mWebView.addJavascriptInterface(new JSNotify(), "pd");
    }

    /**
     * Pending upload callbacks. The single-Uri one is set by the openFileChooser overloads and the
     * Uri[] one by onShowFileChooser; onActivityResult answers and then clears each one.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that onActivityResult uses to tell which pending callback a result belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    /**
     * Methods that page scripts call through window.pd. Every method except exit first returns
     * silently unless the current page is on the member host.
     */
    public class JSNotify {
        // 关闭页面
        @JavascriptInterface
        public void exit() {
            mActivity.finish();
        }

        // 使用外部应用打开网页
        @JavascriptInterface
        public void webopen(String url) {
            if (!isMemberPage()) {
                return;
            }
            Intent mIntent = new Intent();
            PDLog.d("webopen:" + url);
            try {
                // Constructing a URL only validates the string. A malformed or null url throws,
                // and so does a missing app to handle the intent; both are caught and logged, and
                // no activity is started.
                new URL(url);
                mIntent.setAction("android.intent.action.VIEW");
                mIntent.setData(Uri.parse(url));
                mActivity.startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
                PDLog.e("webopen url is not url");
            }
        }

        @JavascriptInterface
        public void openim() {
            if (!isMemberPage()) {
                return;
            }
            // Reports success with an empty Bundle through the FAQ callback.
            PDReflectResult.callBackFAQ(ResultCode.RESULT_CODE_SUCCESS, new Bundle());
        }

        @JavascriptInterface
        public void onRnaSuccess(String idcard, String name, String certificateType, String id_token) {
            if (!isMemberPage()) {
                return;
            }
            PDLog.e("get onRnaSuccess2 ->start");
            PDLog.d("idcard received");

            SPUtils.updateLoginInfoSP("pdsdk_logininfo_isRealName", "1");
            SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard", idcard);
            SPUtils.updateLoginInfoSP("pdsdk_logininfo_id_token", id_token);
            PDLog.e("get onRnaSuccess2 ->end");
        }

        // 实名赋码
        @JavascriptInterface
        public void onRnaSuccess(String idcard, String name, String certificateType) {
            if (!isMemberPage()) {
                return;
            }
            PDLog.e("get onRnaSuccess ->start");
            PDLog.d("idcard received");

            SPUtils.updateLoginInfoSP("pdsdk_logininfo_isRealName", "1");
            SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard", idcard);

            PDLog.e("get onRnaSuccess ->end");
        }

        // 微信小程序
        @JavascriptInterface
        public void launchWxApplet(final String guide_key) {
            if (!isMemberPage()) {
                return;
            }
            PDLog.e("get launchWxApplet ->start ：" + guide_key);
            // Bridge methods run off the UI thread, so the launch is posted to it; the end log can
            // print before the launch runs.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    PDManager.getInstance().getPdShare().launchWxApplet(mActivity, guide_key);
                }
            });
            PDLog.e("get launchWxApplet ->end");
        }

        // 手机绑定回传phone
        @JavascriptInterface
        public void onBindMobileSuccess(String phone) {
            if (!isMemberPage()) {
                return;
            }
            PDLog.e("get onBindMobileSuccess ->start");
            // Saves the bound phone number as the account, together with the current token and
            // game uid. mpdGanmeInfo is non-null here because initWebView returns before adding
            // the bridge when it is null.
            LoginManager.getInstance().saveLogin(
                    phone,
                    mpdGanmeInfo.getToken(),
                    mpdGanmeInfo.getGameUid(),
                    "ACCOUNT",
                    "phone_acc_type");
            PDLog.e("get onBindMobileSuccess ->end");
        }
    }

    /**
     * Keeps the callback so that onActivityResult can answer it, then opens a system chooser
     * limited to openable images under request code 2.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Same as the method above for the single-Uri callback, under request code 1.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(filePath);
            // Returning true tells the WebView the callback will be answered later.
            // onActivityResult answers it with the picked Uri, or with an empty array when the
            // pick was cancelled.
            return true;
        }

        // All three overloads forward to openFileChooserImpl and ignore the accept type and
        // capture arguments.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // Below 90 percent the refresh icon is disabled and shows the close drawable; from 90
            // up it is enabled and shows the refresh drawable. For example, progress 85 disables
            // it and 90 enables it.
            if (progress >= 90) {
                mRefash_iv.setEnabled(true);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_webview_refash"));
            } else {
                mRefash_iv.setEnabled(false);
                mRefash_iv.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_webview_close"));
            }
        }
    };

    private void updateUserFloatWindowType() {
        FloatWindowConfig.setFloatWindowEnabled(myContext, mpdGanmeInfo.getGameUid(), true);
    }

    /**
     * From API 21 it hides the navigation bar in sticky immersive mode with a stable layout. On
     * API 16 to 20 it only hides the status bar, and below 16 it does nothing.
     */
    public void hideBottomBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                String string = FilePathResolver.getPath(this, result);
                if (!TextUtils.isEmpty(string)) {
                    result = Uri.parse("file:///" + string);
                }
            }
            // The callback is answered even with null and then cleared, so the next chooser starts
            // with no stale callback.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            // For this callback, a missing result is reported as an empty array rather than null.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        mActivity = this;
        // Window attributes and flags are set before the content view is attached.
        checkFullScreen();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView builds mMainRelativeLayout, which setContentView needs. If initWebView has
        // called finish, the layout is still attached and the activity then closes.
        initView();
        setContentView(mMainRelativeLayout);
        PageTracker.getInstance(this).track();
    }

    @Override
    protected void onDestroy() {
        // Removes child views and destroys the WebView before the superclass teardown.
        mWebView.removeAllViews();
        mWebView.destroy();
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on resume and again on every focus change, so the bars are hidden again after
        // the user reveals them.
        hideBottomBar();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideBottomBar();
    }

    @TargetApi(28)
    public void setDisplayInNotch(final Activity activity) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
