package com.obvanix.sdk.game.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.obvanix.pd.share.PDShareInfo;
import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ZlAasInter;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.tencentcloud;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The game's handle on the platform: each call goes to the channel and to the plugins that take
 * it. Services this platform does not offer (voice, push, BBS lists, full-resource download) are
 * empty and report nothing.
 */
public class PlatformGame implements GameAccessible {
    public static final String PRODUCT_LIST_URL = "activity/cmn/app/getProductList.do";
    public static final String NOTICE_NODE_URL = "activity/cmn/app/getNoticeNode.do";
    public static final String STICK_FACE_ACTION = "stickFace";
    /** sharePlatform after the SDK's own (PDShareInfo.SharePlatform): a post to the game's forum. */
    public static final int SHARE_PLATFORM_BBS = PDShareInfo.SharePlatform.values().length;

    private static final PlatformGame instance = new PlatformGame();

    public static GameAccessible getGameHandle() {
        return instance;
    }

    private static ChannelAccessible channel() {
        return PlatformChannel.getChannel();
    }

    private static List<ThirdPluginlAccessible> plugins() {
        return PlatformChannel.getPlugins();
    }

    @Override
    public void init(Activity activity, boolean isInit) {
        PlatformChannel.init(activity);
    }

    @Override
    public void login(Activity activity, boolean auto) {
        channel().login(activity, auto);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.login(activity, auto);
    }

    @Override
    public void switchUser(Activity activity) {
        channel().switchUser(activity);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.switchUser(activity);
    }

    /**
     * The game's own order reference goes to the channel as the order id.
     */
    @Override
    public void pay(Activity activity, GoodsItem goodsItem, String orderId) {
        channel().pay(activity, orderId, goodsItem);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.pay(activity, orderId, goodsItem);
    }

    @Override
    public void logout(Activity activity) {
        channel().logout(activity);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.logout(activity);
    }

    @Override
    public void exit(Activity activity) {
        for (ThirdPluginlAccessible plugin : plugins()) plugin.exit(activity);
        channel().exit(activity);
    }

    @Override
    public void zdcCenter(Activity activity) {
        channel().zdcCenter(activity);
    }

    @Override
    public void CheckChatText(String private_id, String remote_chatid, String userid, String text) {
    }

    @Override
    public void verifyToken(String token, Map<String, String> paramMap) {
    }

