package com.obvanix.sdk.channel.platform.network;

import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * Builds the URLs of the platform's servers from the hosts in the channel config
 * (common.properties): the activity server's is "act_url".
 */
public class UrlParser {
    public static final String ACT_URL_KEY = "act_url";
    private static final UrlParser INSTANCE = new UrlParser();

    private UrlParser() {
    }

    public static UrlParser getInstance() {
        return INSTANCE;
    }

    /**
     * The activity server's URL for a path, joined with exactly one "/". Without a configured host
     * the path is returned as it is, which no request accepts as a URL.
     */
    public String getACTRequest(String path) {
        return join(PlatformConfig.getChannelParam(ACT_URL_KEY), path);
    }

    static String join(String host, String path) {
        if (TextUtils.isEmpty(host)) {
            return path;
        }
        String base = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        return path.startsWith("/") ? base + path : base + "/" + path;
    }
}
