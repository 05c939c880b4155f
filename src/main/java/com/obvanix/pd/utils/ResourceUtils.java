package com.obvanix.pd.utils;

import android.content.Context;
import android.graphics.Bitmap;

import auth.ResourcesUtil;

/**
 * The name the later screens use for auth.ResourcesUtil, with their shorter getter names.
 */
public class ResourceUtils extends ResourcesUtil {

    public static int getId(String name) {
        return getViewId(name);
    }

    public static int getString(String name) {
        return getStringId(name);
    }

    public static int getDimen(String name) {
        return getDimenId(name);
    }

    public static int getStyle(String name) {
        return getStyleId(name);
    }

    public static int getLayout(String name, Context context) {
        return getLayoutId(name, context);
    }

    public static Bitmap getBitmap(Context context, int id) {
        return decodeRawBitmap(context, id);
    }
}
