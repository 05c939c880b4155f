/*
 * Adapts the channel-facing platform interface onto the PDManager account SDK. init reads channel
 * parameters into a PDInfo and registers this object as the result handler; login, logout, pay,
 * share, QR login and certification calls are forwarded to PDManager. PDManager reports outcomes
 * to onCommonResult as JSON with a numeric state_code, which is mapped to PlatformCallbackHandle
 * callbacks. Several fields carry state from calls to results: pay stores the order and goods that
 * pay results echo, gameStarted stores the game info whose uid they report, a login result sets
 * the static isLogin that doStartQRLogin checks, and opencertification stores the callback used by
 * certification results.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obvanix.pd.Callback.OnPDHandleCallback;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.config.PDPayItem;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.share.PDShareInfo;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.plugin.qrcode.QrcodeAccessImpl;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.AssCertificationCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.QrcodeCallback;
import com.obvanix.sdk.channel.platform.interfaces.ZlAasInter;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class ChannelAccessImpl implements ChannelAccessible, OnPDHandleCallback, ZlAasInter {
	/**
	 * Static, so it is shared by every instance. It is only ever set to true, on a login-success
	 * result, and doStartQRLogin reads it.
	 */
	private static boolean isLogin = false;
	/**
	 * userId and token are copied from the login-success result and also pushed into InstanceCore.
	 */
	String userId;
	String token;
    /**
     * Starts as a non-null empty instance, so pay results that arrive before gameStarted can still
     * call getGameUid.
     */
    private ChannelGameInfo mGameInfo = new ChannelGameInfo();
    private PlatformConfig mPlatformConfig;

    private Activity mActivity;
    /**
     * Collects role data from gameStarted and doSetExtData. Each caller pushes it with
     * updateUserInfo using its own second argument: 0, 2 or 1.
     */
    private PDGanmeInfo mpdGanmeInfo = new PDGanmeInfo();
	/**
	 * Goods and order id of the most recent pay call, echoed back by the pay-result cases.
	 */
	private GoodsItem mgoodsItem;
	private String morderId;
	/**
	 * Set by init only when floatwindow_offset is configured; float_window_default_flag then
	 * becomes 1, otherwise it stays 0.
	 */
	private int floatwindow_offset;
	private int float_window_default_flag=0;
	/**
	 * Set by result 112 and consumed by result 111 through checkForIM.
	 */
	private boolean isHit = false;
	/**
	 * Holds the "data" value of the latest certification result. A value of "0" selects one event
	 * id and any other value selects the other.
	 */
	String cerdata;
	/**实名制认证回调*/
	private AssCertificationCallback mAssCertificationCallback;
    /**
     * Filled field by field in init, then handed to PDManager.init.
     */
    PDInfo mPDInfo = new PDInfo();
    
    /**
     * 回调
     */
	@Override
	public void onCommonResult(String result){
        // Any parse or lookup error, such as a missing "state_code", "token" or "data" key, is
        // logged here and no callback fires for that result.
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Codes not listed in the switch fall through with no callback; the result is still
            // logged below.
            int stateCode = jsonObject.getInt("state_code");
            switch (stateCode) {
                case 100: // init success
                    PlatformCallbackHandle.callBackInit(Result.SUCCESS);
                    break;
                case 101: // init failed
                    PlatformCallbackHandle.callBackInit(Result.FAILED);
                    break;
                case 102: { // login success
                	isLogin = true;
                	token = jsonObject.getString("token");
                	userId = jsonObject.getString("userid");
                	String nickname = "";
                	if(jsonObject.has("nickname")){
                		nickname = jsonObject.getString("nickname");
                	}
                	// The login callback bundle carries the ip, device id, debug flag, channel id,
                	// a fixed opcode, the token, and the user id under the key "oid".
                	Bundle bundle = new Bundle();
                	bundle.putString("userip", mPlatformConfig.getIp());
                	bundle.putString("deviceid", mPlatformConfig.getDeviceId());
                	String isdebug = "0";
                	// Only a debug mode of exactly 1 gives "1". Any other value, for example 0 or
                	// 2, leaves "0".
                	if(mPlatformConfig.getDebugMode() == 1){
                		isdebug = "1";
                	}
                	bundle.putString("isdebug", isdebug);
                	bundle.putString("channel_id", mPlatformConfig.getChannelId());
                	bundle.putString("opcode", "10001");
                	// Stores the token and uid in InstanceCore before the callback fires, so
                	// listeners can read them there. A logout-success result clears both.
                	InstanceCore.setPd_token(token);
                	InstanceCore.setPd_uid(userId);
                	bundle.putString("token", token);
                	bundle.putString("oid", userId);
                	MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");

                	PlatformCallbackHandle.callBackLogin(Result.SUCCESS,bundle);
                    break;
                }
                case 103:{ // login failed
                	Bundle bundle = new Bundle();
                	// A failed login reports an empty bundle, with no token or uid.
                	PlatformCallbackHandle.callBackLogin(Result.FAILED,bundle);
                    break;
                }
                case 104: // logout success
                	// Cleared to empty strings rather than null.
                	InstanceCore.setPd_token("");
                	InstanceCore.setPd_uid("");
                    PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
                    break;
                case 105: // logout failed
                    PlatformCallbackHandle.callBackLogout(Result.FAILED);
                    break;
                case 108: // pay success
                    // Pay results reuse the order and goods stored by the last pay() call; before
                    // gameStarted() the game uid is empty.
                    PlatformCallbackHandle.callBackPay(Result.SUCCESS, mGameInfo.getGameUid(), morderId, mgoodsItem);
                    break;
                case 109: // pay failed
                    PlatformCallbackHandle.callBackPay(Result.FAILED, mGameInfo.getGameUid(), morderId, mgoodsItem);
                    break;
                case 110: // pay cancel
                    PlatformCallbackHandle.callBackPay(Result.CANCEL, mGameInfo.getGameUid(), morderId, mgoodsItem);
                    break;
				// Opens customer service again only if an earlier 112 result set isHit. checkForIM
				// then resets the flag, so each 112 allows at most one extra open.
				case 111:
					checkForIM() ;
					break;
				case 112: // customer service
					// Marks the hit first so a following 111 result reopens customer service once.
					isHit = true;
					PlatformChannel.callCustomerService(mActivity);
					break;
				case 113: // qrcode success
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "13", "");
					PlatformCallbackHandle.callBackQrcode(Result.SUCCESS);
					break;
				case 114: // qrcode failed
					PlatformCallbackHandle.callBackQrcode(Result.FAILED);
					break;
				case 115: // qrcode cancel
					PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
					break;
				case 116: // certification success
					// Comparison ignores case. "0" logs the first event id and anything else logs
					// the second. The last argument is "1" here, "null" for cancel and "0" for
					// failure.
					cerdata = jsonObject.getString("data");
					PlatformLog.d("cerdata :" + cerdata);
					if (cerdata.equalsIgnoreCase("0")) {
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.02",
								"1");
					} else {
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.16",
								"1");
					}
					// The callback may be null if no certification screen was opened through this
					// class. The codes passed are 0 for success, -2 for cancel and -1 for failure.
					if (mAssCertificationCallback != null)
						mAssCertificationCallback.onSuccess("实名认证完成", 0);
					break;
				case 117: // certification cancel
					cerdata = jsonObject.getString("data");
					PlatformLog.d("cerdata :" + cerdata);
					if (cerdata.equalsIgnoreCase("0")) {
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.03",
								"null");
					} else {
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.21",
								"null");
					}
					if (mAssCertificationCallback != null)
						mAssCertificationCallback.onCancel("实名认证取消", -2);
					break;
				case 118: // certification failed
					cerdata = jsonObject.getString("data");
					// optString gives "" when "message" is absent, so onFailed then receives an
					// empty message instead of the case throwing.
					String errorMessage = jsonObject.optString("message");
					PlatformLog.d("cerdata :" + cerdata);
					if (cerdata.equalsIgnoreCase("0")) {
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.02", "0");
					} else {
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "100.16", "0");
					}
					if (mAssCertificationCallback != null)
						mAssCertificationCallback.onFailed(errorMessage, -1);
					break;
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        // Runs after the switch whatever the outcome, including a parse failure. The token value
        // is masked: {"token":"abc"} is logged as {"token":"***"}. A null result is logged as
        // null.
        PDLog.d(result == null ? null : result.replaceAll("(\"token\"\\s*:\\s*\")[^\"]*", "$1***"));
    }

	/**
	 * Reopens customer service only when a prior 112 result left isHit set, then clears the flag.
	 */
	private void checkForIM(){

		if (isHit){
			PlatformChannel.callCustomerService(mActivity);
			isHit = false;
		}
	}
 
    /**
     * Stores the config and activity, translates channel parameters into mPDInfo, and only at the
     * end calls PDManager.init with this as the callback. Every setting must be applied before
     * that last call.
     */
    public void init(Activity activity, PlatformConfig platformConfig) {
        mPlatformConfig = platformConfig;
        mActivity = activity;

        String App_key = PlatformConfig.getChannelParam("app_key");
        String qq_key = PlatformConfig.getChannelParam("qq_key");
        String sina_key = PlatformConfig.getChannelParam("sina_key");
		String float_offset = PlatformConfig.getChannelParam("floatwindow_offset");
		String phone_autologin_flag =  PlatformConfig.getChannelParam("phone_autologin_flag");
		String phone_autologin_secret = PlatformConfig.getChannelParam("phone_autologin_secret");
		String phone_autologin_policyChecked_flag;
		//判断配置是否为空，如果为空，相当于没有配置，默认给一个1，允许勾选
		if(TextUtils.isEmpty(PlatformConfig.getChannelParam("phone_autologin_policychecked_flag"))){
			phone_autologin_policyChecked_flag =  "1";
		}else {
			phone_autologin_policyChecked_flag = PlatformConfig.getChannelParam("phone_autologin_policychecked_flag");
		}
		if (TextUtils.isEmpty(float_offset)){
			PlatformLog.e("没有配置悬浮球位置,使用默认配置");
		}else{
			// Integer.parseInt reads the configured offset.
			floatwindow_offset = Integer.parseInt(float_offset);
			float_window_default_flag = 1;
		}
		// Missing share keys become "" before being set on mPDInfo.
		if (qq_key == null) {
        	qq_key = "";
        }
        String wx_key = PlatformConfig.getChannelParam("wx_key");
        if (wx_key == null) {
        	wx_key = "";
        }
        if (sina_key == null) {
        	sina_key = "";
        } 
        
        String debugModeValue  = PlatformConfig.getChannelParam("debug_mode");
        Boolean debug = false;
        // Debug is on only for "1", ignoring case. The call runs on the value itself, so
        // debug_mode is expected to be configured.
        if (debugModeValue.equalsIgnoreCase("1")) {
        	debug = true;
		}else {
			debug = false;
		}
        //如果channel_config配置开启debug模式 debug_mode==1的时候 覆盖pdsdk account域名
        if (debug) {
			String debugAccountUrl = PlatformConfig.getChannelParam("debug_account_url");
			String debugCenterUrl = PlatformConfig.getChannelParam("debug_center_url");
			PDManager.getInstance().setLoginDomain(debugAccountUrl);
			PDManager.getInstance().setLogincenter(debugCenterUrl);
		}

		// Number auto-login is enabled only when the flag is "1", ignoring case, and a non-empty
		// secret is configured. Otherwise it is explicitly disabled.
		if (!TextUtils.isEmpty(phone_autologin_flag)&&phone_autologin_flag.equalsIgnoreCase("1")){
			PlatformLog.d("开启一键登录功能,检查参数");
			if (!TextUtils.isEmpty(phone_autologin_secret)){
				mPDInfo.setPhoneNumberAutoLogin(true);
				mPDInfo.setPhoneAutoLogin_secret(phone_autologin_secret);
			}else{
				PlatformLog.e("一键登录没有配置对应参数,不开启！");
				mPDInfo.setPhoneNumberAutoLogin(false);
			}
		}else {
			PlatformLog.e("不开启一键登录功能");
			mPDInfo.setPhoneNumberAutoLogin(false);
		}
		//用户隐私条例勾选
		if (phone_autologin_policyChecked_flag.equalsIgnoreCase("0")){
			PlatformLog.d("用户隐私条例默认不勾选");
			mPDInfo.setPhoneAutoLoginPolicyChecked(false);
		}else {
			PlatformLog.d("用户隐私条例默认勾选");
		}


        this.mPDInfo.setAppKey(App_key);
		this.mPDInfo.setDebugMoudle(debug);
        this.mPDInfo.setChannelId(mPlatformConfig.getChannelId());
		String ecid = PlatformConfig.getChannelParam("ecid");
		//当ecid字段不为空的时候则给PDManager设置渠道ECID
        if(!TextUtils.isEmpty(ecid)){
			mPDInfo.setECID(PlatformConfig.getChannelParam("ecid"));
		}
        this.mPDInfo.setQqKey(qq_key);
        this.mPDInfo.setWxKey(wx_key);
        this.mPDInfo.setSinaWeiboKey(sina_key);
        boolean flagScreenlandscape = mPlatformConfig.isLandscape();
    	if (flagScreenlandscape) {
			this.mPDInfo.setScreenlandscape(true);
		}
		else {
			this.mPDInfo.setScreenlandscape(false);
		}
		boolean flagShowTitle = false;
		// Only "1", ignoring case, sets the text title on. Otherwise the setter is not called and
		// PDInfo's default stands.
		flagShowTitle = PlatformConfig.getChannelParam("flag_show_text_title").equalsIgnoreCase("1");
		if (flagShowTitle) {
			this.mPDInfo.setBshowTextTitle(true);
		}
		boolean fullScreen = false;
		// The full-screen flag string from the config must be non-null. Only "1", ignoring case,
		// turns full screen on.
		if (mPlatformConfig.getFullScreen_flag().equalsIgnoreCase("1")) {
			fullScreen = true;
		}
		PlatformLog.d("channel get fullscreen flag is:"+fullScreen);
		this.mPDInfo.setFullScreen(fullScreen);
		this.mPDInfo.setVerifyCodePublicKey(PlatformConfig.getChannelParam("verifyCodePublicKey"));
		this.mPDInfo.setTaptapClient(PlatformConfig.getChannelParam("taptap_client_id"), PlatformConfig.getChannelParam("taptap_client_token"));
        // Passes this as the result handler, so every later PDManager outcome arrives in
        // onCommonResult.
        PDManager.getInstance().init(activity, mPDInfo, this);
    }
 
	/**
	 * Passes an empty bundle. The outcome arrives asynchronously as result 102 or 103.
	 */
	public void login(Activity activity, boolean auto) {
		Bundle bundle = new Bundle();
    	PDManager.getInstance().login(activity,bundle);
	}
 
	/**
	 * The outcome arrives as result 104 or 105, which clear or keep the InstanceCore token.
	 */
	public void logout(Activity activity) {
		PDManager.getInstance().logout(activity);
	}
 
	/**
	 * Reports exit success at once without calling PDManager.
	 */
	public void exit(Activity activity) {

    	 PlatformCallbackHandle.callBackExit(Result.SUCCESS);
	}

	/**
	 * Keeps gameInfo so pay results can report its game uid. It then copies the role fields into
	 * mpdGanmeInfo, pushes them with type 0, and shows the float window.
	 */
	public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
		
		this.mGameInfo = gameInfo;
		
	    this.mpdGanmeInfo.setRoleLevel(gameInfo.getRoleLevel());
	    this.mpdGanmeInfo.setRolename(gameInfo.getRoleName());
	    this.mpdGanmeInfo.setRoleId(gameInfo.getRoleId());
	    this.mpdGanmeInfo.setServerId(gameInfo.getServerId());
	    this.mpdGanmeInfo.setServerName(gameInfo.getServerName());
	    this.mpdGanmeInfo.setChannelOid(gameInfo.getChannelOid());
	    this.mpdGanmeInfo.setVipLevel(gameInfo.getVipLevel());
	    this.mpdGanmeInfo.setGameUid(gameInfo.getGameUid());
	    this.mpdGanmeInfo.setBalance(gameInfo.getBalance());
	    this.mpdGanmeInfo.setPartyName(gameInfo.getPartyName());
	    this.mpdGanmeInfo.setPushInfo(gameInfo.getPushInfo());
	    this.mpdGanmeInfo.setToken(gameInfo.getToken());
	    PDManager.getInstance().updateUserInfo(this.mpdGanmeInfo,0);
		PDManager.getInstance().showFloatWindow(activity);
		PDFloatWindowsManger.CheckPopWinows();
	}
 
	public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
		// Stored before dopay so the pay-result cases can echo them. A second pay before the first
		// result arrives overwrites both.
		mgoodsItem = goodsItem;
		morderId = orderId;
		Bundle bundle = new Bundle();
        String goodsName = goodsItem.getGoodsName();
        String goodsNumber = goodsItem.getGoodsNumber();
        String goodsId = goodsItem.getGoodsId();
        String goodsRegisterId = goodsItem.getGoodsRegisterId();
        Double goodsPrice = goodsItem.getGoodsPrice();
        // The order id is the last constructor argument, carried inside the serialized pay item
        // under "pdpayItem".
        PDPayItem  payItem = new PDPayItem(goodsName, goodsNumber, goodsId, goodsRegisterId, goodsPrice, orderId);
        bundle.putSerializable("pdpayItem",payItem);
        PDManager.getInstance().dopay(activity,bundle);

	}

    /**
     * Always reports false.
     */
    public boolean payHistory(Activity activity) {
    	return false;
    }

	public void zdcCenter(Activity activity) {

	}

	public void userCenter(Activity activity) {
		PDManager.getInstance().usercenter(activity);
	}

	public void callStoreReview(Activity activity) {
		PDManager.getInstance().callStoreReview(activity);
	}

	public void openStickFaceWebView(Activity activity) {
		PDManager.getInstance().callwebview(activity, "stickFace");
	}
 
	public void serviceCenter(Activity activity) {
	}
 
	/**
	 * Forwards to userCenter whatever the show, x and y arguments are.
	 */
	public void floatWindow(Activity activity, boolean show, int x, int y) {

		userCenter(activity);
	}
 
	public void extCommonAPI(Activity activity, Bundle bundle) {

	}
 
	/**
	 * Returns true only for ids 0 and 10 through 14. For example, 12 gives true and 15 gives
	 * false. The initial true is overwritten in every branch.
	 */
	public boolean apiAvailable(int API) {
		boolean available = true;
		// supported API ids
        switch (API) {
        case 0:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            available = true;
            break;
        default:
            available = false;
            break;
        }
        return available;
	}
    
    public void switchUser(Activity activity) {
    	
    }
    
    public void onResume(Activity activity) {
    }
    
    public void onPause(Activity activity) {
    }
    
    public void onDestroy(Activity activity) {
    }
    
    public void onRestart(Activity activity) {
    }
    
    public void onStart(Activity activity) {
    }
    
    public void onStop(Activity activity) {
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        
    }
    
    public void onSaveInstanceState(Bundle outState) {
    	
    }
    
    public void onNewIntent(Intent intent) {
    	
    }
    
    public void onActivityResult(Activity activity, int requestCode,
    		int resultCode, Intent data) {
    	// Forwards the request and result codes and the intent to PDManager, without the activity.
    	PDManager.getInstance().onActivityResult( requestCode,resultCode, data);

    }
    
    public void doShare(final Activity activity, String data) {

    	PDShareInfo shareInfo = new PDShareInfo();
    	
    	// If a key is missing, the setters already run stay applied and sharing still proceeds
    	// with partial info. For example, a missing "ImagePath" leaves the text, title and url set
    	// but no share type or platform.
    	try {
			JSONObject obj = new JSONObject(data);
			shareInfo.setText(obj.getString("Text"));
			shareInfo.setTitle(obj.getString("Title"));
			shareInfo.setUrl(obj.getString("Url"));
			shareInfo.setImagePath(obj.getString("ImagePath"));
			shareInfo.setShareType(obj.getInt("shareType"));
			shareInfo.setSharePlatform(obj.getInt("sharePlatform"));
		} catch (Exception e) {
			e.printStackTrace();
			PDLog.e("解析分享json失败");
		}
    	PDManager.getInstance().share(activity, shareInfo, new PDShareCallback() {
			
			@Override
			public void onError(int code, String message) {
				// Each share outcome is moved to the activity's UI thread before the platform
				// callback is reported.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PlatformCallbackHandle.callBackShare(Result.FAILED);
					}
				});
			}
			
			@Override
			public void onComplete(int code, String message) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PlatformCallbackHandle.callBackShare(Result.SUCCESS);
					}
				});
			}
			
			@Override
			public void onCancel(int code, String message) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PlatformCallbackHandle.callBackShare(Result.CANCEL);
					}
				});
			}
		});
    }

    public void resourceClear(Activity activity) {
    	
    }
    /**
     * Dispatches on type and returns "" for every type.
     */
    public String doSetExtData(final Activity activity, String data,String type){
    	Log.d("platform", "doSetExtData data : "+data + " type is [" +type +"]");
    	switch (type) {
		case "CreateRole":
			// The logging getters also act as validation. A missing key, such as RoleCreateTime,
			// throws before any setter runs, and the break then skips updateUserInfo.
			try {
				JSONObject obj = new JSONObject(data);
				PlatformLog.d("CreateRole");
   			    PlatformLog.d("RoleId :"+obj.getString("RoleId"));
   			    PlatformLog.d("RoleName :"+obj.getString("RoleName"));
   			    PlatformLog.d("RoleLevel :"+obj.getString("RoleLevel"));
   			    PlatformLog.d("GameUid :"+obj.getString("GameUid"));
   			    PlatformLog.d("ServerId  :"+obj.getString("ServerId"));
   			    PlatformLog.d("ServerName  :"+obj.getString("ServerName"));
   			    PlatformLog.d("Balance  :"+obj.getInt("Balance"));
   			    PlatformLog.d("PartyName   :"+obj.getString("PartyName"));
   			    PlatformLog.d("VipLevel  :"+obj.getInt("VipLevel"));
   			    PlatformLog.d("PushInfo    :"+obj.getString("PushInfo"));
   			    PlatformLog.d("RoleCreateTime     :"+obj.getLong("RoleCreateTime"));

				mpdGanmeInfo.setGameUid(obj.getString("GameUid"));
				mpdGanmeInfo.setRoleId(obj.getString("RoleId"));
				mpdGanmeInfo.setRolename(obj.getString("RoleName"));
				mpdGanmeInfo.setServerId(obj.getString("ServerId"));
				mpdGanmeInfo.setServerName(obj.getString("ServerName"));
				mpdGanmeInfo.setRoleLevel(obj.getString("RoleLevel"));
			} catch (Exception e) {
				e.printStackTrace();
				PDLog.e("拓展数据解析错误");
				break;
			}
			// Pushes the role-creation update with type 2.
			PDManager.getInstance().updateUserInfo(mpdGanmeInfo,2);
			break;
    	case "RoleLevelUp":
			// Same checks as CreateRole but without RoleCreateTime; the update is pushed with type
			// 1.
			try{
				JSONObject obj = new JSONObject(data);
				PlatformLog.d("RoleLevelUp");
				PlatformLog.d("RoleId :"+obj.getString("RoleId"));
				PlatformLog.d("RoleName :"+obj.getString("RoleName"));
				PlatformLog.d("RoleLevel :"+obj.getString("RoleLevel"));
				PlatformLog.d("GameUid :"+obj.getString("GameUid"));
				PlatformLog.d("ServerId  :"+obj.getString("ServerId"));
				PlatformLog.d("ServerName  :"+obj.getString("ServerName"));
				PlatformLog.d("Balance  :"+obj.getInt("Balance"));
				PlatformLog.d("PartyName   :"+obj.getString("PartyName"));
				PlatformLog.d("VipLevel  :"+obj.getInt("VipLevel"));
				PlatformLog.d("PushInfo    :"+obj.getString("PushInfo"));

				mpdGanmeInfo.setGameUid(obj.getString("GameUid"));
				mpdGanmeInfo.setRoleId(obj.getString("RoleId"));
				mpdGanmeInfo.setRolename(obj.getString("RoleName"));
				mpdGanmeInfo.setServerId(obj.getString("ServerId"));
				mpdGanmeInfo.setServerName(obj.getString("ServerName"));
				mpdGanmeInfo.setRoleLevel(obj.getString("RoleLevel"));
			} catch (Exception e) {
				e.printStackTrace();
				PDLog.e("拓展数据解析错误");
				break;
			}
			PDManager.getInstance().updateUserInfo(mpdGanmeInfo,1);
    		break;
		case "cleanPrivacy":
			// Removes the stored policy confirmation and finishes the activity, then kills the
			// process after 500 ms on the main looper so the finish can run first.
			PlatformPropertySP.getInstance().remove("policy_comfirm_flag");
			PlatformLog.d("清理 policy_comfirm_flag 成功，关闭游戏");
			if(activity != null){
				activity.finish();
			}

			//延迟一下关闭强杀进程
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					PlatformLog.e("延迟500毫秒关闭强杀进程");
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			},500);
			break;
    	default:
    		break;
    	}
    	return "";
    }
 
	public static void closeTips(Activity activity) {
		// Static, so it can be called without an instance; it only asks PDManager to hide the tips
		// point.
		PDManager.getInstance().hideTipsPoint();
	}

    /**
     * Logs an event first, then reports failure at once when no login success has been seen.
     * Otherwise it opens the QR reader.
     */
    public void doStartQRLogin(final Activity activity, final String customParams) {
		MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"11","");
        if (!isLogin){
			PlatformCallbackHandle.callBackQrcode(Result.FAILED);
        }else {
			QrcodeAccessImpl.callQrcodeReader(activity, new QrcodeCallback() {

				@Override
				public void onSuccess(String msg, int code) {
					// The scanned text is sent as "uuid" along with customParams. The final QR
					// outcome then comes back as result 113, 114 or 115.
					Bundle bundle = new Bundle();
					bundle.putString("customParam",customParams);
					bundle.putString("uuid",msg);
					PDManager.getInstance().doStartQRLogin(activity, bundle);
				}

				@Override
				public void onFailed(String msg, int code) {
					PlatformCallbackHandle.callBackQrcode(Result.FAILED);
				}

				@Override
				public void onCancel(String msg, int code) {
					PlatformCallbackHandle.callBackQrcode(Result.CANCEL);
				}
			});
		}

    }

	@Override
	public Bundle getAASinfo() {
		return PDManager.getInstance().getaasinfo();
	}

	@Override
	public void opencertification(final Activity activity, final AssCertificationCallback certificationCallback) {
		// Replaces any earlier callback, so only the latest caller receives certification results
		// 116 to 118.
		mAssCertificationCallback = certificationCallback;
		PDManager.getInstance().openCertification(activity);
	}

	@Override
	public void openchangecertification(Activity activity, AssCertificationCallback certificationCallback) {
		mAssCertificationCallback = certificationCallback;
		// Shares the same callback field as opencertification, so results from either screen go to
		// whichever callback was stored last.
		PDManager.getInstance().openChangeCertification(activity);
	}

	public void updateAASInfo(String idCard, String idToken) {
		// Marks the login info as real-name verified with "1" and stores the id card and token
		// under fixed preference keys.
		SPUtils.updateLoginInfoSP("pdsdk_logininfo_isRealName","1");
		SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard",idCard);
		SPUtils.updateLoginInfoSP("pdsdk_logininfo_id_token",idToken);
	}
}
