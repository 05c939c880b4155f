package com.obvanix.sdk.channel.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.api.CertificationWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.UpdateAccessible;
import com.obvanix.sdk.channel.platform.interfaces.WebViewInterface;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the platform: reads common.properties into a PlatformConfig, creates the third-party
 * plugins it names ("third_plugins", classes of PLUGIN_PACKAGE) and the channel, and hands them
 * the activity's life cycle. The channel's init result reaches the game through
 * PlatformCallbackHandle.
 */
public class PlatformChannel {
    public static final String PLUGIN_PACKAGE = "com.obvanix.sdk.third.plugin.ThirdPluginImpl.";
    public static final String CUSTOMER_SERVICE_ACTION = "customerService";

    private static final ChannelAccessible channel = new ChannelAccessImpl();
    private static final List<ThirdPluginlAccessible> plugins = new ArrayList<>();

    /**
     * The game's callback must be in InstanceCore first.
     */
    public static void init(Activity activity) {
        PlatformLog.d("PlatformChannel init ->start");
        InstanceCore.setActivity(activity);
        PlatformPropertySP.getInstance().init(activity);
        MBIServiceManager.init(activity.getApplicationContext());
        FWLUtil.initManger(activity.getApplicationContext());

        PlatformConfig config = PlatformConfig.build(activity);
        if (config == null) {
            PlatformLog.e("common.properties lacks a required key, init failed");
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return;
        }
        config.printState();
        InstanceCore.setConfig(config);
        InstanceCore.getGameCallback().onPlatformConfig(config);

        plugins.clear();
        String pluginNames = PlatformConfig.getChannelParam("third_plugins");
        if (!TextUtils.isEmpty(pluginNames)) {
            for (String name : pluginNames.split(",")) {
                try {
                    ThirdPluginlAccessible plugin = (ThirdPluginlAccessible) Class.forName(PLUGIN_PACKAGE + name.trim())
                            .getDeclaredConstructor().newInstance();
                    plugin.init(activity, config);
                    plugins.add(plugin);
                } catch (ReflectiveOperationException e) {
                    PlatformLog.e("plugin " + name + " not loaded: " + e);
                }
            }
        }

        channel.init(activity, config);

        for (ThirdPluginlAccessible plugin : plugins) {
            if (plugin instanceof UpdateAccessible) {
                ((UpdateAccessible) plugin).doupdate(activity);
            }
        }
        PlatformLog.d("PlatformChannel init ->finish");
    }

    public static ChannelAccessible getChannel() {
        return channel;
    }

    public static List<ThirdPluginlAccessible> getPlugins() {
        return plugins;
    }

    public static void callCustomerService(Activity activity) {
        openWebView(activity, CUSTOMER_SERVICE_ACTION);
    }

    /**
     * Opens the SDK's page for the action in PlatformBaseWebActivity, over the game's activity when
     * webview_ingame_flag is "1". The page's commit / cancel / failure reach the game as 1600 /
     * 1602 / 1601.
     */
    public static void openWebView(Activity activity, String action) {
        boolean inGame = "1".equals(InstanceCore.getConfig().getWebviewInGame_flag());
        PlatformBaseWebActivity.CreateWebView(activity, new PlatformWebView(action, inGame), inGame);
    }

    private static class PlatformWebView extends CertificationWebviewBaseImpl implements WebViewInterface {
        private final boolean inGame;
        private View view;

        PlatformWebView(String action, boolean inGame) {
            super(action);
            this.inGame = inGame;
        }

        @Override
        public View handleUI(Activity activity) {
            view = super.handleUI(activity);
            return view;
        }

        @Override
        public void handleSuccess(String data) {
            super.handleSuccess(data);
            PlatformCallbackHandle.callBackWebView(Result.SUCCESS, data);
        }

        @Override
        public void handleCancel() {
            super.handleCancel();
            PlatformCallbackHandle.callBackWebView(Result.CANCEL, "");
        }

        @Override
        public void handleFailed() {
            super.handleFailed();
            PlatformCallbackHandle.callBackWebView(Result.FAILED, "");
        }

        /**
         * Over the game's activity the page is a view: closing removes it and leaves the game.
         */
        @Override
        public void handleExit() {
            if (inGame && view != null && view.getParent() != null) {
                view.post(() -> ((ViewGroup) view.getParent()).removeView(view));
            } else if (!inGame) {
                super.handleExit();
            }
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    }

    public static void onStart(Activity activity) {
        channel.onStart(activity);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onStart(activity);
    }

    public static void onRestart(Activity activity) {
        channel.onRestart(activity);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        channel.onResume(activity);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onResume(activity);
    }

    public static void onPause(Activity activity) {
        channel.onPause(activity);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onPause(activity);
    }

    public static void onStop(Activity activity) {
        channel.onStop(activity);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        channel.onDestroy(activity);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onDestroy(activity);
    }

    public static void onNewIntent(Intent intent) {
        channel.onNewIntent(intent);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onNewIntent(intent);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        channel.onConfigurationChanged(newConfig);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onConfigurationChanged(newConfig);
    }

    public static void onSaveInstanceState(Bundle outState) {
        channel.onSaveInstanceState(outState);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onSaveInstanceState(outState);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(activity, requestCode, resultCode, data);
        for (ThirdPluginlAccessible plugin : plugins) plugin.onActivityResult(activity, requestCode, resultCode, data);
    }
}
