/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.obvanix.pd.utils;

import java.security.MessageDigest;

public class Md5Util {


    /**
     * 32位，小写
     * @param source
     * @return
     */
    public static String md5(String source) {
        String target = "";
        try {
            StringBuffer buf = new StringBuffer();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(source.getBytes("UTF-8"));
            byte b[] = md5.digest();
            int i;
            for (int offset = 0; offset < b.length; offset++) {
                // Each byte is made unsigned, then split into high and low nibbles; 0–9 map to
                // digit characters and 10–15 to lowercase letters, so the byte -85 becomes 171,
                // i.e. nibbles 10 and 11, i.e. "ab".
                i = b[offset];
                if (i < 0)
                    i += 256;
                int multi = 16;
                int num = 87;
                int head = i / multi;
                int tail = i % multi;
                head = head + (head < 10 ? 48 : num);
                tail = tail + (tail < 10 ? 48 : num);
                buf.append((char) head);
                buf.append((char) tail);
            }
            target = buf.toString();
        } catch (Exception e) {}
        return target;
    }
}
