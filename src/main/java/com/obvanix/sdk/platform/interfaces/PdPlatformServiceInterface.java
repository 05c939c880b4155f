/*
 * Declares the calls a game makes into the platform service layer; it holds no behaviour of its
 * own. The methods fall into groups: setup and account flow, payment, forwarding of Activity
 * lifecycle events, push and local notifications, resource download, voice recording, permissions
 * and device queries. Most methods return void, so those calls cannot hand a result back as a
 * return value, while the query methods return one directly. Several names are overloaded, one
 * form taking an Activity and another not.
 */
package com.obvanix.sdk.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

public interface PdPlatformServiceInterface {
    /**
     * The OnGameHandleCallback given here is the only callback parameter anywhere in the
     * interface, so it is the one declared route back to the game for void calls such as login.
     */
    void init(Activity activity, boolean isInit, OnGameHandleCallback loginCallback);

    void login(String loginParam);

    /**
     * Payment with role and server fields and a single double amount, unlike pay, which takes a
     * goods id, count and unit price.
     */
    void payWithLimit(Activity activity, int backEndType, String rguid, int serverid, String rolename, String rolelevel, double money, String productname, String productdescription);

    /**
     * goodsNumber is an int count, while goodsPrice is a double price.
     */
    void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String customParams);

    void payGiftCard(Activity activity, String userInputCardNum, String userInputPsw);

    void doOpenFBFanPage(Activity activity);

    void doOpenRequestReview(Activity activity);

    String handleDeepLinkData();

    void callCustomerService(Activity activity);

    void callCustomerServiceWeb(Activity activity);

    void doOpenCertification();

    void callWebView(Activity activity,String title,int fullscreenFlag,int titleFlag,String action,String customParams);

    void closeDownload();

    /**
     * Takes the role guid as a plain String, unlike the lifecycle methods, which need an Activity.
     */
    void logout(String RGUID);

    String UserLoginType(Activity activity);

    void exit();

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void addLocalNotification(String id, String title, String content, String sound, String delayTime);

    void clearLocalNotifications ();

    String getPushToken();

    void bindPushAccount(String roleId);

    /**
     * Mirrors Activity.onActivityResult with the Activity placed first, so an implementation sees
     * the same request and result codes the host got.
     */
    void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onStart(Activity activity);

    void doBindGuest(Activity activity, String rGuid);

    void openStickFaceWebView();

    void doSaveImageToPhotoLibrary(Activity activity, String imageBase64);

    /**
     * Takes the result data as an int, not as an Intent like onActivityResult.
     */
    void doGetImagePath(int resultCode,int resultData);

    void doUploadImagePath();

    void initBBS(Activity activity, String appid);

    void openBBS(Activity activity, int ntype, String  AreatId, String postId);

    void WebInvestigation();

    String GetDeviceID();

    void CheckChatText(String RGuid, String AreatId, String PostId, String sText);

    void userCenter(Activity activity);

    void reSetGuest(Activity activity);

    void doUnbindGuest(Activity activity);

    String getAppKey();

    void doQQVIP(Activity activity);

    void joinQQGroup();

    /**
     * roleCreateTime is a boxed Long and may be null, unlike the int fields beside it.
     */
    void gameStarted(String roleId, String gameUid, String roleLevel, String serverId, String serverName, String roleName, int balance, String partyName, int vipLevel, String roleOccupation, Long roleCreateTime);

    String doSetExtData(String sWithinData,String type);

    /**
     * This method, getApiAvailable and requestPermission return a boxed Boolean, so null is a
     * possible value, and unboxing it into a boolean throws NullPointerException.
     */
    Boolean checkPermission(Activity activity, String permissionName, String desc);

    Boolean getApiAvailable(Activity activity, int apiLevel);

    Boolean requestPermission(Activity activity, String permissionName, String desc);

    /**
     * Two overloads exist; the form without an Activity leaves an implementation to get any
     * context some other way.
     */
    void openAppSetting(Activity activity);

    void openAppSetting();

    int getSignalStrength(Activity activity);

    int getHorizontalOffset(Activity activity);

    int getVerticalOffset(Activity activity);

    void setSDKLangue(String sLangue);

    void PGVStartRecording();

    void PGVCancelRecording();

    void PGVStopRecording(long totalTime);

    /**
     * Like PGVStopRecording, but it also takes a recordId that names which recording it applies
     * to.
     */
    void PGVStopRecordingForUpdate(String recordId, long totalTime);

    void PGVPlayServerRecordedFile(String recordId, String saveFilePath);

    void PGVStopPlayRecordedFile();

    void PGVLoop();

    void PGVSetMode(int mode);

    void PGVDeleteRecordingFile(String recordId);

    /**
     * Has a boolean form and an int form that takes an Activity; the int form can report more than
     * two states.
     */
    boolean checkSystemPushFlag();

    int checkSystemPushFlag(Activity activity);

    String MakeRoleExchangeCode(String rGuid, String rName, String rLevel, String serverId);

    void doStartQRLogin(Activity activity, String qrUrl);

    String getChannelID(Activity activity);

    String getECID(Activity activity);

    void doShare(String saveImgBase64);

    void loginWithType(String userType,boolean init);

    /**
     * Returns an int at once, while getCurrentDlSize reports the amount downloaded so far as a
     * long.
     */
    int singleFileDownload(final String strUrl);

    long getCurrentDlSize();

    /**
     * Mirrors Activity.onRequestPermissionsResult but takes no Activity.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void showUserCenter(boolean iShow);

    void showLoadingUI(boolean iShow);

    void openDownloadFullResUI(boolean iShow);

    long getTotalSize(boolean bMobileDown);

    int getDownloadStatus();

    void downloadFullRes(boolean bMobileDown);

    void openDownload();

    void printGameEventLog(String eventID, String remark);

    void getProductsList();

    void updateDownloadFullResProgress(String progress);

    String getSysLangue();

    String getSysCountry();

    String getHtpToken(Activity activity);

    /**
     * getHtpToken returns the token directly; this form returns nothing, so its result has to
     * arrive through another channel.
     */
    void getHtpTokenAsync(Activity activity);

    void getNoticeNodeState(Activity activity,String nodeId);

    /**
     * The overload with a mode and notice id is distinct from the node-id form; both return void,
     * so the state comes back asynchronously.
     */
    void getNoticeNodeState(Activity activity, int mode, String noticeId);

    void getPDAppInfo(String sAPIKey);

    void onDestroy(Activity activity);

    void confirmDownloadFullRes();

    void bindPushTag(Activity activity, String sTag);

    void unBindPushTag(Activity activity, String sTag);

    void onRestart(Activity activity);

    void onSaveInstanceState(Bundle outState);
}
