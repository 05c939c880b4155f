/*
 * Runs a silent auto-login: a dialog fragment shows the saved account name and a loading
 * animation, then submits a login for that account two seconds after its view is created.
 * onCreateView calls readArguments, which picks one of three login modes from the incoming Bundle
 * and starts both timers. The delayed timer posts message 1 to the handler, which calls
 * doAutoLogin. Each mode's request callback either hands the response to handleLoginResponse,
 * which stores the session and finishes the host activity, or dismisses the dialog and routes to
 * another fragment through PDSDKMainActivity.changeDialogFragment. The switched flag, set by the
 * switch button, keeps a late success from reporting a login.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.AccountManager;
import com.obvanix.pd.account.AccountRecord;
import com.obvanix.pd.account.AccountRequests;
import com.obvanix.pd.account.NetworkCallbacks.ResultCallback;
import com.obvanix.pd.bean.LoginResult;
import com.obvanix.pd.model.ChannelInfo;
import com.obvanix.pd.model.RequestParams;
import com.obvanix.pd.model.SessionInfo;
import com.obvanix.pd.utils.InputValidator;
import com.obvanix.pd.utils.LoginInfoStore;
import com.obvanix.pd.utils.LoginTypeUtils;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * onAttach must run before onCreateView, because activity is passed to the layout lookup and cast
 * to PDSDKMainActivity for every screen change.
 */
public class AutoLoginFragment extends BaseDialogFragment implements View.OnClickListener {
	private View rootView;

	private TextView accountText;// 账号

	private Button switchButton;// 切换

	private ImageView loadingImage;// 加载中

	private Activity activity;

	/**
	 * Repeats a task that does nothing, starting after 100 ms and then every 1000 ms; the only
	 * other code that touches it is the cancel calls in the login callbacks and in onClick.
	 */
	private Timer loginTimer;
	/**
	 * One-shot timer whose single task fires 2000 ms after readArguments and triggers the login;
	 * onClick cancels it, so a switch made within that delay sends no request.
	 */
	private Timer autoLoginTimer;

	private AnimationDrawable loadingAnimation;
	private boolean switched = false;//标识是否已切换账号,切换后不再回调登录结果
	// 从前一个Fragment接收过来的参数
	private Bundle args;

