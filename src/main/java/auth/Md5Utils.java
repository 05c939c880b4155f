package auth;

import com.obvanix.pd.utils.Md5Util;

/**
 * Md5Util under the name DeviceUtils, QrLoginDialog and CertificationWebviewBaseImpl import.
 */
public class Md5Utils extends Md5Util {
}
