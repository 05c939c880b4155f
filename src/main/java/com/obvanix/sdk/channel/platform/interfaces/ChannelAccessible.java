package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * Contract of the login / pay channel (com.obvanix.sdk.platform.impl.ChannelAccessImpl). Its
 * results come back through PlatformCallbackHandle.
 */
public interface ChannelAccessible {
    void init(Activity activity, PlatformConfig platformConfig);

    void login(Activity activity, boolean auto);

    void logout(Activity activity);

    void exit(Activity activity);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    boolean payHistory(Activity activity);

    void zdcCenter(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void floatWindow(Activity activity, boolean show, int x, int y);

    void extCommonAPI(Activity activity, Bundle bundle);

    boolean apiAvailable(int API);

    void switchUser(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void doShare(Activity activity, String data);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String data, String type);

    void doStartQRLogin(Activity activity, String customParams);

    void callStoreReview(Activity activity);

    void openStickFaceWebView(Activity activity);
}
