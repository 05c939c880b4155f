package com.obvanix.pd.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.api.PDWXEntryActivityImpl;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;

import auth.ResourcesUtil;

/**
 * Shares to WeChat (a chat or the moments) and to Weibo. A link is shared when the info has a
 * URL, else an image when it has an image path, else the text. WeChat answers through its entry
 * activity (wxapi.WXEntryActivity), Weibo through onActivityResult.
 */
public class PDShare {
    private IWXAPI wxApi;
    private IWBAPI weiboApi;
    private PDShareCallback weiboCallback;

    public void initshare(Context context) {
        String wxKey = PDManager.getInstance().getPdInfo().getWxKey();
        wxApi = WXAPIFactory.createWXAPI(context, wxKey, true);
        wxApi.registerApp(wxKey);
    }

    public void doshare(Activity activity, PDShareInfo info, PDShareCallback callback) {
        PDLog.d("doshare " + info);
        int platform = info.getSharePlatform();
        if (platform == PDShareInfo.SharePlatform.SINA_WEIBO_PLATFORM.ordinal()) {
            shareWeibo(activity, info, callback);
        } else if (platform == PDShareInfo.SharePlatform.WECHAT_PLATFORM.ordinal()) {
            shareWeixin(info, SendMessageToWX.Req.WXSceneSession, callback);
        } else if (platform == PDShareInfo.SharePlatform.wechatmoments_platform.ordinal()) {
            shareWeixin(info, SendMessageToWX.Req.WXSceneTimeline, callback);
        } else {
            callback.onError(1, "不支持的分享平台");
        }
    }

    private void shareWeixin(PDShareInfo info, int scene, PDShareCallback callback) {
        if (!wxApi.isWXAppInstalled()) {
            callback.onError(1, "未安装微信");
            return;
        }
        WXMediaMessage message = new WXMediaMessage();
        if (!TextUtils.isEmpty(info.getUrl())) {
            message.mediaObject = new WXWebpageObject(info.getUrl());
        } else if (!TextUtils.isEmpty(info.getImagePath())) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(info.getImagePath());
            message.mediaObject = image;
        } else {
            message.mediaObject = new WXTextObject(info.getText());
        }
        message.title = info.getTitle();
        message.description = info.getText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // WeChat answers to the app's wxapi entry activity, whose PDWXEntryActivityImpl calls this
        // callback (kept in a static field).
        new PDWXEntryActivityImpl().setMypdShareCallback(callback);
        if (!wxApi.sendReq(req)) {
            callback.onError(1, "分享失败");
        }
    }

    private void shareWeibo(final Activity activity, PDShareInfo info, final PDShareCallback callback) {
        final WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject text = new TextObject();
        text.text = TextUtils.isEmpty(info.getUrl()) ? info.getText() : info.getText() + " " + info.getUrl();
        message.textObject = text;
        if (!TextUtils.isEmpty(info.getImagePath())) {
            ImageObject image = new ImageObject();
            image.setImagePath(info.getImagePath());
            message.imageObject = image;
        }
        weiboApi = WBAPIFactory.createWBAPI(activity);
        try {
            // Registered already (the login screen registers the app too, and the SDK tells only
            // the first registration's listener): the share starts at once.
            weiboApi.shareMessage(activity, message, false);
            weiboCallback = callback;
            return;
        } catch (RuntimeException notRegistered) {
            // "please init sdk before use it"; a new IWBAPI, as one starts a share once in 5 s
            weiboApi = WBAPIFactory.createWBAPI(activity);
        }
        // The Weibo SDK shares only once its registration has succeeded.
        weiboApi.registerApp(activity, new AuthInfo(activity,
                PDManager.getInstance().getPdInfo().getSinaWeiboKey(),
                "https://api.weibo.com/oauth2/default.html", ""), new SdkListener() {
            @Override
            public void onInitSuccess() {
                weiboCallback = callback;
                weiboApi.shareMessage(activity, message, false);
            }

            @Override
            public void onInitFailure(Exception e) {
                PDLog.e(e);
                callback.onError(1, "分享失败");
            }
        });
    }

    /**
     * Opens the WeChat mini program the member page names.
     */
    public void launchWxApplet(Activity activity, String guideKey) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show(activity, ResourcesUtil.getStringId("pd_sdk_error_not_find_wechat"));
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = guideKey;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (weiboApi == null || weiboCallback == null) {
            return;
        }
        final PDShareCallback callback = weiboCallback;
        weiboCallback = null;
        weiboApi.doResultIntent(data, new WbShareCallback() {
            @Override
            public void onComplete() {
                callback.onComplete(0, "分享成功");
            }

            @Override
            public void onError(UiError error) {
                callback.onError(1, error == null ? "分享失败" : error.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel(2, "分享取消");
            }
        });
    }
}
