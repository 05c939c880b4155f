/*
 * Shows a signed H5 page inside an Android WebView and closes the activity when the page reports a
 * result. handleData reads the game and SDK info that handleUrl needs. handleUI inflates the
 * layout and stores the activity and the WebView that handleWebView later configures. handleUrl
 * builds a sorted query string and a two-stage MD5 signature that share the same timestamp. The
 * page reaches back through the JSNotify bridge, where commit and cancel finish the activity, and
 * through file chooser requests whose picked image returns via onActivityResult.
 */
package com.obvanix.pd.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanix.pd.Callback.WebViewInterface;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import login.UrlConfig;

import auth.FilePathResolver;
import auth.ResourcesUtil;
import auth.Md5Utils;

import app.device.DeviceUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CertificationWebviewBaseImpl implements WebViewInterface
{
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell the
     * single-Uri callback (1) from the Uri-array callback of onShowFileChooser (2).
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    private Activity mActivity = null;
    private Context mContext = null;

    private String mCustomparams;
    private String mAction;
    /**
     * Last URL built by handleUrl. It starts empty and is not updated when building fails.
     */
    private String mURL = "";
    /**
     * Taken once per handleUrl call, sent as the t parameter and also mixed into getMd5Key, so
     * both see the same millisecond.
     */
    private Long mTime;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean canCallback_flag = true;
    private String sign_key = "YOUR_SIGN_KEY";


    private View mView;
    private LinearLayout mWebLineBar;
    private ImageView mBack_iv;
    private ImageView mRefash_iv;
    private TextView mBack2Game_et;
    private RelativeLayout rlContent;
    PDGanmeInfo pdGanmeInfo;
    PDInfo mInfo;


    private String mTitle;
    private int mtitleflag;
    private TextView mLoadingTextView;
    private FrameLayout mFrameLayout;
    private ImageView mExitImageView;
    private TextView mtitle_tv;
    private ImageView mBackImageView;
    private LinearLayout mWebviewHeader;
    private RelativeLayout mMainRelativeLayout;
    private View mpdLayoutRoot;
    private LinearLayout mWebviewLoading;
    private int mfullscreenflag;
    private GridView mGrideView;
    private WebView mWebView;


    /**
     * The action is sent in the query, hashed into the signature and kept for the object's whole
     * life.
     */
    public CertificationWebviewBaseImpl(String action) {
        mAction = action;
    }



    @Override
    public void handleData(Activity activity) {
        // Both info objects come from the PDManager singleton, and the signed URL cannot be built
        // without them. handleExit only finishes when mActivity is already set, which happens in
        // handleUI.
        try {
            pdGanmeInfo = PDManager.getInstance().getPdGameInfo();
            mInfo = PDManager.getInstance().getPdInfo();
            if (pdGanmeInfo == null || mInfo == null) {
                PDLog.e("userDefined activity can not get info");
                handleExit();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public View handleUI(Activity activity) {
        // Stored because the click listeners, the file choosers, the bridge and handleExit all use
        // this activity later.
        mActivity = activity;
        // The layout and view ids are resolved from resource name strings, so these names must
        // match the resource files.
        mMainRelativeLayout = (RelativeLayout) View.inflate(activity, ResourcesUtil.getLayoutId("pd_sdk_dialog_user_center_webview", activity), null);
        mWebView = mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_sdk_user_center_webview"));
        mRefash_iv = mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_webview_refash_iv"));
        mBack2Game_et = mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_webview_exit_tv"));
        // The exit text and the close icon both just finish the activity, without calling
        // handleCancel.
        mBack2Game_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });
        mBack_iv = mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_webview_close_iv"));
        mWebLineBar = mMainRelativeLayout.findViewById(ResourcesUtil.getViewId("pd_question_lineLayout"));
        mWebLineBar.setVisibility(View.GONE);
        mBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        mRefash_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.reload();
            }
        });
        return mMainRelativeLayout;
    }

    @Override
    public String handleUrl(Activity activity) {
        // Result shape: host + path + "?" + sorted params + "&sign=" + signature.
        String h5url = UrlConfig.getWebHost() + "/html/dispatch/list.html";
        StringBuilder requestUrl = new StringBuilder(h5url);
        // TreeMap keeps keys in alphabetical order (action, appkey, balance, channelId, ...), so
        // the query string always comes out in the same order.
        Map<String, Object> param = new TreeMap<>();

        // Defaults to 20 when nothing is stored. The parse runs outside the try block, so a stored
        // non-numeric value throws NumberFormatException out of this method and does not reach
        // handleExit.
        int isAdUser = 20;
        if (!TextUtils.isEmpty(SPUtils.getLoginInfoSP("pdsdk_logininfo_isAdUser"))) {
            isAdUser = Integer.parseInt(SPUtils.getLoginInfoSP("pdsdk_logininfo_isAdUser"));
        }
        String assLoginType = SPUtils.getLoginInfoSP("pdsdk_logininfo_AssLoginType");

        // Set before any parameter so that t and the signature use the same value.
        mTime = System.currentTimeMillis();
        try {
            param.put("action", mAction);
            param.put("token", pdGanmeInfo.getToken());
            param.put("balance", pdGanmeInfo.getBalance());
            param.put("channelId", pdGanmeInfo.getChannelId());
            param.put("device", DeviceUtils.getDeviceId(mActivity));
            // Text fields are encoded twice because transMapToString adds no encoding: "a b"
            // becomes "a+b" and then "a%2Bb". A null name makes URLEncoder throw, which lands in
            // the catch below.
            param.put("rolename",  URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getRolename(), "UTF-8"), "UTF-8"));
            param.put("userid", pdGanmeInfo.getGameUid());
            param.put("roleid", pdGanmeInfo.getRoleId());
            param.put("rolelevel", pdGanmeInfo.getRoleLevel());
            param.put("serverid", pdGanmeInfo.getServerId());
            param.put("servername", URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getServerName(), "UTF-8"), "UTF-8"));
            param.put("viplevel", pdGanmeInfo.getVipLevel());
            param.put("partyname", URLEncoder.encode(URLEncoder.encode(pdGanmeInfo.getPartyName(), "UTF-8"), "UTF-8"));
            param.put("t", mTime);
            param.put("appkey", mInfo.getAppKey());
            // ecid is added only for this one channel id and only when an ECID is stored. The
            // check reads the channel from PDInfo, while the channelId parameter comes from the
            // game info.
            if (PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002") && !TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                param.put("ecid", PDManager.getInstance().getPdInfo().getECID());
            }
            param.put("logintype", assLoginType);
            param.put("isaduser", isAdUser);
            String webType;
            if (PDManager.getInstance().getPdInfo().isScreenlandscape()) {
                webType = "landscape";
            } else {
                webType = "portrait";
            }
            param.put("webOrientation", webType);
            String paramstring = transMapToString(param);
            String sign = getMd5Key();
            // If getMd5Key failed, it returns an empty string and the URL ends with "sign=".
            requestUrl.append("?").append(paramstring).append("&").append("sign=").append(sign);
            mURL = requestUrl.toString();
            return mURL;
        } catch (Exception e) {
            e.printStackTrace();
            handleExit();
            return "";
        }
    }

    @Override
    public WebView handleWebView(Activity mActivity) {
        // Must run after handleUI, which assigns mWebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (mRefash_iv != null) {
            // Replaces the refresh listener set in handleUI with one that does the same reload.
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWebView.reload();
                }
            });
        }
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        //根据webview字体大小显示
        WebSettings webSettings = mWebView.getSettings();
        // Fixed 100% text zoom stops page text from following the system font size.
        webSettings.setTextZoom(100);
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // DOM storage and the database let the page keep local data across loads.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        //适应屏幕，内容将自动缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //开启倍速渲染，硬件加速
        mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PDLog.d("handleWebView,onPageFinished:" + url);
                //支持图片自动加载
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PDLog.d("handleWebView,shouldOverrideUrlLoading:" + url);
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }


        });

        // The field initializer has already run at construction, so webChromeClient is non-null
        // here.
        mWebView.setWebChromeClient(webChromeClient);
        //释放内存
        mWebView.freeMemory();
        // Exposes JSNotify to page scripts as window.pdActv. Only methods marked
        // @JavascriptInterface are callable, and they run on a WebView background thread, not the
        // UI thread.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");
        return mWebView;
    }
    /**
     * Pending callbacks for the two chooser paths. Each is stored when a chooser opens and set
     * back to null once onActivityResult delivers a result.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;//5.0及以上
    private ValueCallback<Uri> mUploadMessage;
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        // The openFileChooser overloads are hidden methods that older WebView versions call, not
        // public overrides. All three ignore the accept type and the capture hint and share one
        // implementation.
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadFile,
                                    String acceptType) {
            openFileChooserImpl(uploadFile);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadFile,
                                    String acceptType, String capture) {
            openFileChooserImpl(uploadFile);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooserImpl(uploadFile);
        }

        // Returning true tells the WebView that filePathCallback will be called later.
        // onActivityResult does that with the picked image or an empty array.
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }

    };

    /**
     * Offers only openable images. The result comes back under request code 2.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        mActivity.startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Legacy path: same image filter, with the result returned under request code 1.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadFile) {
        mUploadMessage = uploadFile;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mActivity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);

    }

    /**
     * The page only gets a file if the hosting activity forwards its onActivityResult here. Other
     * request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage)
                return;
            // A cancelled pick or a missing intent gives null.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                String filepath = FilePathResolver.getPath(this.mActivity, result);
                if (!TextUtils.isEmpty(filepath)) {
                    result = Uri.parse("file:///" + filepath);
                }
            }
            mUploadMessage.onReceiveValue(result);
            // Cleared so that a repeated result with the same code returns early instead of
            // reusing a spent callback.
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // No selection is reported as an empty array.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 请求地址参数拼接
     */
    private String transMapToString(Map map) {
        // Joins entries as key=value, with "&" between them and none at the end, and turns null
        // values into empty text: {a=1, b=null} gives "a=1&b=". Values are appended as they are,
        // with no encoding.
        StringBuffer sb = new StringBuffer();
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("=").append(null == entry.getValue() ? "" :
                    entry.getValue().toString()).append(iterator.hasNext() ? "&" : "");
        }
        return sb.toString();
    }

    private String decode(String value, byte key) {
        if (0 == key) {
            return value;
        } else {
            try {
                byte[] b = value.getBytes("UTF-8");
                for (int i = 0; i < b.length; i++) {
                    byte b1 = b[i];
                    b[i] = (byte) (b1 ^ key);
                }
                return new String(b);
            } catch (Exception e) {
                e.printStackTrace();
                PDLog.e("get string utf-8 decode error");
                return null;
            }
        }
    }
    /**
     * 生成签名
     * */
    private String getMd5Key() {
        // Two MD5 stages. The first hashes balance, PDInfo channel id, role id, role level, server
        // id and VIP level, concatenated in that order. The second hashes action, mTime, the first
        // hash, game uid and sign_key. Changing the order or any field changes the signature. On
        // any exception the empty string is returned.
        String LogSign = "";
        try {
            String md5key = Md5Utils.md5(pdGanmeInfo.getBalance() + mInfo.getChannelId()
                    + pdGanmeInfo.getRoleId() + pdGanmeInfo.getRoleLevel() + pdGanmeInfo.getServerId()
                    + pdGanmeInfo.getVipLevel());
            String shach = Md5Utils.md5(mAction + mTime + md5key + pdGanmeInfo.getGameUid()
                    + sign_key);
            LogSign = shach;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LogSign;
    }

    /**
     * 生成返回回调内容
     */
    private String getCallbackMsg(String key, String value) {
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("action", mAction);
            if (!TextUtils.isEmpty(key)) {
                paramsJson.put(key, value);
            } else {
                PDLog.e("getCallbackMsg key is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramsJson.toString();
    }

    public class JSNotify {

        @JavascriptInterface
        public void commit(String extras) {
            // Page reports success. handleSuccess is only queued on the UI thread, while the
            // finish happens right away.
            handleSuccess(extras);
            handleExit();
        }

        @JavascriptInterface
        public void commit() {
            handleSuccess("");
            handleExit();
        }

        @JavascriptInterface
        public void cancel() {
            // Page reports cancel: log it, then close the activity.
            handleCancel();
            handleExit();
        }
        @JavascriptInterface
        public void webopen(String url) {
            //当URL合法时跳转
            Intent intent = new Intent();
            PDLog.d("webopen is :" + url);
            try {
                URL webUrl = new URL(url);
                String protocol = webUrl.getProtocol();
                if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                    PDLog.e("webopen url is not url");
                    return;
                }
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                PDLog.e("webopen url is not url");
            }

        }
        @JavascriptInterface
        public void openim(String data) {
        }

        @JavascriptInterface
        public void openim(){

        }
    }

    @Override
    public void handleFailed() {
        // Only logs, on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PDLog.d("handleFailed");
            }
        });
    }

    @Override
    public void handleCancel() {
        // Uses runOnUiThread because it is also reached from JSNotify, which runs off the UI
        // thread. It only logs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PDLog.d("handleCancel");
            }
        });
    }

    @Override
    public void handleSuccess(final String extras) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(extras)) {

                }
            }
        });
    }

    @Override
    public void handleExit() {
        // The null check covers calls made before handleUI has stored the activity, such as from
        // handleData.
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    @Override
    public void handleonBackPressed() {
        // The back key is treated like cancel from the page: log, then finish.
        handleCancel();
        handleExit();
    }
}
