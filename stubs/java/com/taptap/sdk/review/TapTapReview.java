/*
 * Stand-in for the TapTap SDK's TapTapReview (com.taptap.sdk.review), which is not served: the
 * review page is in the TapTap app, so it opens there, and fails when TapTapSdk.init has not been
 * called or the app is not installed.
 */
package com.taptap.sdk.review;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;

public class TapTapReview {
    static final String TAPTAP_PACKAGE = "com.taptap";

    public static void openReview() {
        Context context = TapTapSdk.getContext();
        if (context == null) {
            throw new IllegalStateException("TapTapSdk.init has not been called");
        }
        try {
            context.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("the TapTap app is not installed");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("taptap://taptap.com/review?package=" + context.getPackageName()))
                .setPackage(TAPTAP_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
