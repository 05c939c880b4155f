package com.obvanix.utils.network;

import android.content.Context;

/**
 * network.NetworkUtils under the name AccountRequests and RealNameApi import; isConnected is its
 * isNetworkConnected.
 */
public class NetworkUtils extends network.NetworkUtils {
    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }
}
