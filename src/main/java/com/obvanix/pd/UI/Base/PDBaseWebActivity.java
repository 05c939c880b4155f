/*
 * Hosts a web page whose content view, data loading, URL and WebView all come from a
 * WebViewInterface callback stored statically by start(). onCreate asks the callback for the
 * content view, checks the network and notifies exit if none is connected, then lets the callback
 * load data. It then fetches the URL and obtains and loads the WebView, in that order. Back
 * presses and activity results are forwarded to the same callback.
 */
package com.obvanix.pd.UI.Base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.obvanix.pd.Callback.WebViewInterface;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;

public class PDBaseWebActivity extends BaseActivity {
	private Activity activity = null;
	private View contentView;
	/**
	 * Static so start() can hand the callback to an instance that does not exist yet. Every launch
	 * overwrites it, so the last start() wins.
	 */
	private static WebViewInterface webViewInterface;

	private WebView webView;
	private boolean networkConnected = false;
	private String url = "";

	public static void start(Context context, WebViewInterface callback) {
		PDLog.d("CreateWebView ->start");
		webViewInterface = callback;
		context.startActivity(new Intent(context, PDBaseWebActivity.class));
		PDLog.d("CreateWebView ->finish");
	}

	private void createWebView(View view) {
		webView = webViewInterface.handleWebView(activity);
		// The URL is loaded only when both the URL and the callback-provided WebView are non-null.
		if ((null != url) && (null != webView)) {
			PDLog.d("webview url is " + url);
			webView.loadUrl(url);
		}
	}

	private void setupFullScreen() {
		// Cutout mode is applied only when the fullscreen setting is on and the device runs API 28
		// or later.
		if (PDManager.getInstance().getPdInfo().isFullScreen()) {
			PDLog.d("开启全面屏开关");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				enableCutoutMode(this);
			}
		}
	}

	private void notifyExit() {
		if (webViewInterface != null) {
			webViewInterface.handleExit();
		}
	}

	/**
	 * Returns true at the first network found in the CONNECTED state. It returns false when the
	 * service is missing, the list is null or empty, or nothing is connected.
	 */
	private boolean isNetworkAvailable() {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfos[];
			if ((networkInfos = connectivityManager.getAllNetworkInfo()) != null
					&& networkInfos.length > 0) {
				for (int i = 0; i < networkInfos.length; i++) {
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}

			}
		}
		return flag;
	}

	private void fetchUrl() {
		if (webViewInterface != null) {
			url = webViewInterface.handleUrl(activity);
		}
	}

	@TargetApi(28)
	public void enableCutoutMode(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		window.setAttributes(attrs);
		View decorView = window.getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public void initData() {
		// 判断网络是否连接
		networkConnected = isNetworkAvailable();
		// With no network the callback is told to exit, but setup still continues with handleData
		// below.
		if (!networkConnected) {
			PDLog.d("网络未连接,不做问卷了囧");
			notifyExit();
		}

		if (webViewInterface != null) {
			webViewInterface.handleData(activity);
		}
	}

	protected void initUi() {
		if (webViewInterface != null) {
			contentView = webViewInterface.handleUI(activity);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes only to the callback; the superclass is not called.
		webViewInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and only then is the callback notified.
		super.onBackPressed();

		if (webViewInterface != null) {
			webViewInterface.handleonBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no stored callback, for example a launch that did not go through start(), the
		// activity closes at once.
		if (webViewInterface == null) {
			finish();
			return;
		}
		PDLog.d("CreateWebView  onCreate->start");
		activity = this;
		// The activity stays invisible while the callback builds its UI.
		setVisible(false);
		setupFullScreen();
		initUi();
		initData();
		// fetchUrl must precede createWebView, which reads url.
		fetchUrl();
		createWebView(contentView);
		setContentView(contentView);
		PDLog.d("CreateWebView  onCreate->finish");
	}
}
