package com.obvanix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.PlatformChannel;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.interfaces.PdPlatformServiceInterface;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The SDK's entry for the game (kr.ixralio.zlongsdk.SuperZlong): calls go to the game handle
 * (PlatformGame) with the activity given at init, the activity's life cycle to PlatformChannel.
 * Results come back through the callback given to init.
 */
public class PDSDKManager implements PdPlatformServiceInterface {
    private static final PDSDKManager instance = new PDSDKManager();

    public static PDSDKManager getInstance() {
        return instance;
    }

    private static GameAccessible handle() {
        return PlatformGame.getGameHandle();
    }

    private static Activity activity() {
        return InstanceCore.getActivity();
    }

    @Override
    public void init(Activity activity, boolean isInit, OnGameHandleCallback loginCallback) {
        InstanceCore.setGameCallback(loginCallback);
        handle().init(activity, isInit);
    }

    @Override
    public void login(String loginParam) {
        PlatformLog.d("login " + loginParam);
        handle().login(activity(), false);
    }

    @Override
    public void payWithLimit(Activity activity, int backEndType, String rguid, int serverid, String rolename, String rolelevel, double money, String productname, String productdescription) {
    }

    /**
     * As the game calls it: goods name, description, count, id, register id, price and the game's
     * own order reference.
     */
    @Override
    public void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String customParams) {
        GoodsItem goodsItem = new GoodsItem(goodsName, String.valueOf(goodsNumber), goodsId, goodsRegisterId, goodsPrice);
        handle().pay(activity(), goodsItem, customParams);
    }

    @Override
    public void payGiftCard(Activity activity, String userInputCardNum, String userInputPsw) {
    }

    @Override
    public void doOpenFBFanPage(Activity activity) {
    }

    @Override
    public void doOpenRequestReview(Activity activity) {
        handle().callStoreReview(activity);
    }

    @Override
    public String handleDeepLinkData() {
        return handle().handleDeepLinkData();
    }

    @Override
    public void callCustomerService(Activity activity) {
        handle().callCustomerService(activity);
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        handle().callCustomerServiceWeb(activity);
    }

    @Override
    public void doOpenCertification() {
        handle().opencertification(activity());
    }

    /**
     * As the game calls it: title, fullscreen flag, title flag, action and custom params.
     */
    @Override
    public void callWebView(Activity activity, String title, int fullscreenFlag, int titleFlag, String action, String customParams) {
        handle().callWebView(activity, title, fullscreenFlag, titleFlag, action, customParams);
    }

    @Override
    public void closeDownload() {
        handle().closeDownload(activity());
    }

    @Override
    public void logout(String RGUID) {
        handle().logout(activity());
    }

    @Override
    public String UserLoginType(Activity activity) {
        return "";
    }

    @Override
    public void exit() {
        handle().exit(activity());
    }

    @Override
    public void onPause(Activity activity) {
        PlatformChannel.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        PlatformChannel.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        PlatformChannel.onStop(activity);
    }

    @Override
    public void addLocalNotification(String id, String title, String content, String sound, String delayTime) {
    }

    @Override
    public void clearLocalNotifications() {
        handle().clearLocalNotifications(activity());
    }

    @Override
    public String getPushToken() {
        return handle().getPushToken(activity());
    }

    @Override
    public void bindPushAccount(String roleId) {
        handle().bindPushAccountId(activity(), roleId);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PlatformChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        handle().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        handle().onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart(Activity activity) {
        PlatformChannel.onStart(activity);
    }

    @Override
    public void doBindGuest(Activity activity, String rGuid) {
    }

    @Override
    public void openStickFaceWebView() {
        handle().openStickFaceWebView(activity());
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity activity, String imageBase64) {
        handle().doSaveImageToPhotoLibrary(activity, imageBase64);
    }

    @Override
    public void doGetImagePath(int resultCode, int resultData) {
        handle().getImagePath(activity(), resultCode, resultData);
    }

    @Override
    public void doUploadImagePath() {
        handle().uploadImagePath(activity());
    }

    @Override
    public void initBBS(Activity activity, String appid) {
        handle().initBBS(activity, appid);
    }

    @Override
    public void openBBS(Activity activity, int ntype, String AreatId, String postId) {
        handle().openBBS(activity, ntype, AreatId, postId);
    }

    @Override
    public void WebInvestigation() {
        handle().WebInvestigation(activity());
    }

    @Override
    public String GetDeviceID() {
        return InstanceCore.getConfig().getDeviceId();
    }

    @Override
    public void CheckChatText(String RGuid, String AreatId, String PostId, String sText) {
        handle().CheckChatText(RGuid, AreatId, PostId, sText);
    }

    @Override
    public void userCenter(Activity activity) {
        handle().userCenter(activity);
    }

    @Override
    public void reSetGuest(Activity activity) {
    }

    @Override
    public void doUnbindGuest(Activity activity) {
    }

    @Override
    public String getAppKey() {
        return handle().getAppKey(activity());
    }

    @Override
    public void doQQVIP(Activity activity) {
        handle().doQQVIP(activity);
    }

    @Override
    public void joinQQGroup() {
        handle().joinQQGroup(activity());
    }

    /**
     * As the game calls it: role id, game uid, role level, server id, server name, role name,
     * balance, party name, VIP level, occupation and role creation time. The SDK user logged in
     * now is the role's channel user.
     */
    @Override
    public void gameStarted(String roleId, String gameUid, String roleLevel, String serverId, String serverName, String roleName, int balance, String partyName, int vipLevel, String roleOccupation, Long roleCreateTime) {
        ChannelGameInfo gameInfo = new ChannelGameInfo();
        gameInfo.setRoleId(roleId);
        gameInfo.setGameUid(gameUid);
        gameInfo.setRoleLevel(roleLevel);
        gameInfo.setServerId(serverId);
        gameInfo.setServerName(serverName);
        gameInfo.setRoleName(roleName);
        gameInfo.setBalance(balance);
        gameInfo.setPartyName(partyName);
        gameInfo.setVipLevel(vipLevel);
        gameInfo.setChannelOid(InstanceCore.getPd_uid());
        gameInfo.setToken(InstanceCore.getPd_token());
        handle().gameStarted(activity(), gameInfo);
    }

    @Override
    public String doSetExtData(String sWithinData, String type) {
        return handle().doSetExtData(activity(), sWithinData, type);
    }

    @Override
    public Boolean checkPermission(Activity activity, String permissionName, String desc) {
        return handle().checkPermission(activity, permissionName, desc);
    }

    @Override
    public Boolean getApiAvailable(Activity activity, int apiLevel) {
        return handle().getApiAvailable(activity, apiLevel);
    }

    @Override
    public Boolean requestPermission(Activity activity, String permissionName, String desc) {
        return handle().requestPermission(activity, permissionName, desc);
    }

    @Override
    public void openAppSetting(Activity activity) {
        handle().openAppSetting(activity);
    }

    @Override
    public void openAppSetting() {
        handle().openAppSetting(activity());
    }

    @Override
    public int getSignalStrength(Activity activity) {
        return handle().getSignalStrength(activity);
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        return handle().getHorizontalOffset(activity);
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        return handle().getVerticalOffset(activity);
    }

    @Override
    public void setSDKLangue(String sLangue) {
    }

    @Override
    public void PGVStartRecording() {
        handle().PGVStartRecording();
    }

    @Override
    public void PGVCancelRecording() {
        handle().PGVCancelRecording();
    }

    @Override
    public void PGVStopRecording(long totalTime) {
        handle().PGVStopRecording(totalTime);
    }

    @Override
    public void PGVStopRecordingForUpdate(String recordId, long totalTime) {
        handle().PGVStopRecordingForUpdate(recordId, totalTime);
    }

    @Override
    public void PGVPlayServerRecordedFile(String recordId, String saveFilePath) {
        handle().PGVPlayServerRecordedFile(recordId, saveFilePath);
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        handle().PGVStopPlayRecordedFile();
    }

    @Override
    public void PGVLoop() {
        handle().PGVLoop();
    }

    @Override
    public void PGVSetMode(int mode) {
        handle().PGVSetMode(mode);
    }

    @Override
    public void PGVDeleteRecordingFile(String recordId) {
        handle().PGVDeleteRecordingFile(recordId);
    }

    @Override
    public boolean checkSystemPushFlag() {
        return handle().checkSystemPushFlag(activity());
    }

    @Override
    public int checkSystemPushFlag(Activity activity) {
        return handle().checkSystemPushFlag(activity) ? 1 : 0;
    }

    @Override
    public String MakeRoleExchangeCode(String rGuid, String rName, String rLevel, String serverId) {
        return "";
    }

    @Override
    public void doStartQRLogin(Activity activity, String qrUrl) {
        handle().doStartQRLogin(activity, qrUrl);
    }

    @Override
    public String getChannelID(Activity activity) {
        return handle().getChannelID(activity);
    }

    @Override
    public String getECID(Activity activity) {
        return handle().getECID(activity);
    }

    @Override
    public void doShare(String saveImgBase64) {
        handle().doShare(activity(), saveImgBase64);
    }

    @Override
    public void loginWithType(String userType, boolean init) {
    }

    @Override
    public int singleFileDownload(String strUrl) {
        return handle().singleFileDownload(activity(), strUrl);
    }

    @Override
    public long getCurrentDlSize() {
        return handle().getCurrentDlSize(activity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void showUserCenter(boolean iShow) {
        if (iShow) {
            handle().userCenter(activity());
        }
    }

    @Override
    public void showLoadingUI(boolean iShow) {
        handle().showLoadingUI(activity(), iShow);
    }

    @Override
    public void openDownloadFullResUI(boolean iShow) {
        handle().openDownloadFullResUI(activity(), iShow);
    }

    @Override
    public long getTotalSize(boolean bMobileDown) {
        return handle().getTotalSize(activity(), bMobileDown);
    }

    @Override
    public int getDownloadStatus() {
        return handle().getDownloadStatus(activity());
    }

    @Override
    public void downloadFullRes(boolean bMobileDown) {
        handle().downloadFullRes(activity(), bMobileDown);
    }

    @Override
    public void openDownload() {
        handle().openDownload(activity());
    }

    @Override
    public void printGameEventLog(String eventID, String remark) {
        handle().PDPrintGameEvent(activity(), eventID, remark);
    }

    @Override
    public void getProductsList() {
        handle().goodsData(activity());
    }

    @Override
    public void updateDownloadFullResProgress(String progress) {
        handle().updateDownloadFullResProgress(activity(), progress);
    }

    @Override
    public String getSysLangue() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getSysCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getHtpToken(Activity activity) {
        return handle().getHtpToken(activity);
    }

    @Override
    public void getHtpTokenAsync(Activity activity) {
        handle().getHtpTokenAsync(activity);
    }

    @Override
    public void getNoticeNodeState(Activity activity, String nodeId) {
        getNoticeNodeState(activity, 0, nodeId);
    }

    /**
     * As the game calls it: the notice mode and the notice id.
     */
    @Override
    public void getNoticeNodeState(Activity activity, int mode, String noticeId) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("mode", mode);
            cmd.put("notice_id", noticeId);
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        handle().getNoticeNodeState(activity, cmd.toString());
    }

    @Override
    public void getPDAppInfo(String sAPIKey) {
        handle().getPDAppInfo(sAPIKey);
    }

    @Override
    public void onDestroy(Activity activity) {
        PlatformChannel.onDestroy(activity);
    }

    @Override
    public void confirmDownloadFullRes() {
        handle().confirmDownloadFullRes(activity());
    }

    @Override
    public void bindPushTag(Activity activity, String sTag) {
        handle().bindPushTag(activity, sTag);
    }

    @Override
    public void unBindPushTag(Activity activity, String sTag) {
        handle().unBindPushTag(activity, sTag);
    }

    @Override
    public void onRestart(Activity activity) {
        PlatformChannel.onRestart(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        handle().onSaveInstanceState(outState);
    }
}
