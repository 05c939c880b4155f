/*
 * Keeps one process-wide floating window view and forwards activity lifecycle, hint and bubble
 * requests to it. The show call that creates the view also records the activity. CheckPopWinows
 * uses that activity to send app, device, channel and player data to the user-settings API. On
 * success, it reads the first element of the returned JSON array and shows either a bubble or a
 * plain hint. callPopWinows, callTipsPoint and hideTipsPoint do nothing unless both the view and
 * that activity are set.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;

import api.account.ApiClient;
import api.account.UserSettingsApi;
import app.device.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFloatWindowsManger {

    /**
     * Static, so both outlive any single activity. mActivity is assigned only in the branch that
     * creates the view.
     */
    private static FloatWindowView myPDFloatWindows = null;
    private static Activity mActivity;

    /**
     * Creates the view only once; a later call with another activity keeps the first view and
     * records no activity.
     */
    public static void initFloatWindow(Activity activity) {
        if (myPDFloatWindows == null) {
            myPDFloatWindows = new FloatWindowView(activity);
        }
    }

    public static void showFloatWindow(Activity activity) {
        if (activity == null) {
            PDLog.e("showFloatWindow activity is null,please check");
        } else {
            // Only the call that creates the view records the activity, but every call passes its
            // own activity to onActivityResume.
            if (myPDFloatWindows == null) {
                myPDFloatWindows = new FloatWindowView(activity);
                mActivity = activity;
            }
            myPDFloatWindows.onActivityResume(activity);
        }
    }

    /**
     * roleLevel is used only when this call creates the view; otherwise it has no effect.
     */
    public static void showFloatWindow(Activity activity, int roleLevel) {
        if (activity == null) {
            PDLog.e("showFloatWindow activity is null,please check");
        } else {
            if (myPDFloatWindows == null) {
                myPDFloatWindows = new FloatWindowView(activity, roleLevel);
                mActivity = activity;
            }
            myPDFloatWindows.onActivityResume(activity);
        }
    }

    public static void CheckPopWinows() {

        Map<String, Object> CallBackMap = new HashMap<>();
        PDGanmeInfo mPDGanmeInfo = PDManager.getInstance().getPdGameInfo();

        CallBackMap.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        // Without a recorded activity the device id cannot be read, so no request is sent.
        if (mActivity == null) {
            PDLog.e("CheckPopWinows mactivity is null ,please check !");
            return;
        }
        CallBackMap.put("deviceid", DeviceUtils.getDeviceId(mActivity));
        CallBackMap.put("channelid", PDManager.getInstance().getPdInfo().getChannelId());
        CallBackMap.put("userid", mPDGanmeInfo.getGameUid());
        CallBackMap.put("token", mPDGanmeInfo.getToken());
        CallBackMap.put("serverid", mPDGanmeInfo.getServerId());

        // Start and failure callbacks do nothing; only a successful response is parsed.
        UserSettingsApi.fetchUserInfo(mActivity, CallBackMap, new ApiClient.Callback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                HandJsonRes(response);
            }

            @Override
            public void onFailed(int statusCode, String msg, Object responseStr) {
            }
        });
    }

    // 解析接口返回数据
    private static void HandJsonRes(String response) {
        // Expects a JSON array and uses only the first object's message and isforceshow. An empty
        // array only logs; malformed JSON or missing keys are caught and printed, and nothing is
        // shown.
        JSONObject jsonObject;
        try {
            JSONArray jsonArray = new JSONArray(response);
            if (jsonArray.length() <= 0) {
                PDLog.d("用户查询礼包接口数据为空,不展示");
            } else {
                jsonObject = jsonArray.getJSONObject(0);
                callPopWinows(jsonObject.getString("message"), jsonObject.getBoolean("isforceshow"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public static void callPopWinows(String message, Boolean isforceshow) {
        if (mActivity == null || myPDFloatWindows == null) {
            PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
            return;
        }
        // A null or empty message shows the hint dot instead of a bubble.
        if (TextUtils.isEmpty(message)) {
            myPDFloatWindows.showHint();
        } else {
            // 展示气泡
            myPDFloatWindows.showBubble(message, isforceshow);
        }
    }

    public static void callTipsPoint() {
        if (mActivity == null || myPDFloatWindows == null) {
            PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
            return;
        }
        myPDFloatWindows.showHint();
    }

    /**
     * May create the view here without recording an activity, then forwards the pause.
     */
    public static void hideFloatWindow(Activity activity) {
        if (myPDFloatWindows == null) {
            myPDFloatWindows = new FloatWindowView(activity);
        }
        myPDFloatWindows.onActivityPause(activity);
    }

    public static void hideTipsPoint() {
        if (mActivity == null || myPDFloatWindows == null) {
            PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
            return;
        }
        myPDFloatWindows.hideHint();
    }
}
