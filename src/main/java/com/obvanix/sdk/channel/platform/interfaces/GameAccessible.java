/*
 * Declares the contract that a channel implementation fulfils for the game, covering init, login,
 * payment, logout and exit, push tags, local notifications, permissions, downloads, web pages and
 * a group of methods prefixed PGV that take room names and control mic, speaker and recordings.
 * Most methods return void, so their results cannot come back through these signatures. Several
 * methods take the host Activity so that the implementation can show UI or reach Android services
 * from it. The lifecycle methods near the end mirror Activity callbacks, so the host Activity has
 * to forward those calls itself.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;

import java.util.Map;

public interface GameAccessible {

  /**
   * The boolean flag is passed through untouched; its meaning is up to each implementation.
   */
  public void init(Activity paramActivity, boolean paramBoolean);
  
  public void login(Activity paramActivity, boolean paramBoolean);
  
  public void switchUser(Activity paramActivity);

  /**
   * The String argument travels with the GoodsItem; nothing is returned, so a payment outcome
   * cannot come back from this call.
   */
  public void pay(Activity paramActivity, GoodsItem paramGoodsItem, String paramString);
  
  public void logout(Activity paramActivity);

  public void exit(Activity paramActivity);
    
  public void zdcCenter(Activity paramActivity);
    
  /**
   * Unlike most methods here, this takes no Activity and carries only the chat identifiers and the
   * text.
   */
  public void CheckChatText(final String private_id, final String remote_chatid, final String userid, final String text);
    
  /**
   * The extra map comes with the token; verification gives no return value.
   */
  public void verifyToken(String token, Map<String, String> paramMap);
    
  public void goodsData(Activity paramActivity);
  
  public void gameStarted(Activity paramActivity, ChannelGameInfo paramChannelGameInfo);
  
  public void PDPrintGameEvent(Activity paramActivity, String paramString1, String paramString2);
  
  /**
   * Takes only a count, while getApiAvailable takes an Activity as well and returns a boxed
   * Boolean.
   */
  public boolean apiAvailable(int total);

  public void showLoadingUI(Activity activity, boolean enable);

  public void initBBS(Activity activity, String custom);

  public void openBBS(Activity activity, int bbsType, String orderid, String custom);

  public void getNoticeNodeState(Activity activity, String cmd);
  
  public void payHistoryActivity(Activity activity);
  
  public void callStoreReview(Activity activity);
    
  public void doQQVIP(Activity activity);
    
  public void joinQQGroup(Activity activity);
      
  public void WebInvestigation(Activity activity);
    
  public void bindPushTag(Activity activity, String tag);
  public void unBindPushTag(Activity activity, String tag);
  public void bindPushAccountId(Activity activity, String accountid);
  public String getPushToken(Activity activity);
  public void userCenter(Activity activity);
  public void serviceCenter(Activity activity);
  /**
   * The two ints select a target and a scale type, and the String arguments pass through
   * untouched.
   */
  public void callWebView(Activity activity, String bid, int targetOrg, int scaleType, String args,
      String custom);
  public void PGVJoinTeamRoom(String room_name);
  public void PGVJoinNationalRoom(String room_name, int group_id);
  public void PGVOpenMic();
  public void PGVCloseMic();
  public void PGVOpenSpeaker();
  public void PGVCloseSpeaker();
  public void PGVLoop();
  public void PGVSetMode(int group);
  public void PGVStartRecording();
  /**
   * The long argument is passed as it stands; its unit is not fixed by this signature.
   */
  public void PGVStopRecording(long meto);
  public void PGVCancelRecording();
  public void PGVStopRecordingForUpdate(String fidkey, long meto);
  public void PGVPlayServerRecordedFile(String fidkey, String urlkey);
  public void PGVStopPlayRecordedFile();
  public void PGVDeleteRecordingFile(String key);
  public void PGVQuitRoom(String room_name);
  public void extCommonAPI(Activity activity, Bundle params);
  public void doSaveImageToPhotoLibrary(Activity activity, String path);
  public void getPDAppInfo(String appid);
  /**
   * Takes a request code and a result code in the same form as Activity.onActivityResult, so the
   * host can pass through the codes it receives there.
   */
  public void getImagePath(Activity activity, int requestCode, int resultCode);
  public void uploadImagePath(Activity activity);
    /**
     * This method and the two after it match Activity callbacks and only run if the host Activity
     * forwards them.
     */
    public void onSaveInstanceState(Bundle outState);
  public void onConfigurationChanged(Configuration newConfig);
  public void onNewIntent(Intent intent);
  public void getHost(Activity activity);
  public void opencertification(Activity activity);
  /**
   * The result is a Boolean object rather than a primitive, so a caller that unboxes it must be
   * ready for null.
   */
  public Boolean getApiAvailable(Activity activity, int count);
  public void callCustomerService(Activity activity);
  public void callCustomerServiceWeb(Activity activity);
  public void doShare(Activity activity, String json);
  public void floatWindow(Activity activity, boolean open, int x, int y);
  public void getHtpTokenAsync(Activity activity);
  public void openStickFaceWebView(Activity activity);
  /**
   * The synchronous form of the token request; getHtpTokenAsync above returns void.
   */
  public String getHtpToken(Activity activity);
  public void payHistory(Activity activity, int page, int size);
  /**
   * Returns a string result synchronously for the data and its type.
   */
  public String doSetExtData(Activity activity, String json, String type);
  public void clearLocalNotifications(Activity activity);
  public void addLocalNotification(Activity activity, Bundle bundle);
  public String handleDeepLinkData();
  public void doStartQRLogin(Activity activity, String text);
  public String getAppKey(Activity activity);
  public String getChannelID(Activity activity);
  public String getECID(Activity activity);
  /**
   * The request code is a String here, unlike the int codes Android permission APIs use, so
   * implementations must convert it.
   */
  public Boolean checkPermission(Activity activity, String permission, String requestCode);
  public Boolean requestPermission(Activity activity, String permission, String requestCode);
  public void openAppSetting(Activity activity);
  public Boolean checkSystemPushFlag(Activity activity);
  public void gameLogUpload(Activity activity, String msg);
  /**
   * This method and the next return plain ints for horizontal and vertical offsets of the given
   * Activity.
   */
  public int getHorizontalOffset(Activity activity);
  public int getVerticalOffset(Activity activity);
  public int getSignalStrength(Activity activity);
  /**
   * Starts a download of one URL and returns an int; getDownloadStatus and getCurrentDlSize then
   * report on it.
   */
  public int singleFileDownload(Activity activity, String url);
  public int getDownloadStatus(Activity activity);
  public long getCurrentDlSize(Activity activity);
  public void closeDownload(Activity activity);
  public void openDownload(Activity activity);
  /**
   * Sizes are long values, and the installed flag is also used by the full-resource download calls
   * that follow.
   */
  public long getTotalSize(Activity activity, boolean isInstalled);
  public void downloadFullRes(Activity activity, boolean isInstalled);
  public void openDownloadFullResUI(Activity activity, boolean isInstalled);
  public void updateDownloadFullResProgress(Activity activity, String percent);
  public void confirmDownloadFullRes(Activity activity);
  public void resourceClear(Activity activity);
}
