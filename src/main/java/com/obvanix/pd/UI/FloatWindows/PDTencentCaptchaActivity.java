/*
 * Loads a web captcha page in a WebView and returns its outcome to the caller through setResult.
 * startCaptcha logs an event and starts the activity for a result with an extra string, which
 * onCreate reads and setupWebView appends after "?" as the query. The page reports back through
 * the JavaScript object named pdActv: a "verify" status sets result 10862 when code is 0 and 10863
 * otherwise, carrying ticket and rand extras, then finishes. A "done" status blocks finishing and
 * hides the close, refresh and loading views. The close button, back press and any error while
 * handling a message all end with 10863.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import login.UrlConfig;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import auth.ResourcesUtil;

import org.json.JSONObject;

public class PDTencentCaptchaActivity extends Activity {

	private RelativeLayout contentLayout;

	private ImageView loadingImage;

	private ImageView closeButton;

	private ImageView refreshButton;

	private WebView webView;

	private String extraData = "";

	private Context context;

	private Activity activity;

	private String captchaUrl = "";

	/**
	 * Read by closeIfAllowed; only a "done" message clears it and a later "verify" sets it again.
	 */
	private boolean canFinish = true;

	private AnimationDrawable loadingBackground;

	/**
	 * _context must be an Activity, or the cast throws ClassCastException; the caller receives
	 * request code 10861 in onActivityResult.
	 */
	public static void startCaptcha(Context _context, String extra) {
		MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_puzzle_page", "");
		Intent intent = new Intent(_context, PDTencentCaptchaActivity.class);
		intent.putExtra("extraData", extra);
		((Activity)_context).startActivityForResult(intent, 10861);
	}

	/**
	 * setupWebView reads extraData, so onCreate must set it before this runs; the inflated layout
	 * becomes the content view only afterward.
	 */
	private void initViews() {
		contentLayout = (RelativeLayout) View.inflate(context, ResourcesUtil
						.getLayoutId("pd_sdk_tencent_captcha_webview",
										context), null);
		webView = (WebView) contentLayout.findViewById(ResourcesUtil
				.getViewId("pd_sdk_captcha_webview"));
		loadingImage = (ImageView) contentLayout
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_dialog_captcha_loading_ImageView"));

		closeButton = (ImageView) contentLayout
				.findViewById(ResourcesUtil.getViewId("pd_webview_close_iv"));

		refreshButton = (ImageView) contentLayout
				.findViewById(ResourcesUtil.getViewId("pd_webview_refresh_iv"));

		setupWebView();
		startLoadingAnimation();
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(10863);
				finish();
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	private void setupWebView() {
		// getStringExtra returns null when the extra is missing, and Java concatenation then
		// appends the text "null".
		captchaUrl = UrlConfig.getCaptchaUrl() + "?" + extraData;

		// Session cookies are cleared before the load, so the page does not get session cookies
		// from an earlier run.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocusFromTouch();
		webView.getSettings().setSupportZoom(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// LOAD_NO_CACHE fetches the page from the network on every load and reload.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Every navigation loads inside this same WebView instead of being handed to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(captchaUrl);
		webView.freeMemory();
		// Page script can call CaptchaJsBridge's annotated methods through the name pdActv.
		webView.addJavascriptInterface(new CaptchaJsBridge(), "pdActv");
	}

	/**
	 * The cast requires the anim resource to be an animation-list, which inflates as an
	 * AnimationDrawable.
	 */
	private void startLoadingAnimation() {
		loadingImage.setBackgroundResource(ResourcesUtil
				.getAnimId("pd_sdk_dialog_loading_anim"));
		loadingBackground = (AnimationDrawable) loadingImage.getBackground();
		loadingBackground.start();
	}

	/**
	 * Any exception while stopping is caught and printed, so teardown and the "done" handler keep
	 * going.
	 */
	private void stopLoadingAnimation() {
		try {
			if (loadingBackground.isRunning()) {
				loadingBackground.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from the bridge's finally block after every message, so a "verify" or a failed
	 * message closes the activity unless a "done" cleared canFinish.
	 */
	public void closeIfAllowed() {
		if (canFinish) {
			finish();
		}
	}

	/**
	 * Same result code as the close button.
	 */
	@Override
	public void onBackPressed() {
		setResult(10863);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.activity = this;

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		extraData = getIntent().getStringExtra("extraData");
		initViews();
		setContentView(contentLayout);
	}

	/**
	 * The WebView is torn down before super.onDestroy, and the animation reference is cleared.
	 */
	protected void onDestroy() {
		webView.removeAllViews();
		webView.destroy();
		if (loadingBackground != null) {
			stopLoadingAnimation();
			loadingBackground = null;
		}
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
		getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
		getWindow().getAttributes();
	}

	/**
	 * WebView calls bridge methods on its own background thread, not the UI thread, which is why
	 * view changes go through runOnUiThread.
	 */
	public class CaptchaJsBridge {

		public CaptchaJsBridge() {

		}

		@JavascriptInterface
		public void catpchaResult(String json) {
			Log.e("vvvvvv", "getData()------" + json);
			Intent i = new Intent();
			try {
				JSONObject jsonObject = new JSONObject(json);
				String action = jsonObject.optString("status","");
				if(action.equalsIgnoreCase("verify")) {
					canFinish = true;
					int code = jsonObject.getInt("code");
					String ticket = jsonObject.optString("ticket", "");
					String rand = jsonObject.optString("rand", "");
					i.putExtra("vertify_ticket", ticket);
					i.putExtra("vertify_rand", rand);
					if (code == 0) {
						setResult(10862, i);
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_puzzle_finish", "{\"result\":\"1\"}");//拼图完成事件
					} else {
						setResult(10863, i);
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_puzzle_finish", "{\"result\":\"0\",\"reason\":\"验证失败\"}");//拼图完成事件
					}
				}else if (action.equalsIgnoreCase("done")) {
					canFinish = false;
					 runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
					   closeButton.setVisibility(View.GONE);
					   loadingImage.setVisibility(View.GONE);
					   refreshButton.setVisibility(View.GONE);
					   stopLoadingAnimation();
					 }
					 });
				}
			} catch (Exception e) {
				setResult(10863, i);
			} finally {
				closeIfAllowed();
			}
		}
	}
}
