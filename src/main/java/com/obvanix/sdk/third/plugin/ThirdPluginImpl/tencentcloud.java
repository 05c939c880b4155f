/*
 * Uploads images to Tencent Cloud COS in two flows and reports each result through
 * PlatformCallbackHandle. The share flow, doShare, parses the share JSON, fetches temporary
 * credentials with an MD5-signed request, uploads the image to COS and opens the BBS post page
 * with the uploaded URL. The image flow, uploadImagePath or uploadImagePathUseBytes, fetches
 * credentials for a scene, uploads a file path or a byte array, then sends the object key to a
 * second endpoint and returns that reply's info. Both flows write the credentials, region, bucket
 * and prefix into static fields that MySessionCredentialProvider reads, and both share one static
 * progress dialog. init must run first, since it supplies the config used for signing and the
 * activity used for dialogs.
 */
package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.AnalysisAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkBuilder;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.pd.share.PDShareInfo;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.crop.CropperHandler;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.crop.CropperManager;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.crop.CropperParams;

import java.io.File;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Serves as a channel plugin, an analysis receiver and a cropper handler at once; most of the
 * plugin and analysis methods have empty bodies.
 */
public class tencentcloud implements ThirdPluginlAccessible, AnalysisAccessible,CropperHandler {

    /**
     * Replaced by a new MySessionCredentialProvider on every upload; the COS client built in the
     * same call holds it.
     */
    QCloudCredentialProvider myCredentialProvider;
    CosXmlService cosXmlService;
    /**
     * Filled from the latest credential response by either flow and read by
     * MySessionCredentialProvider, so they must be set before an upload task is created.
     */
    static String mTmpSecretId, mTmpSecretKey, mSessionToken, mRegion;
    static Long mStartTime, mExpiredTime;
    /**
     * The nested credentials object from the response; the three secret strings above are read out
     * of it.
     */
    static JSONObject mCredentials;
    /**
     * Every COS object key is this prefix followed by a generated or derived file name.
     */
    static String mAllowPrefix;
    static String mBucketName;
    /**
     * Set by init and read, through static methods, to get the app key for request signatures.
     */
    static PlatformConfig mPlatformConfig;
    private PDShareInfo myPdShareInfo;
    /**
     * Static, so the share and image flows cancel and reuse the same dialog.
     */
    static ProgressDialog dialog;
    /**
     * Filled only when the share JSON has the para key; it is not cleared between shares, so a
     * later share without para still sends the earlier value.
     */
    private String mParam = "";


    //sdk上传信息,从我的服务器获取
    public static String BBS_URL = "activity/cmn/app/getCosToken.do";
    /**
     * Relative paths resolved through UrlParser.getACTRequest: the first is the credential request
     * for shares, this one for scene uploads, the next for reporting the uploaded key.
     */
    public static String AVATER_URL = "activity/cmn/avatar/v1/getCosToken.do";
    private static String UPLOAD_URL = "activity/cmn/avatar/v1/upload.do";
    /**
     * Used both to read the optional pass-through value from the share JSON and to write it back
     * into the BBS payload.
     */
    public static final String SHARE_PARA_KEY = "para";

    /**
     * Must run before any share or upload: the signing code dereferences mPlatformConfig, and
     * photoToUploadNew does nothing while mActivity is null.
     */
    @Override
    public void init(Activity activity, PlatformConfig configuration) {
        PlatformLog.d("tencentcloud  init ()->start");
        mPlatformConfig = configuration;
        mActivity = activity;
        // Registers this object with the cropper so that getActivity, getParameters and the crop
        // callbacks below are called on it.
        CropperManager.getInstance().build(this);
        PlatformLog.d("tencentcloud  init ()->finish");
    }

    /**
     * The lifecycle and channel hooks from here to onCallAnysis do nothing; only init and
     * onDestroy act.
     */
    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the cropper registration made in init.
        CropperManager.getInstance().destroy();
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {

    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo info) {

    }

    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {

    }

