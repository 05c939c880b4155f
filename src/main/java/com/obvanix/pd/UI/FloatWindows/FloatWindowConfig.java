package com.obvanix.pd.UI.FloatWindows;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Window values of the float ball and the per-player setting that shows it: the uids whose ball
 * is enabled are kept in shared preferences.
 */
public class FloatWindowConfig {
    public static final long BUBBLE_HIDE_DELAY = 5000L;
    private static final String SP_NAME = "pd_float_window";
    private static final String KEY_UIDS = "enabled_uids";

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void setFloatWindowEnabled(Context context, String uid, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        Set<String> uids = new HashSet<>(sp.getStringSet(KEY_UIDS, new HashSet<String>()));
        if (enabled) {
            uids.add(uid);
        } else {
            uids.remove(uid);
        }
        sp.edit().putStringSet(KEY_UIDS, uids).apply();
    }

    public static boolean isUidStored(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getStringSet(KEY_UIDS, new HashSet<String>()).contains(uid);
    }
}
