// Stand-in for the analytics library's MD5 helper (com.obvanix.sdk.mbi.util, not served): the
// 16-character form is the middle 16 hex digits of the MD5 digest.
package com.obvanix.sdk.mbi.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {

    public static String getMD5StringFor16(String text) {
        try {
            return hex16(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInputStreamMD5StringFor16(InputStream in) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            return hex16(md5.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex16(byte[] digest) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.substring(8, 24);
    }
}