	// 用来接收线程handler
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that constructed the fragment, so doAutoLogin and the
		// fragment changes here happen there rather than on a Timer worker thread. The same
		// handler is also handed to each AccountRequests call.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// An exception thrown while building or sending the request is only logged, and the
			// dialog stays on screen with its animation running.
			case 1:// 自动提交登录请求
				try {
					doAutoLogin();
				} catch (Exception localException) {
					PDLog.e("网络请求异常");
				}
				break;
			// Codes 2 and 3 both open the account spinner fragment and differ only in the
			// content_type they put in args: 1002 for code 2, 1001 for code 3.
			case 2:
				args.putInt("content_type", 1002);
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
				break;
			case 3:
				args.putInt("content_type", 1001);
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
				break;
			}
		}
	};

	private String userId; // 用户在平台中的id
	private String accountType;// 当前自动登录的账号
	private String loginName;// 用户登录平台的帐号
	private String loginPassword;// 用户登录平台的密码
	private int loginMode;// 用户登录平台的模式, 0、2为账号密码模式, 1为第三方模式
	private String accessToken;

	/**
	 * Both start empty and are sent with every request. onActivityResult replaces them with values
	 * from a returned Intent before it retries the login.
	 */
	private String vertifyTicket = "";// 验证票据
	private String vertifyRand = "";// 验证随机数

	/**
	 * 提供显示帐号的构造方法
	 */
	public static AutoLoginFragment newInstance(Bundle bundle) {
		AutoLoginFragment fragment = new AutoLoginFragment();
		fragment.setArguments(bundle);
		// Style 0 is DialogFragment.STYLE_NORMAL; the theme comes from the named style resource,
		// and it is set before the fragment is shown.
		fragment.setStyle(0, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
		return fragment;
	}
	
	 /**
	  * Opens the third-party relogin screen. type is 1, 2 or 3, chosen by the account-type switch
	  * in the mode 1 failure path, and content_type is forced to 1001.
	  */
	 private void openWechatRelogin(int type){
		 args.putInt("platform_expire_type", type);
		 args.putInt("content_type", 1001);
		 ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKWechatReLoginFragment", args);
	 }

	/**
	 * 登录成功业务逻辑
	 */
	private void handleLoginResponse(String jo){
		// JSONObject.getString throws for a missing key, so a response without token, userid,
		// idcard, isRealName, create, isAdUser, certificate, aas or id_token lands in the catch
		// and returns the user to the main fragment. Only millsec is optional. Static
		// LoginInfoStore fields written before the missing key keep their new values.
		String token = "";// 用户登录平台的凭证
		String userid = "";// 账号用户id
		try {
			JSONObject jsonObject = new JSONObject(jo);
			Bundle data = new Bundle();
			
			token = accessToken = jsonObject.getString("token");
			userid = userId = jsonObject.getString("userid");

			LoginInfoStore.idCard = jsonObject.getString("idcard");
			LoginInfoStore.isRealName = jsonObject.getString("isRealName");
			LoginInfoStore.regDateTime = jsonObject.getString("create");
			LoginInfoStore.isAdUser = jsonObject.getString("isAdUser");

			LoginInfoStore.certificate = jsonObject.getString("certificate");
			LoginInfoStore.aas = jsonObject.getString("aas");
			LoginInfoStore.idToken = jsonObject.getString("id_token");
			if (jsonObject.has("millsec")){
				LoginInfoStore.timeMillis = jsonObject.getString("millsec");
			}
			// account_id and nickname both carry the typed loginName, not a value from the
			// response.
			data.putString("token", token);
			data.putString("userid", userid);
			data.putString("account_id", loginName);// 账号id,使用用户输入的账号
			data.putString("nickname", loginName);// 昵称
			data.putString("account_type", accountType);
			// If the user pressed switch in the meantime, nothing is saved or reported and the
			// activity stays open, so the screen opened by the switch keeps control.
			if(switched == false){
				AccountManager.getInstance().saveAccount(loginName, token, userid, "",
						accountType);
				PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, data);
				activity.finish();
			}
		} catch (Exception e) {
			PDLog.e("登录失败，解析json异常");
			PDLog.e(e);
			args.putInt("content_type", 1002);
			((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
		}
	}

	/**
	 * 创建对话框视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bindViews must fill the view fields first, because readArguments writes the account text
		// and starts the animation on them.
		rootView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_auto_login", activity), container, false);
		bindViews(rootView);
		readArguments();
		bindListeners();
		MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_AutoLogin", "");
		return rootView;
	}

	/**
	 * 开始加载动画
	 */
	private void startLoadingAnimation() {
		loadingImage.setBackgroundResource(ResourceUtils.getDrawableId("pd_sdk_dialog_loading_anim"));
		// The animation is read back from the background after it is set, so the frame list in the
		// drawable resource decides what is shown; dismiss later stops this same instance.
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingAnimation.start();
	}

	private void startTicker() {
		// 计时任务,当前不做任何处理
		TimerTask task = new TimerTask() {
			public void run() {
			}
		};
		loginTimer = new Timer();
		loginTimer.schedule(task, 100, 1000);
	}

	/**
	 * content_type selects the mode: 1006 and 1008 give phone password login, 1007 gives email
	 * password login, 1000 gives third-party token login (mode 1), and 1013 defers to login_type
	 * (1 token, 0 phone password, 2 phone code as mode 2). The ifs are separate, but all test the
	 * same int, so at most one matches. Any other value, or a 1013 login_type outside 0 to 2,
	 * leaves the login fields unset and loginMode at its default 0.
	 */
	protected void readArguments() {
		try {
			// This is the Bundle the fragment was created with. Later steps add keys to it and
			// pass it to the next fragment, so those keys travel forward.
			args = getArguments();
			switched = false;
			// 手机号码
			if (1006== args.getInt("content_type")) {
				loginName = args.getString("login_name");
				loginPassword = args.getString("login_password");
				accountType = "phone_acc_type";
				loginMode = 0;
			}
			// 邮箱模式
			if ( 1007 == args.getInt("content_type")) {
				loginName = args.getString("login_name");
				loginPassword = args.getString("login_password");
				accountType = "email_acc_type";
				loginMode = 0;
			}
			if ( 1008 == args.getInt("content_type")) {
				loginName = args.getString("login_name");
				loginPassword = args.getString("login_password");
				accountType = "phone_acc_type";
				loginMode = 0;
			}
			// 第三方token登录
			if ( 1000 == args.getInt("content_type")) {
				loginName = args.getString("login_name");
				accessToken = args.getString("token");
				userId = args.getString("userid");
				accountType = args.getString("account_type");
				loginMode = 1;
			}
			// 按login_type区分登录模式
			if ( 1013 == args.getInt("content_type")) {
			    int loginType = args.getInt("login_type");
                if (loginType ==  1) {
    				loginName = args.getString("login_name");
    				accessToken = args.getString("token");
    				userId = args.getString("userid");
    				accountType = args.getString("account_type");
    				loginMode = 1;
    			}else if (loginType ==  0) {
    				loginName = args.getString("login_name");
    				loginPassword = args.getString("login_password");
    				accountType = "phone_acc_type";
    				loginMode = 0;
    			}else if (loginType ==  2){
    				loginName = args.getString("login_name");
    				loginPassword = args.getString("login_password");
    				accountType = "phone_acc_type";
    				loginMode = 2;
    			}
    		}
			// 设置账号文本
			accountText.setText(InputValidator.formatAccountName(loginName));

			// 开始计时
			startTicker();
			// 开始动画
			startLoadingAnimation();
			scheduleAutoLogin();
		} catch (Exception exception) {
			// An exception in any step above skips the remaining steps, scheduleAutoLogin
			// included, so in that case no login attempt is ever made.
			PDLog.e(exception);
		}
	}

	/**
	 * The Message is built on the timer's thread, but handleMessage runs on the handler's looper;
	 * that is how the login request leaves the worker thread.
	 */
	private void scheduleAutoLogin() {
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;// 请求
				handler.sendMessage(message);
			}
		};
		autoLoginTimer = new Timer();
		autoLoginTimer.schedule(task, 2 * 1000);
	}

	/**
	 * 绑定各个组件
	 */
	protected void bindViews(View view) {
		accountText = (TextView) view.findViewById(ResourceUtils.getViewId("pd_sdk_dialog_auto_login_acc_TextView"));

		switchButton = (Button) view.findViewById(ResourceUtils.getViewId("pd_sdk_dialog_auto_login_switch_Button"));

		loadingImage = (ImageView) view.findViewById(ResourceUtils
				.getViewId("pd_sdk_dialog_auto_login_loading_ImageView"));
	}

	/**
	 * 为各个组件绑定监听器
	 */
	protected void bindListeners() {
		switchButton.setOnClickListener(this);

		// Returning true for KEYCODE_BACK consumes both its down and up events, so the back key
		// never cancels the dialog or reaches onCancel, which would finish the activity. Other
		// keys fall through.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if(keyCode== KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 执行自动登录请求
	 */
	public void doAutoLogin() {
        //账号密码
		if(loginMode == 0){
			// Modes 0 and 2 check the password first and then the account name. Either check
			// failing sends the user to the main fragment with no request, and args keeps the
			// content_type it arrived with.
			if (!InputValidator.isValidPassword(loginPassword)) {
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
				return;
			} else if (!InputValidator.isValidAccountName(loginName)) {
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
				return;
			}
			// The four setters carry, in order, the account name, the password, the verification
			// ticket and the verification random value.
			RequestParams params = new RequestParams();
			params.setLoginType(loginName);// 登录用的账号(也有可能是手机号或邮箱)
			params.setChannel(loginPassword);
			params.setExtra(vertifyTicket); // 验证票据
			params.setVersion(vertifyRand); // 验证随机数

			AccountRequests.loginByPassword(handler, activity, params, new ResultCallback<LoginResult>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(int statusCode, LoginResult content) {
					PDLog.i("login success");
					// Stops the ticker before parsing. handleLoginResponse then saves the account
					// and finishes the activity unless the user switched. The success event is
					// logged after that call either way.
					loginTimer.cancel();
					String jo = content.getData().toString();
					handleLoginResponse(jo);
					// 打印登录成功log
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
							"LAR_AutoLogin_Result", "{\"result\":\"1\"}");
				}

				@Override
				public void onFailed(int statusCode, String error_msg, Object other) {

					// 打印登录失败log
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
							"LAR_AutoLogin_Result", "{\"result\":\"0\",\"reason\":\"" + statusCode
									+ "\"}");

					PDLog.e("login failed  " + statusCode + " " + error_msg);
					loginTimer.cancel();
					dismiss();
					args.putInt("content_type", 1002);

					// Every failure has already dismissed the dialog and set content_type 1002.
					// Codes 10112110 and 10112208 route nowhere, so the dialog simply closes.
					// Codes 10112111 and 10112209 open certification with account_type
					// email_acc_type or account_phone, login_type 0, and a flag read from other
					// cast to JSONObject. Any other code opens the spinner.
					switch (statusCode) {
					case 10112110:
						break;
					case 10112111:
						args.putString("account_type", "email_acc_type");
						args.putInt("login_type", 0);
						String certification_flag = LoginTypeUtils.getCertificate((JSONObject) other);
						args.putString("certification_flag", certification_flag);
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", args);
						break;
					case 10112208:
						break;
					case 10112209:
						args.putString("account_type", "account_phone");
						args.putInt("login_type", 0);
						String cert_flag = LoginTypeUtils.getCertificate((JSONObject) other);
						args.putString("certification_flag", cert_flag);
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", args);
						break;
					default:
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
						break;
					}

				}
			});
		}else if(loginMode == 2){
			if (!InputValidator.isValidPassword(loginPassword)) {
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
				return;
			} else if (!InputValidator.isValidAccountName(loginName)) {
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
				return;
			}
			
			// Sends the same four values as mode 0, in the same order (name, password, ticket,
			// random value), through ChannelInfo and the code login request.
			ChannelInfo info = new ChannelInfo();
			info.setChannelId(loginName);// 登录账号
			info.setChannelName(loginPassword);// 登录密码
			info.setPackageName(vertifyTicket); // 验证票据
			info.setVersionName(vertifyRand); // 验证随机数
			
			AccountRequests.loginByCode(handler, activity, info, new ResultCallback<LoginResult>() {

				@Override
				public void onFailed(int statusCode, String error_msg, Object other) {
					// 打印登录失败log
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
							"LAR_AutoLogin_Result", "{\"result\":\"0\",\"reason\":\"" + statusCode
									+ "\"}");

					PDLog.e("login failed  " + statusCode + " " + error_msg);
					loginTimer.cancel();
					dismiss();
					args.putInt("content_type", 1002);

					// Routing matches the mode 0 failure path case for case.
					switch (statusCode) {
					case 10112110:
						break;
					case 10112111:
						args.putString("account_type", "email_acc_type");
						args.putInt("login_type", 0);
						String certification_flag = LoginTypeUtils.getCertificate((JSONObject) other);
						args.putString("certification_flag", certification_flag);
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", args);
						break;
					case 10112208:
						break;
					case 10112209:
						args.putString("account_type", "account_phone");
						args.putInt("login_type", 0);
						String cert_flag = LoginTypeUtils.getCertificate((JSONObject) other);
						args.putString("certification_flag", cert_flag);
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", args);
						break;
					default:
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
						break;
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(int statusCode, LoginResult content) {
					PDLog.i("login success");
					loginTimer.cancel();
					String jo = content.getData().toString();
					handleLoginResponse(jo);
					// 打印登录成功log
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
							"LAR_AutoLogin_Result", "{\"result\":\"1\"}");
				}

			});
		}else if(loginMode == 1){
			// The stored token goes in as the account id, the account type's code as the app id,
			// the random value as platform and the ticket as channel; the other session fields are
			// sent empty.
			String type =  LoginTypeUtils.getAccountTypeCode(accountType);
			SessionInfo sessionInfo = new SessionInfo();
			sessionInfo.setAccountId(accessToken);
			sessionInfo.setUserId(userId);
			sessionInfo.setOpenId("");
			sessionInfo.setOpenToken("");
			sessionInfo.setNickname("");
			sessionInfo.setDeviceId("");
			sessionInfo.setAppId(type);
			sessionInfo.setPlatform(vertifyRand);
			sessionInfo.setChannel(vertifyTicket); // 验证票据
			// 自动登陆模式
			AccountRequests.submitRealName(handler, activity, sessionInfo, new ResultCallback<LoginResult>() {
				@Override
				public void onSuccess(int statusCode, LoginResult content) {
					String jo = "";
					PDLog.i("auto login success");
					loginTimer.cancel();
					jo = content.getData().toString();
					handleLoginResponse(jo);
					// 打印登录成功log
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
							"LAR_AutoLogin_Result", "{\"result\":\"1\"}");
				}

				@Override
				public void onFailed(int statusCode, String error_msg, Object other) {
					// 打印登录失败log
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
							"LAR_AutoLogin_Result", "{\"result\":\"0\",\"reason\":\"" + statusCode
									+ "\"}");
					PDLog.e("auto login failed  " + statusCode + " " + error_msg);
					loginTimer.cancel();
					dismiss();
					// Mode 1 has its own codes. 404 opens the spinner with 1002, 10112409 routes
					// nowhere, and 10112410 or 10112411 open certification with login_type 1. Here
					// content_type is set inside each case rather than before the switch.
					switch (statusCode) {
					case 404:
						args.putInt("content_type", 1002);
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
						break;
					case 10112409:
					    break;
					case 10112410:
					case 10112411:
					    String certification_flag = LoginTypeUtils.getCertificate((JSONObject) other);
		                args.putString("certification_flag", certification_flag);
		                args.putInt("login_type", 1);
		                args.putInt("content_type", 1002);
		                ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment",
                                args);
					    break;
					default:
						// 自动登陆失败 删除以保存的userID
						try {
							// Any other code treats the saved session as stale: among the five
							// most recent stored accounts, each one with this userId is deleted.
							// An exception here is only logged, and routing still follows.
							List<AccountRecord> allAccountRecords = AccountManager.getInstance().getAccountDao()
									.listRecentAccounts(5);
							for (AccountRecord ar : allAccountRecords) {
								if (ar.getUserId().equals(userId)) {
									AccountManager.getInstance().getAccountDao().deleteAccount(ar);
								}
							}
						} catch (Exception e) {
							PDLog.e(e);
						}
					  // wx_acc_type, qq_acc_type and sina_acc_type go to the relogin screen with
					  // expire types 1, 2 and 3. Every other type falls to the re-read of the
					  // account list below.
					  switch (accountType) {
                        case "wx_acc_type":
                            openWechatRelogin(1);
                            break;
                        case "qq_acc_type":
                            openWechatRelogin(2);
                            break;
                        case "sina_acc_type":
                            openWechatRelogin(3);
                            break;
                        default:
                            args.putInt("content_type", 1002);
                            try {
                                List<AccountRecord> allAccountRecords = AccountManager.getInstance().getAccountDao()
                                        .listRecentAccounts(5);
                                // This reads the list again after the deletion. If nothing is
                                // left, or the newest account has login state 1, the user goes to the
                                // main fragment. Otherwise the user goes to the spinner to pick
                                // another account.
                                if(allAccountRecords.isEmpty()){
                                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
                                }else if(allAccountRecords.get(0).getLoginState() == 1){
                                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKMainFragment", args);
                                }else{
                                    ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
                                }
                            } catch (Exception e) {
                                PDLog.e(e);
                            }
                            break;
                        }
					   break;
					}

				}
				@Override
				public void onStart() {
				}
			});
		}
		
	}

	/**
	 * 关闭对话框并停止加载动画
	 */
	@Override
	public void dismiss() {
		// dismissAllowingStateLoss does not throw when the activity has already saved its state,
		// which matters because dismiss is called from login callbacks. The stop below relies on
		// startLoadingAnimation having set loadingAnimation.
		super.dismissAllowingStateLoss();

		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request and result code pair retries the login, using the ticket and random
		// value from the returned Intent. A null Intent throws inside the try, and the error is
		// only printed.
		if (requestCode == 10861 && resultCode == 10862) {
			try {
				vertifyTicket = data.getStringExtra("vertify_ticket");
				vertifyRand = data.getStringExtra("vertify_rand");
				doAutoLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存宿主Activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the PDSDKMainActivity casts and finish calls throughout; it stays null until
		// the fragment is attached.
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// Cancelling the dialog ends the whole host activity rather than returning to an earlier
		// screen.
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		// 切换账号
		if (v.getId() == ResourceUtils.getViewId("pd_sdk_dialog_auto_login_switch_Button")) {
			// Setting switched matters when a request is already in flight. Cancelling the timer
			// only stops a login that has not been sent yet, while a success arriving later is
			// ignored by handleLoginResponse. Mode 0 returns to the login fragment with 1001;
			// modes 1 and 2 go to the spinner with 1002.
			switched = true;//标识此时切换到其他账号
			autoLoginTimer.cancel();
			if(loginMode != 0){
				args.putInt("content_type", 1002);
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", args);
			}else{
				args.putInt("content_type", 1001);
				((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragment", args);
			}
			loginTimer.cancel();
			dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the view references and stored credentials, so a login callback arriving after
		// destruction would see null userId and loginName.
		accountText = null;
		switchButton = null;
		loadingImage = null;
		accessToken = null;
		loginName = null;
		loginPassword = null;
		userId = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, sizes the dialog window to these two dimension
		// resources, overriding the layout's own size.
		int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_small_layout_w2"));
		int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_small_layout_h2"));
		getDialog().getWindow().setLayout(width, height);
	}

}
