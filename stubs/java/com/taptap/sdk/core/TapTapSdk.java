/*
 * Stand-in for the TapTap SDK's TapTapSdk (com.taptap.sdk.core), which is not served: keeps the
 * app's context and client id for the other TapTap stand-ins.
 */
package com.taptap.sdk.core;

import android.content.Context;

public class TapTapSdk {
    private static Context context;
    private static TapTapSdkOptions options;

    public static void init(Context context, TapTapSdkOptions options) {
        TapTapSdk.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TapTapSdk.options = options;
    }

    /** The context given to init, or null before init. */
    public static Context getContext() {
        return context;
    }

    /** The client id given to init, or null before init. */
    public static String getClientId() {
        return options == null ? null : options.clientId;
    }
}
