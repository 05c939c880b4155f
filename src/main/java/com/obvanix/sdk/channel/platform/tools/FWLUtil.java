/*
 * Wraps the native library pdplatform, loaded when the class initialises, and exposes its outputs
 * as strings. Once initManger has stored a Context, getActivityInfo and getFile Base64-encode the
 * bytes that native calls return for that Context, and getApkCode turns a native int into text.
 * getApkMetaInfMd5 reads the installed APK as a zip and builds a fingerprint: an MD5 of
 * AndroidManifest.xml, an underscore, then an MD5 of the name-sorted META-INF entry hashes. That
 * fingerprint and the manifest hash are kept in static fields and reused on later calls.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.MD5Utils;

import java.util.Enumeration;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FWLUtil
{
  /**
   * Stays null until initManger is given a non-null context, and the getters return "" until then.
   */
  private static Context appContext;
  private static String testTag = "fwltest";

  /**
   * Caches the full fingerprint; once it is non-empty, later calls return it without reopening the
   * APK.
   */
  private static String apkMetaInfMd5;

  /**
   * Set at most once, because the manifest is hashed only while this field is still empty.
   */
  private static String manifestMd5;

  public static final int defaultValue = 0;

  public static void callBack()
  {
    // Takes its context from MBIServiceManager, not from appContext, so it works even if
    // initManger was never called.
    MBILogManager.printGameEventLog(
        MBIServiceManager.getContext(),
        "10", "");
  }

  public static void initManger(Context context)
  {
    // A null argument is ignored, so an earlier stored context stays in place.
    if (context != null) {
      appContext = context;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static String getActivityInfo(String args)
  {
    if (appContext == null) {
      return "";
    }
    byte[] enCodeString = getActivity(appContext, args);

    String encoded = Base64.encodeToString(enCodeString, Base64.DEFAULT);

    // Base64.DEFAULT breaks the output into lines, and this removes whitespace so the result is a
    // single line.
    encoded = encoded.replaceAll("[\\s*\t\n\r]", "");
    return encoded;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static String getApkCode()
  {
    if (appContext == null) {
      return "";
    }

    String code = Integer.toString(getCode(appContext));

    return code;
  }

  public static String getApkMetaInfMd5()
  {
    if (appContext == null) {
      return "";
    }

    String appBase = appContext.getApplicationInfo().sourceDir;
    // A TreeMap keeps entries sorted by name, so the joined hash does not depend on the order of
    // entries inside the zip.
    TreeMap<String, String> metaMap = new TreeMap<>();
    if (!TextUtils.isEmpty(apkMetaInfMd5)) {
      return apkMetaInfMd5;
    }

    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(appBase);
      Enumeration<?> entryEnumeration = zipFile.entries();
      while (entryEnumeration.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) entryEnumeration.nextElement();
        String entryName = entry.getName();
        if (entryName.startsWith("META-INF/")) {
          // Entries with size 0, or -1 when the size is unknown, are skipped, which also leaves
          // out directory entries.
          if (entry.getSize() > 0L) {
            metaMap.put(entryName,
                MD5Utils.getInputStreamMD5StringFor16(
                    zipFile.getInputStream(entry)));
          }
        } else if ((entryName.equals("AndroidManifest.xml")) &&
            (entry.getSize() > 0L) &&
            (TextUtils.isEmpty(manifestMd5))) {
          manifestMd5 = MD5Utils.getInputStreamMD5StringFor16(
              zipFile.getInputStream(entry));
        }

      }

    } catch (Exception ex) {
      // The loop stops on the first failure, and whatever was gathered up to that point still
      // feeds the result below, which is then cached.
      ex.printStackTrace();
    } finally {
      try {
        if (null != zipFile) {
          zipFile.close();
        }
      } catch (Exception ex2) {
        ex2.printStackTrace();
      }
    }
    StringBuffer metaInfStringBuff = new StringBuffer();
    // Joins the entry hashes with "_" between them; for entries A and B the text is "hashA_hashB",
    // and that text is hashed once more.
    for (String key : metaMap.keySet()) {
      metaInfStringBuff.append(metaMap.get(key));
      if (!key.equals(metaMap.lastKey())) {
        metaInfStringBuff.append("_");
      }
    }

    String metaInfMd5Str = MD5Utils.getMD5StringFor16(metaInfStringBuff
        .toString());

    // String concatenation turns a null manifestMd5 into the text "null", so an APK without a
    // readable manifest still gives a value.
    apkMetaInfMd5 = manifestMd5 + "_" + metaInfMd5Str;
    return apkMetaInfMd5;
  }

  static {
    // Runs once on first use of the class; every native method below depends on this library being
    // loaded.
    System.loadLibrary("pdplatform");
  }

  public static native int getCode(Context paramContext);

  public static native byte[] getActivity(Context paramContext, String paramString);

  public static native byte[] getKey(Context paramContext, String paramString);

  public static native byte[] getEncrptCodeString(String paramString);

  public static native byte[] getDecrptString(byte[] paramArrayOfByte);

  public static native void getHttpKey(String paramString1, String paramString2, String paramString3, String paramString4, char paramChar);

  public static native boolean isKeySet();

  public static native String stringFromJNI();

  public static native int startNativeThread();

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static String getDecrpt(byte[] enCodeString)
  {
    byte[] deCodeString = getDecrptString(enCodeString);

    String decrpt = "";
    try {
      // Uses the platform default charset. A null array from the native call makes the constructor
      // throw, which is caught, so "" is returned.
      decrpt = new String(deCodeString);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return decrpt;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static String getFile(String args)
  {
    if (appContext == null) {
      return "";
    }

    byte[] enCodeString = getKey(appContext, args);

    // Unlike getActivityInfo, this keeps the line breaks that Base64.DEFAULT inserts.
    String encoded = Base64.encodeToString(enCodeString, Base64.DEFAULT);

    return encoded;
  }
}
