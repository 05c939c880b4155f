package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads keys of a properties file in the app's assets. A missing file, key or context gives null.
 */
public class PropertiesUtil {

    public static String getString(Context context, String fileName, String key) {
        if (context == null) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            PlatformLog.e("read " + fileName + " failed: " + e);
            return null;
        }
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public static int getInteger(Context context, String fileName, String key) {
        String value = getString(context, fileName, key);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            PlatformLog.e(key + " is not a number: " + value);
            return 0;
        }
    }
}
