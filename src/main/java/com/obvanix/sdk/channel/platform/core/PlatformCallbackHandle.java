package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PolicyUtil;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns each platform result into the game's JSON ({"state_code", "message", extras}) and hands it
 * to the game's OnGameHandleCallback. State code = the job's base code + the result's offset
 * (success 0, failed 1, cancel 2), except exit: 1103 exit, 1104 stay in the game.
 */
public class PlatformCallbackHandle {
    public static final int PAY = 100;
    public static final int LOGOUT = 200;
    public static final int LOGIN = 300;
    public static final int INIT = 400;
    public static final int PRODUCT_LIST = 800;
    public static final int EXIT = 1103;
    public static final int SHARE = 1200;
    public static final int QRCODE = 1300;
    public static final int UPLOAD_IMAGE = 1500;
    public static final int WEBVIEW = 1600;
    public static final int NOTICE_NODE = 2400;

    public static void callBackInit(Result result) {
        send(build(INIT, result));
    }

    /**
     * Every string in args (token, oid, deviceid, channel_id, ...) goes into the JSON.
     */
    public static void callBackLogin(Result result, Bundle args) {
        JSONObject json = build(LOGIN, result);
        if (result == Result.SUCCESS) {
            // The SDK lets a player log in only after they accept its privacy policy; from then on
            // the device id is read, and this login already carries it.
            PolicyUtil.getInstance().setPolicyComfirmed();
            InstanceCore.getConfig().setDeviceId();
            args.putString("deviceid", InstanceCore.getConfig().getDeviceId());
        }
        for (String key : args.keySet()) {
            put(json, key, args.get(key));
        }
        send(json);
    }

    public static void callBackLogout(Result result) {
        send(build(LOGOUT, result));
    }

    public static void callBackPay(Result result, String gameUid, String orderId, GoodsItem goodsItem) {
        JSONObject json = build(PAY, result);
        put(json, "userid", gameUid);
        put(json, "orderId", orderId);
        if (goodsItem != null) {
            put(json, "goodsId", goodsItem.getGoodsId());
            put(json, "goodsName", goodsItem.getGoodsName());
            put(json, "goodsNumber", goodsItem.getGoodsNumber());
            put(json, "goodsRegisterId", goodsItem.getGoodsRegisterId());
            put(json, "goodsPrice", goodsItem.getGoodsPrice());
        }
        send(json);
    }

    public static void callBackExit(Result result) {
        send(build(EXIT, result == Result.SUCCESS ? Result.SUCCESS : Result.FAILED));
    }

    public static void callBackShare(Result result) {
        send(build(SHARE, result));
    }

    public static void callBackQrcode(Result result) {
        send(build(QRCODE, result));
    }

    public static void callBackUploadImagePath(Result result, String data) {
        send(withData(build(UPLOAD_IMAGE, result), data));
    }

    public static void callBackProductList(Result result, String data) {
        send(withData(build(PRODUCT_LIST, result), data));
    }

    public static void callBackNoticeNode(Result result, String data) {
        send(withData(build(NOTICE_NODE, result), data));
    }

    public static void callBackWebView(Result result, String data) {
        send(withData(build(WEBVIEW, result), data));
    }

    private static JSONObject build(int baseCode, Result result) {
        JSONObject json = new JSONObject();
        put(json, "state_code", baseCode + result.getOffset());
        put(json, "message", result.name().toLowerCase());
        return json;
    }

    /**
     * data that is a JSON object or array goes in as one, anything else as text.
     */
    private static JSONObject withData(JSONObject json, String data) {
        Object value = data;
        if (data != null && (data.startsWith("{") || data.startsWith("["))) {
            try {
                value = new JSONTokener(data).nextValue();
            } catch (JSONException e) {
                PlatformLog.e("data is not JSON: " + data);
            }
        }
        put(json, "data", value);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            PlatformLog.e(e);
        }
    }

    private static void send(JSONObject json) {
        PlatformLog.d("callback to game: " + json);
        OnGameHandleCallback callback = InstanceCore.getGameCallback();
        if (callback != null) {
            callback.onCommonResult(json.toString());
        }
    }
}
