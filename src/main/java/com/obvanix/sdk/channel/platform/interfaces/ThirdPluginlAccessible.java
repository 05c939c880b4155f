package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * Contract of a third-party plugin (com.obvanix.sdk.third.plugin.ThirdPluginImpl.*). PlatformChannel
 * creates each plugin named in common.properties and hands it the same calls as the channel.
 */
public interface ThirdPluginlAccessible {
    void init(Activity activity, PlatformConfig config);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void login(Activity activity, boolean autoLogin);

    void gameStarted(Activity activity, ChannelGameInfo channelGameInfo);

    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    void floatWindow(Activity activity, boolean show, int x, int y);

    void extCommonAPI(Activity activity, Bundle bundle);

    boolean apiAvailable(int api);

    void logout(Activity activity);

    void exit(Activity activity);

    void switchUser(Activity activity);

    void userCenter(Activity activity);

    boolean payHistory(Activity activity);

    void serviceCenter(Activity activity);

    void zdcCenter(Activity activity);

    void onRestart(Activity activity);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String data, String type);

    void onNewIntent(Intent intent);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onConfigurationChanged(Configuration configuration);

    void onSaveInstanceState(Bundle bundle);

    void onPrintAdGameEvent(Activity activity, String eventId, String remark);
}
