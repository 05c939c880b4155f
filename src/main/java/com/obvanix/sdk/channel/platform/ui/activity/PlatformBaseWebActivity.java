/*
 * Shows a WebView whose layout, WebView, URL, data loading and callbacks all come from a
 * WebViewInterface kept in static fields. CreateWebView either starts this Activity or, in game
 * mode, builds the view on the game Activity's UI thread and adds it over the game's content. Both
 * paths run the same steps in order: handleView builds baseView, initData checks the network and
 * calls handleData, getURL fetches the address, and initWebView loads it. Because all state is
 * static, each CreateWebView call replaces the interface and views of the one before.
 * HandleBackPressedInGame lets the game route back presses to the overlay while it is attached.
 */
package com.obvanix.sdk.channel.platform.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

public class PlatformBaseWebActivity extends
		com.obvanix.sdk.channel.platform.ui.activity.PdPlatformBaseActivity {
	private Context mContext = null;
	/**
	 * Holds either the game Activity (game mode) or this Activity, and is the Activity handed to
	 * every interface callback.
	 */
	private static Activity mActivity = null;
	private static boolean mNetWorkStatus = false;
	private static WebView mWebView = null;
	private static String mURL = "";
	public static final int TITLE_ON_OLD = 0;
	public static final int TITLE_ON = 1;
	public static final int TITLE_OFF = 2;
	public static final int TITLE_CLOSE = 3;
	public static final int WITHOUT_TITLE = 4;

	public static final int LANDSCAPE_FULLSCREEN_OLD = 0;
	public static final int LANDSCAPE_FULLSCREEN = 1;
	public static final int LANDSCAPE_HALFSCREEN = 2;

	private static View baseView;
	private static WebViewInterface mWebViewInterface;
	/**
	 * Only the three-argument CreateWebView sets this, so the Context overload leaves whatever
	 * value an earlier call stored.
	 */
	private static Boolean isMyShowInGame = false;

	public static void CreateWebView(Context activity,
			com.obvanix.sdk.channel.platform.interfaces.WebViewInterface viewInterface) {

		PlatformLog.d("CreateWebView ->start");

		mWebViewInterface = viewInterface;
		activity.startActivity(new Intent(activity, PlatformBaseWebActivity.class));

		PlatformLog.d("CreateWebView ->finish");
	}

	public static void CreateWebView(Activity activity,
			com.obvanix.sdk.channel.platform.interfaces.WebViewInterface viewInterface, Boolean showInGame) {

		PlatformLog.d("CreateWebView ->start");

		mWebViewInterface = viewInterface;
		isMyShowInGame = showInGame;
		if (showInGame) {
			HandleWebviewInGame(activity, viewInterface);
		} else {
			activity.startActivity(new Intent(activity, PlatformBaseWebActivity.class));
		}

		PlatformLog.d("CreateWebView ->finish");
	}

	private static void HandleWebviewInGame(Activity activity, WebViewInterface viewInterface) {
		if (activity == null) {
			PlatformLog.e("CreateWebView addview in Activity ,activity is null");
			return;
		}

		mActivity = activity;
		final Activity activity2 = activity;
		// Views must be created and attached on the UI thread, and the caller may be on another
		// thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				handleView();
				initData();
				getURL();
				initWebView(baseView);
				// addContentView places the view on top of the game's existing content and fills
				// the window, so the game's views stay underneath.
				activity2.addContentView(baseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		mContext = this;
		// A window feature must be requested before content is set, which is why this comes before
		// super.onCreate and setContentView.
		mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// With no interface set, nothing can supply the UI, so the Activity closes at once.
		if (mWebViewInterface == null) {
			finish();
			return;
		}
		PlatformLog.d("CreateWebView  onCreate->start---");
		// The window starts hidden.
		mActivity.setVisible(false);

		handleView();

		initData();
		getURL();

		initWebView(baseView);
		setContentView(baseView);

		PlatformLog.d("CreateWebView  onCreate->finish");
	}

	private static void handleView() {

		if (mWebViewInterface != null)
			baseView = mWebViewInterface.handleUI(mActivity);
	}

	private static void getURL() {
		if (mWebViewInterface != null)
			mURL = mWebViewInterface.handleUrl(mActivity);
	}

	private static void initWebView(View mainView) {
		// The WebView comes from the interface, so baseView is not searched; the URL loads only
		// when both the URL and the WebView are non-null.
		mWebView = mWebViewInterface.handleWebView(mActivity);

		if (mURL != null && mWebView != null) {

			PlatformLog.d("webview url is " + mURL);
			mWebView.loadUrl(mURL);
		}
	}

	private static void initData() {
		mNetWorkStatus = getNetWorkStatus();

		// doquit only notifies the interface through handleExit and does not return early, so
		// handleData and the URL load still run when there is no network.
		if (!mNetWorkStatus) {
			PlatformLog.d("网络未连接,不做问卷了囧");
			doquit();
		}

		if (mWebViewInterface != null)
			mWebViewInterface.handleData(mActivity);

	}

	private static boolean getNetWorkStatus() {
		boolean netstatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return netstatus;
		}

		NetworkInfo[] networkinfo = connectivityManager.getAllNetworkInfo();
		if (networkinfo == null || networkinfo.length <= 0) {
			return netstatus;
		}
		// Returns true at the first network in the CONNECTED state; if none is connected, the
		// result stays false.
		for (int i = 0; i < networkinfo.length; ++i) {
			if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
				netstatus = true;
				break;
			} else {
				netstatus = false;
			}
		}
		return netstatus;
	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed is not called, so the Activity closes only if the interface closes
		// it.
		if (mWebViewInterface != null)
			mWebViewInterface.handleonBackPressed();
	}

	private static void doquit() {
		if (mWebViewInterface != null)
			mWebViewInterface.handleExit();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This and the two overrides below assume an interface is set; onCreate has already
		// finished the Activity when it is not.
		mWebViewInterface.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebViewInterface.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mWebViewInterface.onConfigurationChanged(newConfig);
		PlatformLog.d("PlatformBaseWebActivity onConfigurationChanged():" + newConfig.orientation);
	}

	/**
	 * return just means if the event was handled by this function or not
	 */
	public static boolean HandleBackPressedInGame(Activity activity) {
		// Returns true only in game mode while baseView is attached to a parent and an interface
		// exists; otherwise, or when an exception is logged, it returns false so the game handles
		// the press itself.
		boolean res = false;
		try {
			if (isMyShowInGame) {
				PlatformLog.d("在游戏内部打开webview,截获操作");

				if (baseView != null && baseView.getParent() != null) {
					if (mWebViewInterface != null) {
						mWebViewInterface.handleonBackPressed();
						res = true;
					}
				}
			}
		} catch (Exception e) {
			PlatformLog.e("HandleBackPressedInGame执行异常");
			PlatformLog.e(e.getMessage());
		}
		return res;
	}
}
