package com.obvanix.pd.Callback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

/**
 * webview共性的抽象
 */
public interface WebViewInterface {
    //处理页面的初始化
    WebView handleWebView(Activity activity);
    //处理url的初始化
    String handleUrl(Activity activity);
    //处理UI的初始化
    View handleUI(Activity activity);
    //处理页面跳转过来的相关参数
    void handleData(Activity activity);
    //处理页面返回的数据
    void handleSuccess(String data);
    //处理页面返回的错误
    void handleCancel();
    //处理请求失败
    void handleFailed();
    //处理退出
    void handleExit();
    //处理回退按钮
    void handleonBackPressed();
    //处理activityResult的结果---------选择文件相关
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