    /**
     * Always reports that no pay history is shown.
     */
    @Override
    public boolean payHistory(Activity activity) {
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
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean visible, int gravity, int Top) {

    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    /**
     * Reports every api type as unavailable.
     */
    @Override
    public boolean apiAvailable(int apiType) {
        return false;
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void resourceClear(Activity activity) {

    }

    /**
     * Always returns null, whatever data and type are passed.
     */
    @Override
    public String doSetExtData(Activity activity, String data, String type) {
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void onPrintAdGameEvent(Activity activity, String eventType, String eventData) {

    }

    @Override
    public void onCallAnysis(int type, Object params) {

    }


    //分享接口
    public void doShare(final Activity activity, String params) {
        // The dialog is shown on the UI thread while parsing and the network request go on in the
        // caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        myPdShareInfo = new PDShareInfo();
        try {
            // Text, Title, Url, ImagePath, shareType and sharePlatform are all required: getString
            // and getInt throw on a missing key, which takes the catch path and reports a failed
            // share.
            JSONObject jsonObject = new JSONObject(params);
            myPdShareInfo.setText(jsonObject.getString("Text"));
            myPdShareInfo.setTitle(jsonObject.getString("Title"));
            myPdShareInfo.setUrl(jsonObject.getString("Url"));
            myPdShareInfo.setImagePath(jsonObject.getString("ImagePath"));
            myPdShareInfo.setShareType(jsonObject.getInt("shareType"));
            myPdShareInfo.setSharePlatform(jsonObject.getInt("sharePlatform"));
            if (jsonObject.has(SHARE_PARA_KEY)) {
                // para is the only optional key; when it is absent, mParam keeps whatever value it
                // already had.
                mParam = jsonObject.getString(SHARE_PARA_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            // The dialog was shown through runOnUiThread, so it is cancelled the same way; the
            // null check covers the case where that Runnable has not run yet.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                }
            });
            PlatformCallbackHandle.callBackShare(Result.FAILED);
            return;
        }

        // Credentials come back asynchronously; the upload only starts from the success callback,
        // after the static fields are filled.
        requestTecenctCloudConfig(new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] httpResult, HandleStatus status, Object result) {
                PlatformLog.d("请求tencent上传信息成功:");
                try {
                    // Any missing field or malformed body throws here, and the share then ends as
                    // failed with the dialog cancelled.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    mStartTime = jsonObject.getLong("startTime");
                    mExpiredTime = jsonObject.getLong("expiredTime");
                    mRegion = jsonObject.getString("region");
                    mCredentials = jsonObject.getJSONObject("credentials");
                    mSessionToken = mCredentials.getString("sessionToken");
                    mTmpSecretId = mCredentials.getString("tmpSecretId");
                    mTmpSecretKey = mCredentials.getString("tmpSecretKey");
                    mAllowPrefix = jsonObject.getString("allowPrefix");
                    mBucketName = jsonObject.getString("bucketName");
                    // Called only after all nine static fields are assigned, because the
                    // credential provider created inside reads them.
                    startUpload(activity);
                } catch (Exception e) {
                    PlatformLog.e("activity get tecent ccloud config error");
                    PlatformLog.e(e);
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    PlatformCallbackHandle.callBackShare(Result.FAILED);
                }
            }

            @Override
            public void onHandlerError(Object[] httpResult, HandleStatus status, Object errorMessage, HandleError error) {
                PlatformLog.e("请求tencent上传信息错误");
                if (dialog != null) {
                    dialog.cancel();
                }
                // A transport or server error ends the share the same way a bad response body
                // does: dialog cancelled, then FAILED.
                PlatformCallbackHandle.callBackShare(Result.FAILED);
            }

            @Override
            public void onHandlerFinish(Object[] httpResult, HandleStatus status) {
            }
        });

    }

