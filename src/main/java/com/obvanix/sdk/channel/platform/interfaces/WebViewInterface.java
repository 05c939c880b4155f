package com.obvanix.sdk.channel.platform.interfaces;

import android.content.res.Configuration;

/**
 * The SDK's web view contract (com.obvanix.pd.Callback.WebViewInterface) plus the two activity
 * events PlatformBaseWebActivity also hands on.
 */
public interface WebViewInterface extends com.obvanix.pd.Callback.WebViewInterface {
    void onResume();

    void onConfigurationChanged(Configuration newConfig);
}
