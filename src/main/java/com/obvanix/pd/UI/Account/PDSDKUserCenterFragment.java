/*
 * Shows the signed-in user's member center in a WebView inside a dialog and passes page actions
 * back to the host activity. onCreateView finds the buttons first, then binds the WebView and
 * reads the arguments and the stored account in initData, and only after that builds the page URL,
 * so the token, user id and device id are set before loadUserCenterPage uses them. Links outside
 * the member host open in an external viewer. File-pick requests from the page are held in
 * filePathCallback until a result arrives. The page can call exit, webopen and change through the
 * object registered as "pd".
 */
package com.obvanix.pd.UI.Account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;
import account.AccountInfo;
import account.LoginManager;
import app.device.DeviceUtils;
import auth.ResourcesUtil;
import login.UrlConfig;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PDSDKUserCenterFragment extends HideSystemUiDialogFragment implements View.OnClickListener {
  private String deviceId;
  private Bundle loginArgs;
  private WebView webView;
  private Activity activity;
  private String token;
  private String userId;
  private RelativeLayout rootLayout;
  private LinearLayout questionLayout;
  /**
   * Created when the fragment is constructed, so posted work runs on that thread's looper; the
   * JavaScript bridge uses it to leave the WebView's bridge thread before touching the activity.
   */
  private Handler handler = new Handler();
  private ImageView refreshButton, closeButton;
  private TextView exitText;

  private ValueCallback<Uri> filePathCallback;
  /**
   * Shared by the chooser launches and by both result paths; a result with any other request code
   * is ignored.
   */
  private int fileChooserRequestCode = 0x01;

  public static PDSDKUserCenterFragment newInstance(Bundle args) {
    PDSDKUserCenterFragment fragment = new PDSDKUserCenterFragment();
    fragment.setArguments(args);
    fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId(
        "pd_sdk_dialog_center_fragment"));
    return fragment;
  }

  private void loadLoginInfo() {
    List<AccountInfo> dataList = null;
    try {
      // A failed query is treated as an empty list, so the not-logged-in branch runs.
      dataList = LoginManager.getInstance().getAccountManager().queryAccounts(1);
    } catch (Exception e) {
      PDLog.e(e);
      dataList = new ArrayList<>();
    }

    // With no account, the failure callback is sent and the activity stays open; token and userId
    // stay null, and StringBuffer later appends them as the text "null".
    if (dataList.isEmpty()) {
      loginArgs.putString("error", "请先登录");
      PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, loginArgs);
    } else {
      // Only state 1 yields a usable token; any other state reports failure and finishes the host
      // activity.
      if (dataList.get(0).getState() == 1) {
        token = dataList.get(0).getToken();
        userId = dataList.get(0).getUserId();
      } else {
        loginArgs.putString("error", "请先登录");
        PDReflectResult.callBackUserCenter(ResultCode.RESULT_CODE_FAIL, loginArgs);
        activity.finish();
      }
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootLayout = (RelativeLayout) inflater.inflate(
        ResourcesUtil.getLayoutId("pd_sdk_dialog_user_center_webview", activity), container, false);

    refreshButton = (ImageView) rootLayout.findViewById(ResourcesUtil.getViewId(
        "pd_webview_refash_iv"));
    closeButton = (ImageView) rootLayout.findViewById(ResourcesUtil.getViewId(
        "pd_webview_close_iv"));

    exitText = (TextView) rootLayout.findViewById(ResourcesUtil.getViewId("pd_webview_exit_tv"));
    questionLayout =( LinearLayout) rootLayout.findViewById(ResourcesUtil.getViewId("pd_question_lineLayout"));
    // exitText and closeButton must be found before initData runs, because initData attaches
    // listeners to them.
    closeButton.setVisibility(View.VISIBLE);

    bindViews(rootLayout);
    initData();
    loadUserCenterPage();

    return rootLayout;
  }

  protected void bindViews(View view) {
    webView = (WebView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_user_center_webview"));
  }

  protected void initData() {
    // The bundle must exist, because the failure paths and change() write into it.
    loginArgs = getArguments();
    loadLoginInfo();
    deviceId = DeviceUtils.getDeviceId(activity);

    // Back finishes the whole host activity, not just this dialog, and the key is consumed.
    getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean selfKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          activity.finish();
          selfKeyDown = true;
        }
        return selfKeyDown;
      }
    });


      exitText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              activity.finish();
          }
      });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        activity.finish();
      }
    });
  }

  @SuppressLint({"JavascriptInterface"})
  protected void loadUserCenterPage() {
    PDGanmeInfo gansmeInfo = PDManager.getInstance().getPdGameInfo();
    // Without game info from the manager, an empty info object is used, so the getters below still
    // have an object to read from.
    if (gansmeInfo == null) {
      gansmeInfo = new PDGanmeInfo();
    }
    String httpUrl = UrlConfig.getMemberUrl() + "/profile.obvanix?action=index";
    StringBuffer buffer = new StringBuffer(httpUrl);
    try {
      // Values are appended as they are, except server name, role name and party name, which are
      // URL-encoded twice; if encoding throws, the method returns before any WebView setup or
      // load.
      buffer.append("&").append("userid=").append(userId)
          .append("&").append("device=").append(deviceId)
          .append("&").append("token=").append(token)
          .append("&").append("channelId=").append(gansmeInfo.getChannelOid())
          .append("&").append("roleid=").append(gansmeInfo.getRoleId())
          .append("&").append("rolelevel=").append(gansmeInfo.getRoleLevel())
          .append("&").append("serverid=").append(gansmeInfo.getServerId())
          .append("&").append("servername=").append(
          URLEncoder.encode(URLEncoder.encode(gansmeInfo.getServerName(), "UTF-8"), "UTF-8"))
          .append("&").append("gamename=")
          .append(URLEncoder.encode(URLEncoder.encode(gansmeInfo.getRolename(), "UTF-8"), "UTF-8"))
          .append("&").append("balance=").append(gansmeInfo.getBalance())
          .append("&").append("partyname=")
          .append(URLEncoder.encode(URLEncoder.encode(gansmeInfo.getPartyName(), "UTF-8"), "UTF-8"))
          .append("&").append("viplevel=").append(gansmeInfo.getVipLevel());
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    CookieSyncManager.createInstance(activity);
    CookieSyncManager.getInstance().startSync();
    // Session cookies are dropped before the load; the user is identified by the token in the
    // query string.
    CookieManager.getInstance().removeSessionCookie();
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.requestFocusFromTouch();
    webView.getSettings().setSupportZoom(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setUseWideViewPort(false);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    webView.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
          webView.getSettings().setLoadsImagesAutomatically(true);
        }
      }

      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The method returns true in every branch, so the WebView never follows a link on its own:
        // member-host links are loaded again in this WebView, and all others go to an external
        // VIEW intent, whose failure, such as no app to handle it, is only logged.
        if (isMemberPage(url)) {
          webView.loadUrl(url);
        } else {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
          } catch (Exception e) {
            PDLog.e(e);
          }
        }
        return true;
      }
    });

    //加载需要显示的网页
    PDLog.e("buffer :" + httpUrl);
    webView.loadUrl(buffer.toString());
    //设置Web视图
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // At 90 percent or more, refresh is enabled with its refresh icon; below that it is
        // disabled and shows the close drawable.
        if (newProgress >= 90) {
          refreshButton.setEnabled(true);
          refreshButton.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_webview_refash"));
        } else {
          refreshButton.setEnabled(false);
          refreshButton.setImageResource(ResourcesUtil.getDrawableId("pd_sdk_webview_close"));
        }
      }

      // These openFileChooser overloads are not overrides of the public API; older WebView
      // versions look them up by these signatures. Each one stores the callback and starts a
      // chooser with fileChooserRequestCode; this two-argument form accepts any type, while the
      // other two accept images only.
      public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        filePathCallback = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                fileChooserRequestCode);
      }

      public void openFileChooser(ValueCallback<Uri> valueCallback) {
        filePathCallback = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
      }

      public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        filePathCallback = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), fileChooserRequestCode);
      }
    });
    // Page scripts reach JSNotify as the object "pd", and only its @JavascriptInterface methods
    // can be called.
    webView.addJavascriptInterface(new JSNotify(), "pd");
  }

  private boolean isMemberPage(String url) {
    if (url == null) {
      return false;
    }
    Uri base = Uri.parse(UrlConfig.getMemberUrl());
    Uri target = Uri.parse(url);
    // Matches on scheme and host only, ignoring case; port, path and query are ignored. A null
    // url, or a member URL without a host or scheme, gives false, so such links go to the external
    // viewer.
    return base.getHost() != null && base.getScheme() != null
        && base.getHost().equalsIgnoreCase(target.getHost())
        && base.getScheme().equalsIgnoreCase(target.getScheme());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == fileChooserRequestCode) {
      if (filePathCallback != null) {
        // A cancelled pick or a missing intent delivers null; clearing the field afterwards means
        // each callback receives one value.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      if (rootLayout != null) {
        // The root layout's children are removed before destroy, so the WebView is out of the view
        // tree when it is destroyed.
        rootLayout.removeAllViews();
      }
      webView.removeAllViews();
      webView.destroy();
    }
    deviceId = null;
    token = null;
    userId = null;
    handler = null;
    rootLayout = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    webView.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }


  @Override
  public void onClick(View v) {

  }

  public class JSNotify {
    @JavascriptInterface
    public void exit() {
      // Bridge calls arrive off the main thread, so the finish is posted through handler.
      handler.post(new Runnable() {
        @Override
        public void run() {
          activity.finish();
        }
      });
    }

    @JavascriptInterface
    public void webopen(String as) {
      Intent intent = new Intent();
      PDLog.d("webopen:" + as);
      try {
        // Building a URL only checks the string: a malformed string or an unknown protocol throws
        // and is logged, so only parseable URLs reach the VIEW intent.
        new URL(as);
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(as);
        intent.setData(content_url);
        activity.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
        PDLog.e("webopen url is not url");
      }
    }

    @JavascriptInterface
    public void change() {
      // Logs the user out, sets content type 1002 in the arguments and asks the host to show the
      // login fragment, then closes this dialog; the cast requires the host to be the SDK main
      // activity.
      handler.post(new Runnable() {
        @Override
        public void run() {
          PDManager.getInstance().logout(activity);
          loginArgs.putInt("content_type", 1002);
          ((PDSDKMainActivity) activity).changeDialogFragment(
              "PDSDKLoginFragmentSpinner", loginArgs);
          dismissAllowingStateLoss();
        }
      });
    }
  }

  @Override
  public void startActivityForResult(Intent _intent, int requestCode) {
    super.startActivityForResult(_intent, requestCode);

    // After the normal launch, a matching request code hands the launch intent's data to any
    // pending file callback at once and clears that callback.
    if (requestCode == fileChooserRequestCode) {
      if (filePathCallback == null) return;
      Uri result = _intent == null ? null : _intent.getData();
      filePathCallback.onReceiveValue(result);
      filePathCallback = null;
    }
    _intent.getData();
  }
}