    /**
     * Builds a new HTTPS COS client for the region from the last response, then uploads the share
     * image file under the allowed prefix.
     */
    private void startUpload(final Activity activity) {
        myCredentialProvider = new MySessionCredentialProvider();
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(mRegion)
                .isHttps(true)
                .builder();
        cosXmlService = new CosXmlService(activity, serviceConfig, myCredentialProvider);
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        String bucket = mBucketName;
        // The key is the prefix plus a timestamp and has no extension; for example, with prefix p/
        // and a time of 123 ms the object key is p/pdshare_bbs123.
        String fileName = "pdshare_bbs" + System.currentTimeMillis();
        String cosPath = mAllowPrefix + fileName;
        // The local file comes from the ImagePath field of the share JSON.
        String srcPath = myPdShareInfo.getImagePath();
        String uploadId = null; //若存在初始化分块上传的 UploadId，则赋值对应的 uploadId 值用于续传；否则，赋值 null
        final COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, cosPath, srcPath, uploadId);

        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {

            }
        });
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // The transfer manager's result is cast to the upload-task result type to read the
                // object's access URL.
                COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                dialog.cancel();
                String imageUrl = uploadResult.accessUrl;
                JSONObject object = new JSONObject();
                try {
                    object.putOpt("imgUrl", imageUrl);
                    object.putOpt("text", myPdShareInfo.getText());
                    // The pass-through value is added only when it is non-empty, so the BBS
                    // payload holds just imgUrl and text otherwise.
                    if (!TextUtils.isEmpty(mParam)){
                        object.putOpt(SHARE_PARA_KEY,mParam);
                    }
                    PlatformLog.d("startUpload onSuccess():"+object.toString());
                } catch (Exception ex) {

                }
                // The share is reported as successful before the BBS post page is opened with the
                // image URL and text.
                PlatformCallbackHandle.callBackShare(Result.SUCCESS);
                PlatformGame.getGameHandle().openBBS(activity, 1, "postPage", object.toString());
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                if (dialog != null) {
                    dialog.cancel();
                }
                PlatformLog.d("startUpload onFail()");
                PlatformCallbackHandle.callBackShare(Result.FAILED);
                String errorMsg = "";
                // The client exception takes precedence; the service exception is read only when
                // there is no client exception.
                if (clientException != null) {
                    errorMsg = "clientException:" + clientException.getMessage();
                    PlatformLog.d(errorMsg);
                    clientException.printStackTrace();
                } else {
                    errorMsg = "serviceException:" + serviceException.getMessage();
                    PlatformLog.d(errorMsg);
                    serviceException.printStackTrace();
                }
            }
        });
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }

    //post请求获取tencent上传信息
    public static void requestTecenctCloudConfig(OnNetworkCallBack callBack) {
        String urlString = UrlParser.getInstance().getACTRequest(BBS_URL);
        JSONObject objParms = new JSONObject();
        try {
            // If mPlatformConfig is still null, the exception is caught below and the request goes
            // out with whatever fields were added before it, possibly an empty object.
            String appkey = mPlatformConfig.getAppKey();
            String version = "1";
            String ext1 = "sns";
            // For example, app key k1 gives the plain text k11sns followed by the fixed suffix.
            String plainString = appkey + version + ext1 + "TXCOS";

            String sign = stringToMD5(plainString);
            objParms.put("appkey", mPlatformConfig.getAppKey());
            objParms.put("version", version);
            objParms.put("ext1", ext1);
            objParms.put("sign", sign);
        } catch (Exception e) {
            PlatformLog.e("拼接请求腾讯请求失败");
            PlatformLog.e(e);
        }
        // The body is posted as plain JSON through setNoEncrptyBody, and the callback receives the
        // parsed result or the error.
        NetworkBuilder checkActivationNetWorkBuilder = new NetworkBuilder(NetworkAction.CHECK_ACTIVATION, urlString, callBack);
        checkActivationNetWorkBuilder.setContentType("application/json");
        checkActivationNetWorkBuilder.setNoEncrptyBody(objParms.toString());
        NetworkCenter.getInstance().execute(checkActivationNetWorkBuilder);
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as lowercase hex, two characters per byte, 32
     * characters in all.
     */
    public static String stringToMD5(String plainText) throws Exception {
        byte[] secretBytes = null;
        secretBytes = MessageDigest.getInstance("MD5").digest(
                plainText.getBytes("UTF-8"));

        StringBuilder hex = new StringBuilder(secretBytes.length * 2);
        for (byte code : secretBytes) {
            // Integer.toHexString drops the leading zero, so bytes below 0x10 are padded first; a
            // byte of 0x0a becomes 0a rather than a.
            if ((code & 0xff) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(code & 0xff));
        }
        return hex.toString();
    }


    /**
     * The COS SDK's lifecycle provider calls fetchNewCredentials when it needs credentials; it
     * wraps whatever values the static fields hold at that moment.
     */
    public static class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            return new SessionQCloudCredentials(mTmpSecretId, mTmpSecretKey, mSessionToken, mStartTime, mExpiredTime);
        }

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }


    /**
     * Set by init and handed to the cropper through getActivity; phoneUploadCosPath below is
     * written by phoneStartUploadNew and later read as the filekey of the report request.
     */
    private Activity mActivity;
    // 腾讯云cos上传路径
    private String phoneUploadCosPath = "";

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    // 拍照/相册后的裁剪比例
    @Override
    public CropperParams getParameters() {
        // Always asks the cropper for the same 1 by 1 ratio.
        return new CropperParams(1, 1);
    }

    @Override
    public void onCropped(Uri uri) {
    }

    @Override
    public void onCropFailed(String s) {
    }

    @Override
    public void onCropCancel() {
    }


    /**
     * Hashes the joined values for the report request's sign; writes two characters per digest
     * byte, so the result is 32 characters, and any exception leaves it as the empty string.
     */
    private String md5ForUploadParams(String string) {
        String result = "";
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes("UTF-8"));
            byte b[] = md5.digest();
            int i;
            for (int j = 0; j < b.length; j++) {
                // Masking with 0xFF turns the signed byte into 0..255 before it is split into
                // nibbles.
                i = b[j] & 0xFF;
                // The high nibble, 0 to 15, is written first; nibbles below 10 and those of 10 or
                // more get different offsets to reach their characters.
                sb.append((char) ((i >>> 4) + (i >>> 4 < 10 ? 0x30 : 0x57)));
                sb.append((char) ((i & 0xF) + ((i & 0xF) < 10 ? 0x30 : 0x57)));
            }
            result = sb.toString();
        } catch (Exception e) {
        }
        return result;
    }

    //bytes上传
    public void uploadImagePathUseBytes(Activity activity, final String scene, final byte[] imageBytes) {
        PlatformLog.d("uploadImagePathUseBytes scene:" + scene);
        // An empty scene or null bytes fail at once; a zero-length array passes this check and is
        // rejected later in phoneStartUploadNew.
        if (TextUtils.isEmpty(scene) || imageBytes == null || imageBytes.length < 0) {
            PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
            return;
        }
        PlatformLog.d("uploadImagePathUseBytes imageBytes:" + imageBytes.length);
        photoToUploadNew(scene, "", imageBytes);

    }


    //路径上传
    public void uploadImagePath(Activity activity, String scene, String imagePath) {
        PlatformLog.d("uploadImagePath scene:" + scene + ",imagePath:" + imagePath);
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(imagePath)) {
            PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
            return;
        }
        File srcF = new File(imagePath);
        // A path that does not exist on disk fails here, before any network request.
        if (!srcF.exists()) {
            PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
            return;
        }
        //路径方式上传
        photoToUploadNew(scene, imagePath, null);
    }


    /**
     * Shows the shared dialog, fetches credentials for the scene and then hands off to
     * phoneStartUploadNew; if init has not set mActivity, it returns without any callback.
     */
    private void photoToUploadNew(final String scene, final String imagePath, final byte[] imagesBytes) {
        PlatformLog.d("photoToUploadNew()");
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If an earlier call, including doShare, already created the static dialog,
                    // that dialog is shown again with its own settings; only a new dialog here is
                    // made cancelable.
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    dialog.show();
                }
            });
            // The credential request is signed with the scene in place of the fixed sns used by
            // the share flow.
            uploadRequestTecenctCloudConfigNew(scene, imagePath, new OnNetworkCallBack() {
                @Override
                public void onHandlerResult(Object[] httpResult, HandleStatus status, Object result) {
                    try {
                        // Any missing field throws, cancels the dialog and reports FAILED with an
                        // empty string before an upload starts.
                        JSONObject jsonObject = new JSONObject(result.toString());
                        mStartTime = jsonObject.getLong("startTime");
                        mExpiredTime = jsonObject.getLong("expiredTime");
                        mRegion = jsonObject.getString("region");
                        mCredentials = jsonObject.getJSONObject("credentials");
                        mSessionToken = mCredentials.getString("sessionToken");
                        mTmpSecretId = mCredentials.getString("tmpSecretId");
                        mTmpSecretKey = mCredentials.getString("tmpSecretKey");
                        mAllowPrefix = jsonObject.getString("allowPrefix");
                        mBucketName = jsonObject.getString("bucketName");

                        // Runs only after every static credential field is set, because the
                        // provider created there reads them.
                        phoneStartUploadNew(scene, imagePath, imagesBytes);
                    } catch (Exception e) {
                        PlatformLog.d("请求tencent error---" + e.getMessage());
                        PlatformLog.e(e);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                        PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                    }
                }

                @Override
                public void onHandlerError(Object[] httpResult, HandleStatus status, Object errorMessage, HandleError error) {
                    // error is dereferenced for the log message, so this path relies on the
                    // network layer passing a non-null HandleError.
                    PlatformLog.d("请求tencent上传信息错误---" + error.getErrorMessage());
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                }

                @Override
                public void onHandlerFinish(Object[] httpResult, HandleStatus status) {
                }
            });
        }

    }


    //post请求获取tencent上传信息
    private void uploadRequestTecenctCloudConfigNew(String scene, String filePath, OnNetworkCallBack callBack) {
        // Same signing scheme as requestTecenctCloudConfig but with the avatar URL, the
        // UPLOAD_AVATER action and the scene as ext1; for app key k1 and scene s the plain text is
        // k11s followed by the fixed suffix.
        String urlString = UrlParser.getInstance().getACTRequest(AVATER_URL);
        JSONObject objParms = new JSONObject();
        try {
            String appkey = mPlatformConfig.getAppKey();
            String version = "1";
            String ext1 = scene;
            String plainString = appkey + version + ext1 + "TXCOS";
            String sign = stringToMD5(plainString);
            objParms.put("appkey", mPlatformConfig.getAppKey());
            objParms.put("version", version);
            objParms.put("ext1", ext1);
            objParms.put("sign", sign);
        } catch (Exception e) {
            PlatformLog.e("拼接请求腾讯请求失败");
            PlatformLog.e(e);
        }
        NetworkBuilder checkActivationNetWorkBuilder = new NetworkBuilder(NetworkAction.UPLOAD_AVATER, urlString, callBack);
        checkActivationNetWorkBuilder.setContentType("application/json");
        checkActivationNetWorkBuilder.setNoEncrptyBody(objParms.toString());
        NetworkCenter.getInstance().execute(checkActivationNetWorkBuilder);
    }


    /**
     * Builds a new HTTPS COS client from the static credentials and uploads either the file at
     * imagePath or the byte array, tagged as image/jpeg, storing the object key in
     * phoneUploadCosPath for the report request.
     */
    private void phoneStartUploadNew(final String scene, String imagePath, final byte[] imageBytes) {
        PlatformLog.d("phoneStartUploadNew...");
        myCredentialProvider = new MySessionCredentialProvider();
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(mRegion)
                .isHttps(true)
                .builder();
        cosXmlService = new CosXmlService(mActivity, serviceConfig, myCredentialProvider);
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        String bucket = mBucketName;
        String srcPath = imagePath; //确定本地文件路径
        String uploadId = null; //若存在初始化分块上传的 UploadId，则赋值对应的 uploadId 值用于续传；否则，赋值 null
        COSXMLUploadTask cosxmlUploadTask = null;
        PutObjectRequest putObjectRequest = null;
        try {
            // A non-empty path always wins; the bytes are used only when the path is empty.
            if (!TextUtils.isEmpty(srcPath)) {
                PlatformLog.d("phoneStartUploadNew使用文件路径方式上传");
                // The object name is the text after the last slash: /a/b/c.jpg becomes c.jpg, and
                // a path without a slash is used whole, since lastIndexOf returns -1.
                final String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                phoneUploadCosPath = mAllowPrefix + fileName;
                putObjectRequest = new PutObjectRequest(bucket, phoneUploadCosPath, srcPath);
                putObjectRequest.setRequestHeaders("Content-Type", "image/jpeg");
                cosxmlUploadTask = transferManager.upload(putObjectRequest, uploadId);
            } else {
                // Empty or missing bytes with no path end here as FAILED; no upload task is
                // created.
                if (null == imageBytes || imageBytes.length <= 0) {
                    PlatformLog.d("phoneStartUploadNew cosxmlUploadTask is null");
                    PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                    return;
                }
                PlatformLog.d("phoneStartUploadNew使用二进制数据方式上传");
                //若想使用二进制数据上传
                String pdUploadfileName = "pd_upload-" + System.currentTimeMillis() + ".jpg";
                phoneUploadCosPath = mAllowPrefix + pdUploadfileName;
                // The byte branch names the object pd_upload- plus the current time in
                // milliseconds plus .jpg, so repeated uploads do not share a key.
                putObjectRequest = new PutObjectRequest(bucket, phoneUploadCosPath, imageBytes);
                putObjectRequest.setRequestHeaders("Content-Type", "image/jpeg");
                cosxmlUploadTask = transferManager.upload(putObjectRequest, uploadId);
            }
            // Listeners are attached after the task is created from either branch; only the result
            // listener does any work.
            cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long target) {
                }
            });
            cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    COSXMLUploadTask.COSXMLUploadTaskResult uploadResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                    String imageUrl = uploadResult.accessUrl;
                    PlatformLog.d("phoneStartUploadNew setCosXmlResultListener onSuccess():" + imageUrl);
                    // A finished COS upload alone is not success: the object key still has to be
                    // reported, and only that reply decides the result passed to the caller.
                    uploadToZlongNew(scene, new OnNetworkCallBack() {
                        @Override
                        public void onHandlerResult(Object[] httpResult, HandleStatus status, Object result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.toString());
                                PlatformLog.d("uploadToZlongNew:" + result.toString());
                                int status_ = jsonObject.getInt("status");
                                // Success needs both status equal to 1 and data.success true; any
                                // other combination cancels the dialog and reports FAILED with an
                                // empty string.
                                if (status_ == 1) {
                                    JSONObject jData = jsonObject.getJSONObject("data");
                                    boolean success = jData.getBoolean("success");
                                    if (success) {
                                        JSONObject jInfo = jData.getJSONObject("info");
                                        // Missing hi, low or filekey entries become empty strings
                                        // rather than failing, and the three are returned to the
                                        // caller as a JSON string.
                                        String hi = jInfo.optString("hi", "");
                                        String low = jInfo.optString("low", "");
                                        String filekey = jInfo.optString("filekey", "");

                                        JSONObject returnJsonObj = new JSONObject();
                                        returnJsonObj.put("hi", hi);
                                        returnJsonObj.put("low", low);
                                        returnJsonObj.put("filekey", filekey);

                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.cancel();
                                        }
                                        PlatformCallbackHandle.callBackUploadImagePath(Result.SUCCESS, returnJsonObj.toString());
                                    } else {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.cancel();
                                        }
                                        PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                                    }
                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.cancel();
                                    }
                                    PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                                }
                            } catch (Exception e) {

                                PlatformLog.e("uploadToZlongNew onHandlerResult---" + e.getMessage());
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                                PlatformLog.e(e);
                            }

                        }

                        @Override
                        public void onHandlerError(Object[] httpResult, HandleStatus status, Object errorMessage, HandleError error) {
                            PlatformLog.e("uploadToZlongNew onHandlerError:" + error.getErrorMessage());
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                        }

                        @Override
                        public void onHandlerFinish(Object[] httpResult, HandleStatus status) {
                        }
                    });
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    // A failed COS upload reports FAILED at once and never sends the report
                    // request.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
                    if (null != clientException) {
                        PlatformLog.e("startUpload2:" + clientException.toString());
                        clientException.printStackTrace();
                    } else {
                        PlatformLog.e("startUpload22:" + serviceException.getMessage());
                        serviceException.printStackTrace();
                    }
                }
            });
            cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
                @Override
                public void onStateChanged(TransferState state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PlatformCallbackHandle.callBackUploadImagePath(Result.FAILED, "");
        }
    }

    //上传到服务器
    private void uploadToZlongNew(String scene, OnNetworkCallBack callBack) {
        String urlString = UrlParser.getInstance().getACTRequest(UPLOAD_URL);
        SortedMap<String, String> map = new TreeMap<>();
        StringBuilder sb = new StringBuilder();
        JSONObject objParms = new JSONObject();
        try {
            String appkey = mPlatformConfig.getAppKey();
            // The app key sent and signed here comes from InstanceCore's config, not from
            // mPlatformConfig.
            map.put("appkey", InstanceCore.getConfig().getAppKey());
            map.put("scenes", scene);
            map.put("serverid", InstanceCore.getGameInfo().getServerId());
            map.put("userid", InstanceCore.getGameInfo().getGameUid());
            map.put("roleid", InstanceCore.getGameInfo().getRoleId());
            // Reads the key stored by phoneStartUploadNew, so this request must be sent only after
            // that upload has set it.
            map.put("filekey", phoneUploadCosPath);

            // sign is built from the values in key order
            Set<String> keys = map.keySet();
            Iterator<String> iterator = keys.iterator();
            // The sorted keys are appkey, filekey, roleid, scenes, serverid, userid; values A, F,
            // R, S, V, U are joined as AFRSVU before hashing.
            while (iterator.hasNext()) {
                String key = iterator.next();
                String val = map.get(key);
                sb.append(val);
            }

            // The body carries the same six values as the map plus the sign; a change to one must
            // be made in both or the sign will not match.
            objParms.put("appkey", InstanceCore.getConfig().getAppKey());
            objParms.put("scenes", scene);
            objParms.put("serverid", InstanceCore.getGameInfo().getServerId());
            objParms.put("userid", InstanceCore.getGameInfo().getGameUid());
            objParms.put("roleid", InstanceCore.getGameInfo().getRoleId());
            objParms.put("filekey", phoneUploadCosPath);
            objParms.put("sign", md5ForUploadParams(sb.toString()));

        } catch (Exception e) {
            PlatformLog.e("拼接请求upload请求失败");
            PlatformLog.e(e);
        }
        // Sent as plain JSON with the UPLOAD_AVATER_TO_ZLONG action; the callback given by
        // phoneStartUploadNew reads status, data.success and data.info from the reply.
        NetworkBuilder checkActivationNetWorkBuilder = new NetworkBuilder(NetworkAction.UPLOAD_AVATER_TO_ZLONG, urlString, callBack);
        checkActivationNetWorkBuilder.setContentType("application/json");
        checkActivationNetWorkBuilder.setNoEncrptyBody(objParms.toString());
        NetworkCenter.getInstance().execute(checkActivationNetWorkBuilder);
    }

}
