/*
 * Loads the native library when the class is first initialized and then sets tag; the four static
 * methods are native and run inside that library.
 */
package com.obvanix.utils;

import android.content.Context;

public class NativeUtils {

    public static String tag;
    
    static {
        System.loadLibrary("obvanix");
        tag = "NativeUtils";
    }

    public final static native byte[] a(Context context);

    public final static native byte[] b(byte[] key, byte[] data);

    public final static native String c(byte[] key, byte[] data);

    public final static native byte[] d(String publicKey, byte[] key);

}
