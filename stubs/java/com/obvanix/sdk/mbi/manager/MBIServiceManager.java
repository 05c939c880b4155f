// Stand-in for the SDK's analytics service (com.obvanix.sdk.mbi, not served): holds the
// application context the event log is written against.
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

public class MBIServiceManager {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
