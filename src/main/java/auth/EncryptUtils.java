package auth;

import com.obvanix.pd.utils.Md5Util;

/**
 * The form a password is sent in: its MD5 (as AccountRequests sends Md5Util.md5 of it).
 */
public class EncryptUtils {
    public static String encrypt(String password) {
        return Md5Util.md5(password);
    }
}
