package com.obvanix.sdk.channel.platform.core;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

/**
 * What the platform layer holds for the running game: the game's activity and callback, the
 * config built at init, the role the game last reported and the logged-in SDK user.
 */
public class InstanceCore {
    private static Activity activity;
    private static OnGameHandleCallback gameCallback;
    private static PlatformConfig config;
    private static ChannelGameInfo gameInfo = new ChannelGameInfo();
    private static String pd_token = "";
    private static String pd_uid = "";

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        InstanceCore.activity = activity;
    }

    public static OnGameHandleCallback getGameCallback() {
        return gameCallback;
    }

    public static void setGameCallback(OnGameHandleCallback gameCallback) {
        InstanceCore.gameCallback = gameCallback;
    }

    public static PlatformConfig getConfig() {
        return config;
    }

    public static void setConfig(PlatformConfig config) {
        InstanceCore.config = config;
    }

    public static ChannelGameInfo getGameInfo() {
        return gameInfo;
    }

    public static void setGameInfo(ChannelGameInfo gameInfo) {
        InstanceCore.gameInfo = gameInfo;
    }

    public static String getPd_token() {
        return pd_token;
    }

    public static void setPd_token(String pd_token) {
        InstanceCore.pd_token = pd_token;
    }

    public static String getPd_uid() {
        return pd_uid;
    }

    public static void setPd_uid(String pd_uid) {
        InstanceCore.pd_uid = pd_uid;
    }
}
