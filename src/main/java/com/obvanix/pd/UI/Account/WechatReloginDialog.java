/*
 * Shows a re-login dialog that offers only the login platform named by the "platform_expire_type"
 * argument (1 WeChat, 2 QQ, 3 Weibo). It starts that platform's login through static APIs on the
 * host PDSDKMainActivity, which every cast here requires the host to be. A click records the
 * chosen platform in loginType. A matching activity result then stores the returned ticket and
 * rand in WeixinLogin and resumes that platform's login. The back button or back key dismisses the
 * dialog and hands control back to the host's main or spinner login fragment.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.config.WeixinLogin;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

public class WechatReloginDialog extends BaseDialogFragment implements TextView.OnEditorActionListener,
		View.OnClickListener {
	private Activity activity;
	private Bundle arguments;
	private ImageView backButton;
	private LinearLayout qqLoginLayout;
	private LinearLayout sinaLoginLayout;
	private String rand = "";
	private String ticket = "";
	private LinearLayout wxLoginLayout;
	private int loginType = -1;

	/**
	 * The bundle must carry "platform_expire_type", which updateLoginOptions reads, and it is
	 * passed on unchanged when the dialog returns to the main activity.
	 */
	public static WechatReloginDialog newInstance(Bundle bundle) {
		WechatReloginDialog dialog = new WechatReloginDialog();
		dialog.setArguments(bundle);
		dialog.setStyle(0, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
		return dialog;
	}

	/**
	 * Dismisses first, then picks the next fragment. If the account store holds no accounts of
	 * type 5, the host shows the main fragment; otherwise it shows the spinner login fragment.
	 */
	private void returnToMain() {
		dismissAllowingStateLoss();
		if (AccountManager.getInstance().getAccountStore().getAccountsByType(5).size() == 0) {
			((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", arguments);
		} else {
			((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
		}
	}

	private void loginQq() {
		// QQ login starts only when SSO login is supported; otherwise the not-find-qq string is
		// shown as a short toast.
		if (PDSDKMainActivity.tencentApi.isSupportSSOLogin(activity)) {
			PDSDKMainActivity.tencentApi.login(activity, "all", ((PDSDKMainActivity) activity).qqListener);
		} else {
			PDLog.e("未安装微信！");
			Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_qq")),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void loginSina() {
		PDSDKMainActivity.weiboApi.authorizeClient(activity, PDSDKMainActivity.weiboAuthListener);
	}

	/**
	 * Sends a WeChat auth request with the userinfo scope, but only when WeChat is installed. Any
	 * exception is logged and swallowed, so a failed send leaves the dialog open with no message.
	 */
	private void loginWechat() {
		try {
			if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_pd_auth";
				PDSDKMainActivity.wxApi.sendReq(req);
				return;
			} else {
				PDLog.e("未安装微信！");
				Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_wechat")),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception exception) {
			PDLog.e(exception);
		}
	}

	protected void updateLoginOptions() {
		arguments = getArguments();
		qqLoginLayout.setVisibility(View.GONE);
		wxLoginLayout.setVisibility(View.GONE);
		sinaLoginLayout.setVisibility(View.GONE);
		// getInt yields 0 when the key is absent, which falls to default and leaves all three
		// options hidden. This numbering (1 WeChat, 2 QQ) differs from loginType in onClick (1 QQ,
		// 2 WeChat).
		int type = arguments.getInt("platform_expire_type");
		switch (type) {
			default:
				break;
			case 1:
				wxLoginLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				qqLoginLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				sinaLoginLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Must run before updateLoginOptions and bindListeners, which dereference these fields.
	 */
	protected void bindViews(View view) {
		backButton = view.findViewById(ResourceUtils.getViewId("pd_sdk_login_back"));
		qqLoginLayout = view.findViewById(ResourceUtils.getViewId("pd_sdk_dialog_login_qq"));
		wxLoginLayout = view.findViewById(ResourceUtils.getViewId("pd_sdk_dialog_login_wx"));
		sinaLoginLayout = view.findViewById(ResourceUtils.getViewId("pd_sdk_dialog_login_sina"));
	}

	protected void bindListeners() {
		backButton.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		wxLoginLayout.setOnClickListener(this);
		sinaLoginLayout.setOnClickListener(this);
		// On back-key release the dialog returns to the main fragment. Returning false leaves the
		// event unconsumed, so the dialog's own back handling still runs.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
					returnToMain();
				}
				return false;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the exact pair 10861/10862 is handled; any other request or result code is ignored.
		if (requestCode == 10861 && resultCode == 10862) {
			try {
				// The ticket is stored as the user id and rand as the token. A null data intent
				// throws here and is only printed.
				ticket = data.getStringExtra("vertify_ticket");
				rand = data.getStringExtra("vertify_rand");
				WeixinLogin.getInstance().setUserId(ticket);
				WeixinLogin.getInstance().setToken(rand);
				// Continues the login chosen by the last click. When loginType is -1, the values
				// are stored and nothing else happens.
				if (loginType == 1) {
					PDSDKMainActivity mainActivity = (PDSDKMainActivity) activity;
					PDSDKMainActivity.doQqComplete();
				} else if (loginType == 2) {
					WeixinLogin.getInstance().loginWithWeixin(activity);
				} else if (loginType == 3) {
					PDSDKMainActivity mainActivity = (PDSDKMainActivity) activity;
					PDSDKMainActivity.doWeiboLogin();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the login helpers and host casts, since they need an Activity after attachment.
		this.activity = activity;
	}

	public void onClick(View v) {
		// Reset on every click, so back or an unknown view leaves -1 and a later result does not
		// resume a login.
		loginType = -1;
		if (v == backButton) {
			returnToMain();
		} else {
			if (v == wxLoginLayout) {
				loginType = 2;
				loginWechat();
			} else if (v == qqLoginLayout) {
				loginType = 1;
				loginQq();
			} else if (v == sinaLoginLayout) {
				loginType = 3;
				loginSina();
			}
		}
	}

	/**
	 * Order matters: views are bound, then one option is made visible, then listeners are attached
	 * to the bound views.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_wechat_relogin", activity),
				container, false);
		bindViews(rootView);
		updateLoginOptions();
		bindListeners();
		return rootView;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		return false;
	}

	public void onResume() {
		super.onResume();
		int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
		// The dialog window is resized to the fixed dimension resources each time the fragment
		// resumes.
		getDialog().getWindow().setLayout(width, height);
	}
}
