package com.obvanix.pd.config;

import login.UrlConfig;

/**
 * login.UrlConfig under the name the com.obvanix.pd.account requests import, with the builders
 * they call by other names.
 */
public class ServerUrls extends UrlConfig {
    public static String mainServiceName = mainHost;

    public static String buildCashierUrl(String appKey, String channel) {
        return buildPayCashierUrl(appKey, channel);
    }

    public static String buildUrl(String path) {
        return buildAccountUrl(path);
    }
}
