/*
 * Stand-in for the TapTap update service's TapUpdate (com.taptap.services.update), which is not
 * served. The store is not here: the version it offers is the setting (system property)
 * "taptap.store.versionCode"; when that is newer than the installed app, a forced-update dialog
 * asks to update (opens the store) or cancel (the callback's onCancel); otherwise nothing happens.
 */
package com.taptap.services.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class TapUpdate {
    public static final String STORE_VERSION_SETTING = "taptap.store.versionCode";

    public static void updateGame(final Activity activity, final TapUpdateCallback callback) {
        long storeVersion;
        long installed;
        try {
            storeVersion = Long.parseLong(System.getProperty(STORE_VERSION_SETTING, "-1"));
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
            return;
        }
        if (storeVersion <= installed) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("A new version is available")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("taptap://taptap.com/app?package=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