    /**
     * The product list comes from the server; it reaches the game as 800 (data: the server's
     * answer) or 801.
     */
    @Override
    public void goodsData(Activity activity) {
        JSONObject body = new JSONObject();
        try {
            body.put("appkey", getAppKey(activity));
            body.put("channelId", getChannelID(activity));
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        request(NetworkAction.PRODUCT_LIST, PRODUCT_LIST_URL, body, PlatformCallbackHandle::callBackProductList);
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        InstanceCore.setGameInfo(gameInfo);
        channel().gameStarted(activity, gameInfo);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.gameStarted(activity, gameInfo);
    }

    @Override
    public void PDPrintGameEvent(Activity activity, String eventId, String remark) {
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), eventId, remark);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.onPrintAdGameEvent(activity, eventId, remark);
    }

    @Override
    public boolean apiAvailable(int api) {
        return channel().apiAvailable(api);
    }

    @Override
    public void showLoadingUI(Activity activity, boolean enable) {
    }

    @Override
    public void initBBS(Activity activity, String custom) {
    }

    /**
     * Opens the forum page (e.g. "postPage" after a forum share) in the platform's web view.
     */
    @Override
    public void openBBS(Activity activity, int bbsType, String page, String custom) {
        PlatformLog.d("openBBS " + bbsType + " " + page + " " + custom);
        PlatformChannel.openWebView(activity, page);
    }

    /**
     * cmd is a JSON object (e.g. mode, notice_id) sent to the server with the app key and user;
     * the answer reaches the game as 2400 (data: the server's answer) or 2401.
     */
    @Override
    public void getNoticeNodeState(Activity activity, String cmd) {
        JSONObject body;
        try {
            body = new JSONObject(cmd);
            body.put("appkey", getAppKey(activity));
            body.put("userid", InstanceCore.getPd_uid());
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "");
            return;
        }
        request(NetworkAction.GET_NOTICENODE, NOTICE_NODE_URL, body, PlatformCallbackHandle::callBackNoticeNode);
    }

    private static void request(NetworkAction action, String path, JSONObject body, BiConsumer<Result, String> report) {
        NetworkBuilder builder = new NetworkBuilder(action, UrlParser.getInstance().getACTRequest(path), new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] httpResult, HandleStatus status, Object result) {
                // The reply's "status" 1 is success; any other reply is a refusal.
                Result answer = Result.FAILED;
                try {
                    answer = new JSONObject(String.valueOf(result)).getInt("status") == 1 ? Result.SUCCESS : Result.FAILED;
                } catch (Exception e) {
                    PlatformLog.e(e);
                }
                report.accept(answer, String.valueOf(result));
            }

            @Override
            public void onHandlerError(Object[] httpResult, HandleStatus status, Object errorMessage, HandleError error) {
                report.accept(Result.FAILED, error == null ? "" : error.getErrorMessage());
            }

            @Override
            public void onHandlerFinish(Object[] httpResult, HandleStatus status) {
            }
        });
        builder.setContentType("application/json");
        builder.setNoEncrptyBody(body.toString());
        NetworkCenter.getInstance().execute(builder);
    }

    @Override
    public void payHistoryActivity(Activity activity) {
        channel().payHistory(activity);
    }

    @Override
    public void callStoreReview(Activity activity) {
        channel().callStoreReview(activity);
    }

    @Override
    public void doQQVIP(Activity activity) {
    }

    @Override
    public void joinQQGroup(Activity activity) {
    }

    @Override
    public void WebInvestigation(Activity activity) {
    }

    @Override
    public void bindPushTag(Activity activity, String tag) {
    }

    @Override
    public void unBindPushTag(Activity activity, String tag) {
    }

    @Override
    public void bindPushAccountId(Activity activity, String accountid) {
    }

    @Override
    public String getPushToken(Activity activity) {
        return "";
    }

    @Override
    public void userCenter(Activity activity) {
        channel().userCenter(activity);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.userCenter(activity);
    }

    @Override
    public void serviceCenter(Activity activity) {
        channel().serviceCenter(activity);
    }

    /**
     * The page is the SDK's page for the action; title and flags are the page's own.
     */
    @Override
    public void callWebView(Activity activity, String title, int fullscreenFlag, int titleFlag, String action,
            String custom) {
        PlatformLog.d("callWebView " + title + " " + fullscreenFlag + " " + titleFlag + " " + action + " " + custom);
        PlatformChannel.openWebView(activity, action);
    }

    @Override
    public void PGVJoinTeamRoom(String room_name) {
    }

    @Override
    public void PGVJoinNationalRoom(String room_name, int group_id) {
    }

    @Override
    public void PGVOpenMic() {
    }

    @Override
    public void PGVCloseMic() {
    }

    @Override
    public void PGVOpenSpeaker() {
    }

    @Override
    public void PGVCloseSpeaker() {
    }

    @Override
    public void PGVLoop() {
    }

    @Override
    public void PGVSetMode(int group) {
    }

    @Override
    public void PGVStartRecording() {
    }

    @Override
    public void PGVStopRecording(long meto) {
    }

    @Override
    public void PGVCancelRecording() {
    }

    @Override
    public void PGVStopRecordingForUpdate(String fidkey, long meto) {
    }

    @Override
    public void PGVPlayServerRecordedFile(String fidkey, String urlkey) {
    }

    @Override
    public void PGVStopPlayRecordedFile() {
    }

    @Override
    public void PGVDeleteRecordingFile(String key) {
    }

    @Override
    public void PGVQuitRoom(String room_name) {
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle params) {
        channel().extCommonAPI(activity, params);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.extCommonAPI(activity, params);
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String path) {
    }

    @Override
    public void getPDAppInfo(String appid) {
    }

    @Override
    public void getImagePath(Activity activity, int requestCode, int resultCode) {
    }

    @Override
    public void uploadImagePath(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        PlatformChannel.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PlatformChannel.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        PlatformChannel.onNewIntent(intent);
    }

    @Override
    public void getHost(Activity activity) {
    }

    @Override
    public void opencertification(Activity activity) {
        ((ZlAasInter) channel()).opencertification(activity, null);
    }

    @Override
    public Boolean getApiAvailable(Activity activity, int count) {
        return channel().apiAvailable(count);
    }

    @Override
    public void callCustomerService(Activity activity) {
        PlatformChannel.callCustomerService(activity);
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        PlatformChannel.callCustomerService(activity);
    }

    /**
     * A share to the forum (sharePlatform SHARE_PLATFORM_BBS) goes to the tencentcloud plugin,
     * which uploads the image; every other share goes to the channel.
     */
    @Override
    public void doShare(Activity activity, String json) {
        int sharePlatform = -1;
        try {
            sharePlatform = new JSONObject(json).optInt(PDShareInfo.ShareInfoType.SHARE_SHAREPLATFORM, -1);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        if (sharePlatform == SHARE_PLATFORM_BBS) {
            for (ThirdPluginlAccessible plugin : plugins()) {
                if (plugin instanceof tencentcloud) {
                    ((tencentcloud) plugin).doShare(activity, json);
                    return;
                }
            }
        }
        channel().doShare(activity, json);
    }

    @Override
    public void floatWindow(Activity activity, boolean open, int x, int y) {
        channel().floatWindow(activity, open, x, y);
    }

    @Override
    public void getHtpTokenAsync(Activity activity) {
    }

    @Override
    public void openStickFaceWebView(Activity activity) {
        channel().openStickFaceWebView(activity);
    }

    @Override
    public String getHtpToken(Activity activity) {
        return "";
    }

    @Override
    public void payHistory(Activity activity, int page, int size) {
        channel().payHistory(activity);
    }

    /**
     * The channel's answer is returned; the plugins see the data too.
     */
    @Override
    public String doSetExtData(Activity activity, String json, String type) {
        for (ThirdPluginlAccessible plugin : plugins()) plugin.doSetExtData(activity, json, type);
        return channel().doSetExtData(activity, json, type);
    }

    @Override
    public void clearLocalNotifications(Activity activity) {
    }

    @Override
    public void addLocalNotification(Activity activity, Bundle bundle) {
    }

    @Override
    public String handleDeepLinkData() {
        return "";
    }

    @Override
    public void doStartQRLogin(Activity activity, String text) {
        channel().doStartQRLogin(activity, text);
    }

    @Override
    public String getAppKey(Activity activity) {
        return InstanceCore.getConfig().getAppKey();
    }

    @Override
    public String getChannelID(Activity activity) {
        return InstanceCore.getConfig().getChannelId();
    }

    @Override
    public String getECID(Activity activity) {
        return InstanceCore.getConfig().getEcid();
    }

    @Override
    public Boolean checkPermission(Activity activity, String permission, String requestCode) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permission when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult.
     */
    @Override
    public Boolean requestPermission(Activity activity, String permission, String requestCode) {
        if (checkPermission(activity, permission, requestCode)) {
            return true;
        }
        activity.requestPermissions(new String[]{permission}, Integer.parseInt(requestCode));
        return false;
    }

    @Override
    public void openAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    @Override
    public Boolean checkSystemPushFlag(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    @Override
    public void gameLogUpload(Activity activity, String msg) {
        PlatformLog.d("gameLog: " + msg);
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        return 0;
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        return 0;
    }

    @Override
    public int getSignalStrength(Activity activity) {
        return 0;
    }

    @Override
    public int singleFileDownload(Activity activity, String url) {
        return 0;
    }

    @Override
    public int getDownloadStatus(Activity activity) {
        return 0;
    }

    @Override
    public long getCurrentDlSize(Activity activity) {
        return 0;
    }

    @Override
    public void closeDownload(Activity activity) {
    }

    @Override
    public void openDownload(Activity activity) {
    }

    @Override
    public long getTotalSize(Activity activity, boolean isInstalled) {
        return 0;
    }

    @Override
    public void downloadFullRes(Activity activity, boolean isInstalled) {
    }

    @Override
    public void openDownloadFullResUI(Activity activity, boolean isInstalled) {
    }

    @Override
    public void updateDownloadFullResProgress(Activity activity, String percent) {
    }

    @Override
    public void confirmDownloadFullRes(Activity activity) {
    }

    @Override
    public void resourceClear(Activity activity) {
        channel().resourceClear(activity);
        for (ThirdPluginlAccessible plugin : plugins()) plugin.resourceClear(activity);
    }
}
