/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper), which is not rebuilt
 * here. Only the members the project's code calls; its natives are in stubs/native/cocos2dlua.c.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Cocos2dxHelper {
    static native void nativeKeyboardShow(int top, int height);

    static native void nativeKeyboardHide();

    static native int nativeGetInputMaxLength();

    public static Activity getActivity() {
        return (Activity) Cocos2dxActivity.getContext();
    }

    public static DisplayMetrics getDisplayRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    // Top, left, right and bottom safe insets in pixels, as the activity put them in the environment.
    public static int[] getSafeInsets() {
        String[] sides = {"top", "left", "right", "bottom"};
        int[] insets = new int[sides.length];
        for (int i = 0; i < sides.length; i++) {
            insets[i] = Integer.parseInt(Cocos2dxActivity.getenv("android.safe_inset_" + sides[i], "0"));
        }
        return insets;
    }
}
