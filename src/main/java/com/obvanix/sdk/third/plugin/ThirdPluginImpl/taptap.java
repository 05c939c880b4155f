/*
 * Starts the TapTap SDK from channel configuration and runs TapTap's in-game update flow. init
 * reads the client id and token from PlatformConfig channel parameters and passes them to
 * TapTapSdkOptions. doupdate hands the given activity to TapUpdate and closes that activity if the
 * player cancels the update. The two interfaces share one object, and the contract methods that
 * have no TapTap meaning are empty or return fixed values.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.UpdateAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Update plugin that implements the full third-party plugin contract, but only init (which starts
 * the TapTap SDK) and doupdate do real work. Every other method is an empty or default override
 * that the contract requires.
 */
public class taptap implements ThirdPluginlAccessible, UpdateAccessible {

    /**
     * Set by init; every other method here uses the activity passed to it instead.
     */
    private Activity mActivity;


    @Override
    public void init(Activity activity, PlatformConfig config) {
        PlatformLog.d("taptap  init ()->start");

        mActivity=activity;
        // The client id and token come from the channel parameters keyed taptap_client_id and
        // taptap_client_token, so both must be present in the channel config.
        com.taptap.sdk.core.TapTapSdk.init(activity, new com.taptap.sdk.core.TapTapSdkOptions(PlatformConfig.getChannelParam("taptap_client_id"), PlatformConfig.getChannelParam("taptap_client_token"), 0));

        PlatformLog.d("taptap  init ()->finish");
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {


    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login(Activity activity, boolean autoLogin) {

    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo channelGameInfo) {

        // Only writes start and finish log markers; no role data from channelGameInfo is passed
        // on.
        PlatformLog.d("htp  setRoleInfo ()->start");

        PlatformLog.d("htp  setRoleInfo ()->finish");

    }

    @Override
    public void pay(Activity activity, String productId, GoodsItem channelPayInfo) {
    }

    @Override
    public void floatWindow(Activity activity, boolean annimation, int orientation, int type) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    /**
     * Returns false for every api value, so callers see no optional API as supported by this
     * plugin.
     */
    @Override
    public boolean apiAvailable(int api) {
        return false;
    }

    @Override
    public void logout(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {

    }

    @Override
    public void switchUser(Activity activity) {

    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public boolean payHistory(Activity activity) {
        // Always false, so a caller cannot show pay history through this plugin.
        return false;
    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    @Override
    public String doSetExtData(Activity activity, String sWithinData, String type) {
        // Returns null for any input, so callers must handle a null result.
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventId, String remark) {

    }


    /**
     * activity is declared final so that the anonymous callback below can capture it.
     */
    @Override
    public void doupdate(final Activity activity) {

        // Only onCancel is overridden. The log text says the forced update was cancelled and the
        // game will exit, and finishing the activity is what ends the game screen in that case.
        TapUpdate.updateGame(activity, new TapUpdateCallback() {
            @Override
            public void onCancel() {

                PlatformLog.d("taptap 取消强更，退出游戏");
                activity.finish();
            }
        });
    }
}
