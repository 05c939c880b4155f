/*
 * Bridges the game's native code and the PDSDKManager SDK. Native code calls asyncCallZlongAPI
 * with an API name and JSON arguments, which runs the matching SDK call on the UI thread. The SDK
 * reports back through one callback that maps each state_code to an event name and hands the JSON
 * to responseToLua, which calls the native callLuaFromZlongJNI on the GL thread. Results arriving
 * while paused are queued and flushed in onResume2. onCreate must run first, since it stores the
 * activity every dispatch uses and starts SDK initialization.
 */
package kr.ixralio.zlongsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.PDSDKManager;

import java.util.LinkedList;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperZlong
{

    @Keep
    static private void ZlongLog(String str)
    {
    }


    /**
     * Implemented on the native side; responseToLua is its caller here.
     */
    @Keep
    public native void callLuaFromZlongJNI( String functionName, String jsonStr);
    @Keep
    public native void callLuaCallbackFromZlongJNI(int callbackId, String jsonStr);

    private static Cocos2dxActivity activity = null;
    private static boolean debugMode = false;
    /**
     * Starts at 0 and becomes 400 or 401 from the SDK callback; asyncCallZlongAPI proceeds only at
     * 400.
     */
    private static int initializeState = 0;
    /**
     * Holds the raw JSON of the last initialization result and stays empty until the callback sees
     * state 400 or 401.
     */
    private static String initializeResult = "";
    /**
     * Starts true, so results arriving before the first pause go straight to responseToLua.
     */
    private static boolean inForeground = true;


    @Keep
    static public int getInitializeState()
    {
        return initializeState;
    }

    @Keep
    static public String getInitializeResult()
    {
        return initializeResult;
    }
    

    /**
     * responseToLua is an instance method because it calls the native instance method, so static
     * code reaches it through this single instance.
     */
    private static final SuperZlong instance = new SuperZlong();

 
    public static SuperZlong getInstance()
    {
        return instance;
    }

    @Keep
	public static void asyncCallZlongAPI(final String apiName, final String argsJson)
	{
        // Returns at once and the body runs later on the UI thread, so results reach the caller
        // only through the SDK callback.
        activity.runOnUiThread(new Runnable() {
            public void run()
            {
                ZlongLog(apiName + " arg : " + argsJson);
                
                // ZlongCheckPermission is the only name let through before initialization reaches
                // state 400; every other call made earlier is dropped rather than queued.
                if( initializeState != 400 && ! apiName.equals("ZlongCheckPermission") )
                {
                    ZlongLog("Not Initialized!");
                    return;
                }                

                JSONObject jsonObj = new JSONObject();
                // An empty argument string leaves an empty object, so the opt lookups return their
                // defaults; a string that fails to parse aborts the call.
                if( argsJson.isEmpty() == false )
                {
                    try
                    {
                        jsonObj = new JSONObject(argsJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                
                switch(apiName)
                {
                    case "ZlongLogin":
                    {
                        String customParams = jsonObj.optString("customParams");
                        // The login result returns later through the callback as onZlongLogin.
                        PDSDKManager.getInstance().login(customParams);
                    }
                    break;
                    
                    case "ZlongLogout":
                    {
                        String param = jsonObj.optString("customParams");
                        PDSDKManager.getInstance().logout(param);
                    }
                    break;
                    
                    case "ZlongGetProductList":
                    {
                        PDSDKManager.getInstance().getProductsList();
                    }
                    break;
                
                    case "ZlongPay":
                    {   
                        // Missing fields fall back to empty strings, a count of 1 and a price of
                        // 0. Custom parameters are read here from key customparams, while login
                        // and logout read customParams.
                        String goodsName = jsonObj.optString("goodsName", "");
                        String goodsDescribe = jsonObj.optString("goodsDescribe", "");
                        int goodsNumber = jsonObj.optInt("goodsNumber", 1);
                        String goodsId = jsonObj.optString("goodsId", "");
                        String goodsRegisterId = jsonObj.optString("goodsRegisterId", "");
                        double goodsPrice = Double.valueOf(jsonObj.optDouble("goodsPrice", 0.));
                        String customParams = jsonObj.optString("customparams", "");

                        ZlongLog("ZlongPay( "+ goodsName+", " + goodsDescribe + ", " + goodsNumber + ", " + goodsId + ", " + goodsRegisterId + ", " + goodsPrice + ", " + customParams + " )");

                        PDSDKManager.getInstance().pay(goodsName, goodsDescribe, goodsNumber, goodsId, goodsRegisterId, goodsPrice, customParams);
                    }
                    break;
        
                    case "ZlongOpenStickFaceWebView":
                    {
                        PDSDKManager.getInstance().openStickFaceWebView();
                    }
                    break;
        
                    case "ZlongExit":
                    {
                        PDSDKManager.getInstance().exit();
                    }
                    break;
        
                    // Both exit names lead to the same SDK exit call.
                    case "ZlongExitGame":
                    {
                        PDSDKManager.getInstance().exit();
                    }
                    break;
        
                    case "ZlongDoShare":
                    {
                        // Passes the whole argument object to the SDK as a JSON string,
                        // re-serialized after parsing.
                        String jsStr = jsonObj.toString();
                        PDSDKManager.getInstance().doShare(jsStr);
                    }
                    break;
        
                    case "ZlongGeneralWebview":
                    {
                        String title = jsonObj.optString("title", "");
                        // Both flags default to 1 when absent.
                        int fullscreenFlag = jsonObj.optInt("fullscreen_flag", 1);
                        int titleFlag = jsonObj.optInt("title_flag", 1);
                        String action = jsonObj.optString("action", "");
                        String customParams = jsonObj.optString("customparams", "");
                        PDSDKManager.getInstance().callWebView(activity, title, fullscreenFlag, titleFlag, action, customParams);
                    }
                    break;
        
                    case "ZlongDoSetExtData":
                    {
                        String data = jsonObj.optString("data", "");
                        String type = jsonObj.optString("type", "");
                        PDSDKManager.getInstance().doSetExtData(data, type);
                    }
                    break;
        
                    case "ZlongDoOpenRequestReview":
                    {
                        PDSDKManager.getInstance().doOpenRequestReview(activity);
                    }
                    break;
        
                    case "ZlongOpenUserCenter":
                    {
                        PDSDKManager.getInstance().userCenter(activity);
                    }
                    break;
        
                    case "ZlongGameEventLog":
                    {
                        ZlongLog("ZlongGameEventLog : " + jsonObj.toString());
                        String eventId = jsonObj.optString("eventID", "");
                        String remark = jsonObj.optString("remark", "");
                        PDSDKManager.getInstance().printGameEventLog(eventId, remark);
                    }
                    break;
        
                    case "ZlongGetNoticeNodeState":
                    {
                        int mode = jsonObj.optInt("mode", 0);
                        String noticeId = jsonObj.optString("notice_id", "");
                        
                        PDSDKManager.getInstance().getNoticeNodeState(activity, mode, noticeId);
                    }
                    break;
        
                    case "ZlongStartGame":
                    {
                        ZlongLog("startgame params : " + jsonObj.toString());

                        String RoleId = jsonObj.optString("RoleId", "");
                        String GameUid = jsonObj.optString("GameUid", "");
                        String RoleLevel = jsonObj.optString("RoleLevel", "");
                        // ServerId and ServerName have fixed non-empty defaults, unlike the other
                        // string fields.
                        String ServerId = jsonObj.optString("ServerId", "1");
                        String ServerName = jsonObj.optString("ServerName", "版署服");
                        String RoleName = jsonObj.optString("RoleName", "");
                        int Balance = jsonObj.optInt("Balance", 0);

                        String PartyName = jsonObj.optString("PartyName", "");
                        int VipLevel = jsonObj.optInt("VipLevel", 0);

                        // The occupation sent to the SDK is always empty; no argument field
                        // supplies it.
                        String RoleOccupation = "";

                        long RoleCreateTime = jsonObj.optLong("RoleCreateTime", 0);
                        
                        PDSDKManager.getInstance().gameStarted(RoleId, GameUid, RoleLevel, ServerId, ServerName, RoleName, Balance, PartyName, VipLevel, RoleOccupation, RoleCreateTime);
                    }
                    break;

                    default:
                    break;
                }
            }
        });
	}

    /**
     * Stores the activity and mode before init, so the callback finds activity set when it handles
     * state 400.
     */
    public  void onCreate(Cocos2dxActivity _activity, boolean isInDevMode)
    {
        ZlongLog("onCreate");
        activity = _activity;
        debugMode = isInDevMode;


        PDSDKManager.getInstance().init(activity, isInDevMode, callback);
    }

    /**
     * The lifecycle methods ending in 2 forward each host activity event to the SDK unchanged;
     * only onResume2 and onPause2 also touch this class's state.
     */
    public void onStart2( Activity _activity ) {
        PDSDKManager.getInstance().onStart(_activity);
    }

    /**
     * Sets inForeground first, then drains the queue in arrival order, passing each item to
     * responseToLua with its event name and payload as queued.
     */
    public void onResume2( Activity _activity ) {
        inForeground=true;

        PDSDKManager.getInstance().onResume(_activity);

        while(pendingResponses.size() > 0)
        {
            PendingResponse resp = pendingResponses.poll();
            ZlongLog("onResume resultQueue to responseToLua : " + resp.eventName);

            SuperZlong.getInstance().responseToLua(resp.eventName, resp.payload);
        }
    }

    /**
     * Clearing inForeground makes later SDK results queue in pendingResponses until onResume2.
     */
    public void onPause2( Activity _activity ) {
        inForeground=false;

        PDSDKManager.getInstance().onPause(_activity);
    }

    public void onStop2 (Activity _activity)
    {
        PDSDKManager.getInstance().onStop(_activity);
    }

    public void onRestart2 (Activity _activity)
    {
        PDSDKManager.getInstance().onRestart(_activity);
    }

    public void onNewIntent2 (Intent _intent)
    {
        PDSDKManager.getInstance().onNewIntent(_intent);
    }

    public void onDestroy2(Activity _activity) {
        PDSDKManager.getInstance().onDestroy(_activity);
    }

    public void onSaveInstanceState2( Bundle outState ) {
        PDSDKManager.getInstance().onSaveInstanceState(outState);
    }

    public void onConfigurationChanged2(Configuration newConfig) {
        PDSDKManager.getInstance().onConfigurationChanged(newConfig);
    }


    public void onActivityResult2(Activity _activity, int requestCode, int resultCode, Intent data) {
        PDSDKManager.getInstance().onActivityResult(_activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult2(int requestCode, String[] permissions, int[] grantResults) {
        PDSDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // results received while in background, delivered to Lua on resume
    private static Queue<PendingResponse> pendingResponses = new LinkedList<PendingResponse>();

    /**
     * Receives every SDK result as a JSON string whose state_code picks the event; for example,
     * code 301 selects ZlongLogin, so the full JSON goes out as event onZlongLogin. Codes with no
     * case, and the initialization codes 400 and 401, send no event.
     */
    private static OnGameHandleCallback callback = new OnGameHandleCallback(){
        public void onCommonResult(String msg)
        {
            try
            {
                JSONObject jsonObj = new JSONObject(msg);

                int state = jsonObj.getInt("state_code");

                ZlongLog(jsonObj.toString());

                String functionName = "";
                switch(state)
                {
                    case 100:
                    case 102:
                    case 101:
                        functionName = "ZlongPay";
                    break;

                    case 201:
                    case 202:
                    case 200:
                        functionName = "ZlongLogout";
                    break;
                    case 301:
                    case 302:
                    case 300:
                        functionName = "ZlongLogin";
                    break;

                    // Records failure; the gate in asyncCallZlongAPI stays closed, so later API
                    // calls other than ZlongCheckPermission keep being dropped.
                    case 401:
                        initializeResult = jsonObj.toString();
                        jsonObj.put("failed", "failfail");
                        initializeState = 401;
                    break;

                    // Publishes the device, channel and ecid values through
                    // Cocos2dxActivity.setenv, stores the result and opens the API gate. It then
                    // turns on the activity's sensor listener.
                    case 400:
                    {
                        String deviceId = PDSDKManager.getInstance().GetDeviceID();
                        String channelID = PDSDKManager.getInstance().getChannelID(activity);
                        String ecid = PDSDKManager.getInstance().getECID(activity);

                        Cocos2dxActivity.setenv("device_id", deviceId);                        
                        Cocos2dxActivity.setenv("channel_id", channelID);
                        Cocos2dxActivity.setenv("ecid", ecid);

                        initializeResult = jsonObj.toString();
                        initializeState = 400;

                        activity.useSensor = true;
                        activity.registerSenserListener();
                    }
                    break;

                    case 801:
                    case 800: //get productinfolist
                        functionName = "ZlongGetProductList";
                    break;


                    // Notice results go out as onZlongRequestNoticeNode and webview results as
                    // onZlongBaseWebview, names that differ from the API names that trigger them.
                    case 2400:
                    case 2401://notice
                        functionName = "ZlongRequestNoticeNode";
                    break;

                    case 1200:
                    case 1201:
                    case 1202:
                        functionName = "ZlongDoShare";
                        break;

                    case 1103://exit
                    case 1104:
                        functionName = "ZlongExit";
                        break;


                    case 1600://webview call back
                    case 1601:
                    case 1602:
                        functionName = "ZlongBaseWebview";
                    break;


                    default:
                        break;
                }


                // Event names are the mapped name prefixed with "on"; for example, codes 100 to
                // 102 produce onZlongPay.
                if( functionName.isEmpty() == false )
                {
                    if( inForeground )
                    {
                        SuperZlong.getInstance().responseToLua("on" + functionName, jsonObj.toString());
                    }
                    else
                    {
                        ZlongLog("onCommonResult in background : " + functionName);
                        pendingResponses.add(new PendingResponse("on" + functionName, jsonObj.toString()));
                    }
                }
                
            }
            catch (Exception e)
            {
                // Malformed JSON or a missing state_code ends up here, and the result is dropped
                // with no event.
                e.toString();
                return;
            }
        }
        public void onPlatformConfig(PlatformConfigAble config) {

        }
    };

	@Keep
	public void responseToLua(final String eventName, final String responseJson)
	{
		ZlongLog("response to lua: " + eventName +"\n" + responseJson);
		// Posts to the GL thread so the native call runs there rather than on the thread that
		// called responseToLua.
		activity.runOnGLThread(new Runnable(){
		    public void run(){
				SuperZlong.this.callLuaFromZlongJNI(eventName, responseJson);
			}
		});
	}
}
